/*
 * Adds the map plug-in and then the Bluetooth print plug-in to the engine.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plug-ins that the app carries with the engine, as the Flutter tool generates it.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    // Each plug-in is added in its own try block, so a failure is logged and the other one is
    // still registered.
    try {
      flutterEngine.getPlugins().add(new com.dalvodor.flutter.flutter_2d_amap.AMap2DPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_2d_amap, com.dalvodor.flutter.flutter_2d_amap.AMap2DPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.alrelix.bluetooth_print.BluetoothPrintPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin bluetooth_print, com.alrelix.bluetooth_print.BluetoothPrintPlugin", e);
    }
  }
}
