// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry: the permission result listener.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        /** Returns true when the listener handled the result of this request code. */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
