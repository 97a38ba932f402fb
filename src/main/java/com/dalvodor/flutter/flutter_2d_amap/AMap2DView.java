/*
 * Shows a plain map and, once the location permission comes through the delegate, turns on the
 * my-location layer; a refusal only shows a toast.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * The plain 2D map; once location permission is granted it shows the my-location layer.
 */
public class AMap2DView implements PlatformView {

  private MapView mapView;
  private AMap aMap;
  private final Context context;

  public AMap2DView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, AMap2DDelegate delegate) {
    this.context = context;
    AMapLocationClient.updatePrivacyShow(context, true, true);
    AMapLocationClient.updatePrivacyAgree(context, true);
    // The map must exist before the delegate is set, because the success callback may run straight
    // away inside the constructor, and it uses aMap.
    createMap(context);
    setAMap2DDelegate(delegate);
    // The MapView is resumed once here; dispose is the only other lifecycle call it receives.
    mapView.onResume();
  }

  private void createMap(Context context) {
    mapView = new MapView(context);
    mapView.onCreate(new Bundle());
    mapView.setLongClickable(true);
    mapView.setEnabled(true);
    aMap = mapView.getMap();
  }

  void setAMap2DDelegate(AMap2DDelegate delegate) {
    // A null delegate means no permission request is made and the my-location layer stays off.
    if (delegate != null) {
      delegate.requestPermissions(new AMap2DDelegate.RequestPermission() {
        @Override
        public void onRequestPermissionSuccess() {
          TrackView.setUpMap(aMap);
          aMap.setMyLocationEnabled(true);
        }

        @Override
        public void onRequestPermissionFailure() {
          Toast.makeText(context, "定位失败，请检查定位权限是否开启！", Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  @Override
  public View getView() {
    return mapView;
  }

  @Override
  public void dispose() {
    mapView.onDestroy();
  }
}
