// Stand-in for Flutter's DartExecutor, the engine's messenger. No Dart runs: the host side (the
// start example and the tests) sends method calls on a channel as Dart would, and reads the calls
// that the platform side made.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call) {
        received.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    /** Host side: sends a call on the channel; a channel without a handler answers not implemented. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // A handler's exception reaches the caller here; Flutter would answer it as an error
            // reply.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Host side: the calls that the platform side made on the channel, oldest first. */
    public List<MethodCall> getReceived(String channel) {
        return received.getOrDefault(channel, Collections.emptyList());
    }

    /** What a channel answered to a call from the host. */
    public static class Reply implements MethodChannel.Result {
        public Object result;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;
        public boolean answered;

        /**
         * A second answer overwrites the first here; Flutter throws IllegalStateException on a
         * second reply.
         */
        @Override
        public void success(Object result) {
            this.result = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @Override
        public String toString() {
            return !answered ? "no answer" : notImplemented ? "not implemented"
                    : errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + result;
        }
    }
}
