package com.dalvodor.flutter.flutter_2d_amap;

/**
 * Asks for the location permission that the map views need and tells the outcome.
 */
public interface AMap2DDelegate {

  void requestPermissions(RequestPermission requestPermission);

  /**
   * Tells one request's outcome: success or failure.
   */
  interface RequestPermission {
    void onRequestPermissionSuccess();

    void onRequestPermissionFailure();
  }
}
