/*
 * Exercises the three map view types through the factories the app registers, with ShadowAMap in
 * place of the map so that the drawn polylines, markers and click listener can be read back. Each
 * test opens a view with id 7, sometimes after granting location. It then checks what was drawn,
 * what the permission flow did, and how the per-view channel answers display and other calls.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.alrelix.logistic.MainActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instrumenting the map package lets the ShadowAMap shadow replace the SDK's AMap in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps")
public class MapViewsTest {
    private static final String VIEW_TYPE = "plugins.dalvodor/flutter_2d_amap";
    /**
     * Per-view channels are named by the view type, an underscore and this id, as in
     * flutter_2d_amap_track_7.
     */
    private static final int VIEW_ID = 7;
    private MainActivity activity;
    private FlutterEngine engine;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
    }

    private AMap open(String viewType, Map<String, Object> args) {
        PlatformView view = engine.getPlatformViewRegistry().getFactory(viewType).create(activity, VIEW_ID, args);
        return ((MapView) view.getView()).getMap();
    }

    private static ShadowAMap drawn(AMap map) {
        return Shadow.extract(map);
    }

    private static HashMap<String, Object> point(double lat, double lon) {
        return new HashMap<>(Map.of("lat", lat, "lon", lon));
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : markers) {
            positions.add(marker.getPosition());
        }
        return positions;
    }

    /**
     * Must run before open, because each view checks permissions in its constructor.
     */
    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * With both permissions granted, the success callback runs during construction, so the layer
     * is on and no toast appears; location type 1 and the button are expected from the setup on
     * that path.
     */
    @Test
    public void plainMapShowsMyLocationWhenPermitted() {
        grantLocation();
        AMap map = open(VIEW_TYPE, Map.of());

        assertTrue(map.isMyLocationEnabled());
        assertEquals(1, map.getMyLocationStyle().getMyLocationType());
        assertTrue(map.getUiSettings().isMyLocationButtonEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainMapAsksForLocationAndToastsWhenRefused() {
        AMap map = open(VIEW_TYPE, Map.of());
        // No grants were made, so the view's request is the last one the activity recorded, with
        // fine location first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // One denial is enough: DENIED then GRANTED makes the plugin's granted flag false, so the
        // failure callback shows its toast and the layer stays off.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals("定位失败，请检查定位权限是否开启！", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void trackMapDrawsRedLineWithStartEndAndCarMarkers() {
        grantLocation();
        List<HashMap<String, Object>> tracks = List.of(point(30.1, 104.1), point(30.2, 104.2), point(30.3, 104.3));
        ShadowAMap drawn = drawn(open(VIEW_TYPE + "_track", Map.of("tracks", tracks,
                "startLocation", point(30.0, 104.0), "endLocation", point(30.4, 104.4), "showCar", true)));

        Polyline line = drawn.polylines.get(0);
        assertEquals(List.of(new LatLng(30.1, 104.1), new LatLng(30.2, 104.2), new LatLng(30.3, 104.3)), line.getPoints());
        assertEquals(8f, line.getWidth(), 0f);
        assertEquals(Color.RED, line.getColor());
        // Markers are expected in the order start, end, then the car on the last track point
        // (30.3, 104.3), not on the end location.
        assertEquals(List.of(new LatLng(30.0, 104.0), new LatLng(30.4, 104.4), new LatLng(30.3, 104.3)),
                positions(drawn.markers));
    }

    @Test
    public void trackMapStartsAtFirstPointAndDrawsAgainOnDisplay() {
        grantLocation();
        ShadowAMap drawn = drawn(open(VIEW_TYPE + "_track", Map.of("tracks", List.of(point(30.1, 104.1), point(30.2, 104.2)))));
        // Without startLocation, the first track point (30.1, 104.1) gets the start marker; with
        // no end location and no showCar, nothing else is added.
        assertEquals(List.of(new LatLng(30.1, 104.1)), positions(drawn.markers));

        // display answers success with no value and draws again; any other method, such as zoom,
        // is not implemented.
        assertEquals("success null", engine.getDartExecutor().send(VIEW_TYPE + "_track_" + VIEW_ID, "display", null).toString());
        assertEquals("not implemented", engine.getDartExecutor().send(VIEW_TYPE + "_track_" + VIEW_ID, "zoom", null).toString());

        // The earlier drawing stays recorded, so display leaves two polylines and two start
        // markers at the same point.
        assertEquals(2, drawn.polylines.size());
        assertEquals(List.of(new LatLng(30.1, 104.1), new LatLng(30.1, 104.1)), positions(drawn.markers));
    }

    @Test
    public void trackMapWithoutTracksDrawsNothing() {
        // An empty track list and a missing tracks key both draw nothing, even with showCar set
        // and after display.
        ShadowAMap drawn = drawn(open(VIEW_TYPE + "_track", Map.of("tracks", List.of(), "showCar", true)));
        engine.getDartExecutor().send(VIEW_TYPE + "_track_" + VIEW_ID, "display", null);
        ShadowAMap withoutKey = drawn(open(VIEW_TYPE + "_track", Map.of("showCar", true)));

        assertTrue(drawn.polylines.isEmpty());
        assertTrue(drawn.markers.isEmpty());
        assertTrue(withoutKey.polylines.isEmpty());
        assertTrue(withoutKey.markers.isEmpty());
    }

    @Test
    public void multiPointTapEnlargesTappedShopAndReportsItsIndex() {
        grantLocation();
        List<HashMap<String, Object>> addrs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Customer i sits at (30 + i, 104 + i), so markers are expected at (30, 104), (31,
            // 105) and (32, 106), in list order.
            HashMap<String, Object> addr = point(30 + i, 104 + i);
            addr.put("customerName", "customer " + i);
            addrs.add(addr);
        }
        ShadowAMap drawn = drawn(open(VIEW_TYPE + "_multi_point", Map.of("addrs", addrs)));
        assertEquals(List.of(new LatLng(30, 104), new LatLng(31, 105), new LatLng(32, 106)), positions(drawn.markers));
        int small = drawn.markers.get(0).getIcons().get(0).getWidth();

        // Taps the middle marker through the listener the view installed on the map.
        drawn.markerClickListener.onMarkerClick(drawn.markers.get(1));

        // Only the tapped icon grows; the others keep the width read before the tap.
        assertEquals(small, drawn.markers.get(0).getIcons().get(0).getWidth());
        assertTrue(drawn.markers.get(1).getIcons().get(0).getWidth() > small);
        assertEquals(small, drawn.markers.get(2).getIcons().get(0).getWidth());
        // The tap is reported back to Dart as tapAddressResult with tapAddressIndex 1.
        List<MethodCall> sent = engine.getDartExecutor().getReceived(VIEW_TYPE + "_multi_point_" + VIEW_ID);
        assertEquals("tapAddressResult", sent.get(0).method);
        assertEquals(Integer.valueOf(1), sent.get(0).argument("tapAddressIndex"));

        assertEquals("success null", engine.getDartExecutor().send(VIEW_TYPE + "_multi_point_" + VIEW_ID, "display", null).toString());
        // display adds a fresh set of three markers on top of the first three, giving 6.
        assertEquals(6, drawn.markers.size());
        assertEquals("not implemented", engine.getDartExecutor().send(VIEW_TYPE + "_multi_point_" + VIEW_ID, "zoom", null).toString());
    }

    @Test
    public void multiPointWithoutAddrsDrawsNothing() {
        // Without addrs, no markers are drawn and no click listener is installed.
        ShadowAMap drawn = drawn(open(VIEW_TYPE + "_multi_point", Map.of()));

        assertTrue(drawn.markers.isEmpty());
        assertNull(drawn.markerClickListener);
    }
}
