/*
 * Shows a list of customer addresses as markers on an embedded map view and reports taps back to
 * Flutter. The constructor creates and resumes the map, asks the delegate for permissions and
 * opens a method channel whose name ends in the view id. It then reads the customers, installs a
 * marker click listener and draws the markers. display rebuilds customerMarks from customers. The
 * click listener depends on that list to enlarge the tapped marker, shrink the others and send the
 * tapped index to Flutter on the main thread.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPointView implements PlatformView, MethodChannel.MethodCallHandler {
    private final MethodChannel methodChannel;

    private MapView multiPointMapView;
    private AMap aMap;
    private final Context context;
    private final Handler platformThreadHandler; //原UI线程Handler
    /**
     * Overwritten on every matching tap; it only carries the latest message to the main thread.
     */
    private Runnable postMessageRunnable = null;
    private List<Customer> customers; //客户地址列表
    /**
     * Markers are kept in the same order as customers, so an index here is also a customer index;
     * the whole list is replaced by each display.
     */
    private List<Marker> customerMarks; //标记列表


    public MultiPointView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, AMap2DDelegate delegate) {
        this.context = context;
        // Privacy display and consent are recorded with the location client before the map view is
        // built.
        AMapLocationClient.updatePrivacyShow(context, true,true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        createMap(context);
        setAMap2DDelegate(delegate);
        // The map is resumed right after creation; dispose later balances this with onDestroy.
        multiPointMapView.onResume();
        methodChannel = new MethodChannel(messenger, "plugins.dalvodor/flutter_2d_amap_multi_point_" + id);
        methodChannel.setMethodCallHandler(this);
        //获取原主线程handler
        platformThreadHandler = new Handler(context.getMainLooper());
        // Without "addrs" the constructor returns early: no click listener is set, and customers
        // stays empty, so a later "display" adds no markers.
        if (params.containsKey("addrs")) {
            customers = mapToCustomerList((List<HashMap<String, Object>>) params.get("addrs"));
        }else{
            Log.e("amap", "customer address is null");
            customers = Collections.emptyList();
            return;
        }

        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Matching compares positions, not marker identity, so every marker at the tapped
                // coordinates is enlarged and each one sends its own message.
                for (Marker customerMark : customerMarks) {
                    if (marker.getPosition().equals(customerMark.getPosition())) {
                        customerMark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_shop_big));
                        // The index of the customer whose marker is at the tapped position.
                        final int tapAddressIndex = customerMarks.indexOf(customerMark);
                        postMessageRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> args = new HashMap<>(2);
                                args.put("tapAddressIndex", tapAddressIndex);
                                methodChannel.invokeMethod("tapAddressResult", args);
                            }
                        };
                        // Runs at once when already on the main looper and otherwise posts there,
                        // so invokeMethod always runs on the main thread.
                        if (platformThreadHandler.getLooper() == Looper.myLooper()) {
                            postMessageRunnable.run();
                        } else {
                            platformThreadHandler.post(postMessageRunnable);
                        }
                    } else {
                        customerMark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_shop_small));
                    }
                }
                // Returning false does not mark the click as consumed, so the map's own handling
                // of the click still applies.
                return false;
            }
        };
        aMap.setOnMarkerClickListener(markerClickListener);
        display();
    }

    private void createMap(Context context) {
        multiPointMapView = new MapView(context);
        multiPointMapView.onCreate(new Bundle());
        multiPointMapView.setLongClickable(true);
        multiPointMapView.setEnabled(true);
        aMap = multiPointMapView.getMap();
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "display":
                // Replaces the earlier markers with a fresh one for each customer.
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
        return multiPointMapView;
    }

    @Override
    public void dispose() {
        multiPointMapView.onDestroy();
        methodChannel.setMethodCallHandler(null);
    }

    //展示标记
    private void display() {
        // customerMarks is null before the first display; removing the old markers first keeps
        // repeated calls from stacking duplicates.
        if (customerMarks != null) {
            for (Marker customerMark : customerMarks) {
                customerMark.remove();
            }
        }
        List<Marker> markers = new ArrayList<Marker>();
        //标记地址
        for (Customer customer : customers) {
            // Anchor (0.5, 0.5) centres the icon on the coordinate. The small icon is the
            // unselected state that the click listener switches.
            markers.add(aMap.addMarker(new MarkerOptions()
                    .position(customer.getLatLng())
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_shop_small))
                    .draggable(false)
                    .setFlat(true)));
        }
        customerMarks = markers;
    }

    private void setUpMap() {
        CameraUpdateFactory.zoomTo(32);
        // Reached only from the permission-success callback; it turns on zoom controls and scroll
        // gestures.
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setScrollGesturesEnabled(true);

    }

    void setAMap2DDelegate(AMap2DDelegate delegate) {
        // With a null delegate no permission request is made, so setUpMap never runs for this
        // view.
        if (delegate != null) {
            delegate.requestPermissions(new AMap2DDelegate.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    setUpMap();
                }

                @Override
                public void onRequestPermissionFailure() {
                    Toast.makeText(context, "定位失败，请检查定位权限是否开启！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private List<Customer> mapToCustomerList(List<HashMap<String, Object>> addrs) {
        // Null or empty input gives an immutable empty list. Otherwise each entry becomes one
        // Customer in the same order, which keeps indexes aligned with the markers.
        if (addrs == null || addrs.isEmpty()) return Collections.emptyList();
        List<Customer> customers = new ArrayList<Customer>();
        for (HashMap<String, Object> addr : addrs) {
            customers.add(new Customer(addr));
        }
        return customers;
    }
}
