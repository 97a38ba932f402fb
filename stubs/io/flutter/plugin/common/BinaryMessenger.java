// Stand-in for Flutter's BinaryMessenger (no registry reached here serves Flutter's embedding).
// No Dart runs and no codec is used: method calls pass between the channels and the host as Java
// objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of the calls that the host sends on the channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call that the platform side makes on the channel to the host. */
    void invokeMethod(String channel, MethodCall call);
}
