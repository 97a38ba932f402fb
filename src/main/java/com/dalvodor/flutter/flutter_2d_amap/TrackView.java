/*
 * Draws a recorded route on an embedded map. It shows a red polyline through the track points, a
 * start marker, an optional end marker and an optional car marker at the last point. The
 * constructor creates and resumes the map, requests permissions through the delegate and opens a
 * channel named with the view id. It then reads showCar, the start and end locations and the track
 * list from the params before calling display. Each display call adds a new polyline and markers
 * without removing earlier ones. On permission success, setUpMap styles the device-location dot.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackView implements PlatformView, MethodChannel.MethodCallHandler {
    private final MethodChannel methodChannel;

    private MapView trackAMapView;
    private AMap aMap;
    private final Context context;
    /**
     * Null until the params supply "tracks"; an entry missing lat or lon becomes null in this
     * list.
     */
    private List<LatLng> tracks;
    private boolean showCar = false;
    /**
     * When unset, the start falls back to the first track point at display time; the end has no
     * fallback and is then simply not drawn.
     */
    private LatLng startLocation;
    private LatLng endLocation;

    public TrackView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, AMap2DDelegate delegate) {
        this.context = context;
        AMapLocationClient.updatePrivacyShow(context, true,true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        createMap(context);
        setAMap2DDelegate(delegate);
        trackAMapView.onResume();
        methodChannel = new MethodChannel(messenger, "plugins.dalvodor/flutter_2d_amap_track_" + id);
        methodChannel.setMethodCallHandler(this);
        if (params.containsKey("showCar")) {
            // The value is cast and unboxed, so it must arrive as a Boolean.
            showCar = (boolean) params.get("showCar");
        }
        if (params.containsKey("startLocation") && params.get("startLocation") != null) {
            startLocation = mapToLatLng((HashMap<String, Object>) params.get("startLocation"));
        }
        if (params.containsKey("endLocation") && params.get("endLocation") != null) {
            endLocation = mapToLatLng((HashMap<String, Object>) params.get("endLocation"));
        }
        // A missing "tracks" key leaves tracks null; display then draws nothing.
        if (params.containsKey("tracks") && params.get("tracks") != null) {
            tracks = mapToLatLngList((List<HashMap<String, Object>>) params.get("tracks"));
            //判空处理
            if (tracks == null || tracks.isEmpty()){
                Log.e("amap", "tracks is empty");
                // Returning here skips display, and because tracks stays empty, a later "display"
                // call from Flutter also draws nothing.
                return;
            }
        }
        display();
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "display":
                display();
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public View getView() {
        return trackAMapView;
    }

    @Override
    public void dispose() {
        // Destroys the map resumed in the constructor, then detaches the handler so no further
        // calls reach this view.
        trackAMapView.onDestroy();
        methodChannel.setMethodCallHandler(null);
    }

    private void createMap(Context context) {
        trackAMapView = new MapView(context);
        trackAMapView.onCreate(new Bundle());
        trackAMapView.setLongClickable(true);
        trackAMapView.setEnabled(true);
        aMap = trackAMapView.getMap();
    }

    void setAMap2DDelegate(AMap2DDelegate delegate) {
        if (delegate != null) {
            delegate.requestPermissions(new AMap2DDelegate.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    setUpMap(aMap);
                }

                @Override
                public void onRequestPermissionFailure() {
                    Toast.makeText(context, "定位失败，请检查定位权限是否开启！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    static void setUpMap(AMap aMap) {
        CameraUpdateFactory.zoomTo(32);
        // Zoom buttons are hidden here, unlike the multi-point view, while scrolling and the
        // my-location button stay enabled.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeWidth(1f);
        // Colours are parsed as #AARRGGBB, so stroke and fill share one RGB value and differ only
        // in alpha, with the fill the more transparent of the two.
        myLocationStyle.strokeColor(Color.parseColor("#8052A3FF"));
        myLocationStyle.radiusFillColor(Color.parseColor("#3052A3FF"));
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.yd));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private LatLng mapToLatLng(HashMap<String, Object> location) {
        if (location == null || location.isEmpty()) return null;
        // Both keys must be present. Values are cast straight to double, so they must arrive as
        // doubles; for example {lat: 30.5, lon: 114.3} becomes LatLng(30.5, 114.3).
        if (location.get("lat") == null || location.get("lon") == null) return null;

        double lat = (double) location.get("lat");
        double lon = (double) location.get("lon");
        return new LatLng(lat, lon);
    }

    private List<LatLng> mapToLatLngList(List<HashMap<String, Object>> tracks) {
        // Null or empty input returns an empty list, which the constructor logs before skipping
        // display.
        if (tracks == null || tracks.isEmpty()) return Collections.emptyList();
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (HashMap<String, Object> track : tracks) {
            latLngs.add(mapToLatLng(track));
        }
        return latLngs;
    }

    //绘制轨迹
    private void display() {
        // Without track points there is nothing to draw or to fit the camera to.
        if (tracks == null || tracks.isEmpty()) return;
        aMap.addPolyline(new PolylineOptions().
                addAll(tracks).width(8).color(Color.RED).visible(true));
        // The camera is fitted to all track points with 128 pixels of padding, which keeps the end
        // points off the screen edge.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 128));
        startMarker();
        endMarker();
        carMarker();
    }

    //设置轨迹的显示范围
    private LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // Each point widens the bounds; with a single point the bounds collapse to that one point.
        for (int i = 0; i < tracks.size(); i++) {
            b.include(tracks.get(i));
        }
        return b.build();
    }

    //绘制开始点
    private void startMarker() {
        if (startLocation == null) {
            // The fallback is stored in the field, so later display calls reuse this first point.
            startLocation = tracks.get(0);
        }
        MarkerOptions markerOption = new MarkerOptions()
                .position(startLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start))
                .draggable(false);
        aMap.addMarker(markerOption);
    }

    //绘制结束点
    private void endMarker() {
        if (endLocation == null) {
            return;
        }
        MarkerOptions markerOption = new MarkerOptions()
                .position(endLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end))
                .draggable(false);
        aMap.addMarker(markerOption);
    }

    //添加车模型
    private void carMarker() {
        if (!showCar) return;
        // The car sits on the final track point; with 5 points it uses index 4.
        LatLng lastTrack = tracks.get(tracks.size() - 1);
        MarkerOptions markerOption = new MarkerOptions()
                .position(lastTrack)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car))
                .draggable(false);
        aMap.addMarker(markerOption);
    }
}
