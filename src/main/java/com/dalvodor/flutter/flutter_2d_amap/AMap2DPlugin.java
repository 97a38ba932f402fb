/*
 * Connects the map views to the host app. When the engine attaches, it builds one factory per view
 * type and registers them under the base type name and its _track and _multi_point variants. When
 * an activity attaches, it hands itself to all three factories as the permission delegate. A view
 * asks through requestPermissions; if a location permission is missing, its callback waits in
 * pendingRequests until the activity reports the result, and that result answers every waiting
 * callback at once.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the three map view types and, while attached to an activity, asks it for the location
 * permission on behalf of the views.
 */
public class AMap2DPlugin implements FlutterPlugin, ActivityAware, AMap2DDelegate,
    PluginRegistry.RequestPermissionsResultListener {

  private static final String VIEW_TYPE = "plugins.dalvodor/flutter_2d_amap";
  /**
   * Request code that marks this plugin's permission results; answers carrying any other code are
   * left to other listeners.
   */
  private static final int REQUEST_LOCATION_PERMISSION = 0x2D;
  private static final String[] LOCATION_PERMISSIONS = {
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

  private AMap2DFactory aMap2DFactory;
  private TrackMapFactory trackMapFactory;
  private MultiPointMapFactory multiPointMapFactory;
  private Activity activity;
  private final List<RequestPermission> pendingRequests = new ArrayList<>();

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    BinaryMessenger messenger = binding.getBinaryMessenger();
    // The factories start with a null delegate and only get one through setDelegate once an
    // activity is attached.
    aMap2DFactory = new AMap2DFactory(messenger, null);
    trackMapFactory = new TrackMapFactory(messenger, null);
    multiPointMapFactory = new MultiPointMapFactory(messenger, null);
    binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, aMap2DFactory);
    binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE + "_track", trackMapFactory);
    binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE + "_multi_point", multiPointMapFactory);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    activity = binding.getActivity();
    binding.addRequestPermissionsResultListener(this);
    setDelegate(this);
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
    setDelegate(null);
  }

  /**
   * Keeps all three factories on the same delegate, so every view type asks through the same
   * activity.
   */
  private void setDelegate(AMap2DDelegate delegate) {
    aMap2DFactory.setDelegate(delegate);
    trackMapFactory.setDelegate(delegate);
    multiPointMapFactory.setDelegate(delegate);
  }

  @Override
  public void requestPermissions(RequestPermission requestPermission) {
    for (String permission : LOCATION_PERMISSIONS) {
      // Either permission missing is enough to ask for both; when both are already granted, the
      // callback succeeds at once, before this method returns.
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        pendingRequests.add(requestPermission);
        activity.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        return;
      }
    }
    requestPermission.onRequestPermissionSuccess();
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != REQUEST_LOCATION_PERMISSION) {
      return false;
    }
    // Success needs at least one result and every result granted, so an empty array counts as
    // refused, and {DENIED, GRANTED} gives false.
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      granted &= result == PackageManager.PERMISSION_GRANTED;
    }
    // The queue is copied and cleared before any callback runs, so a callback that asks again adds
    // to a fresh queue instead of changing the list being walked.
    List<RequestPermission> requests = new ArrayList<>(pendingRequests);
    pendingRequests.clear();
    for (RequestPermission request : requests) {
      if (granted) {
        request.onRequestPermissionSuccess();
      } else {
        request.onRequestPermissionFailure();
      }
    }
    return true;
  }
}
