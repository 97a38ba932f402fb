// Stand-in for Flutter's FlutterActivity: no Flutter UI is drawn. It makes the engine, registers
// the app's plug-ins through its GeneratedPluginRegistrant, attaches the ActivityAware plug-ins to
// itself and forwards permission results to them.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity {
    private static final String TAG = "FlutterActivity";
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        // Order matters here. In Flutter, the registry attaches a plug-in added later to the
        // current activity at once. This stub's registry reaches only the plug-ins present at
        // attachToActivity, so registration must come first.
        flutterEngine.getPlugins().attachToActivity(new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return FlutterActivity.this;
            }

            @Override
            public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
            }
        });
    }

    /** Registers the app's plug-ins through io.flutter.plugins.GeneratedPluginRegistrant, by reflection. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.w(TAG, "Tried to automatically register plugins with FlutterEngine but could not", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity();
        permissionListeners.clear();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
