/*
 * Robolectric shadow of AMap: each of the three intercepted methods first runs AMap's own code
 * through the AMapReflector proxy, then keeps what was added or set in public fields. Markers and
 * polylines are appended in call order, while only the latest click listener is held.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Off a device the map draws nothing and never fires a marker tap: this shadow records, calling
 * through to the real map, the markers and lines added and the marker click listener.
 */
@Implements(AMap.class)
public class ShadowAMap {
    /**
     * Robolectric injects the shadowed AMap here, and every reflector call is made on it.
     */
    @RealObject
    private AMap realAMap;
    /**
     * Nothing here clears these lists, so each one grows with every add.
     */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public AMap.OnMarkerClickListener markerClickListener;

    @Implementation
    public Marker addMarker(MarkerOptions options) {
        // A plain realAMap.addMarker call would be shadowed again and recurse, so @Direct is used
        // to reach the original method.
        Marker marker = reflector(AMapReflector.class, realAMap).addMarker(options);
        markers.add(marker);
        return marker;
    }

    @Implementation
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = reflector(AMapReflector.class, realAMap).addPolyline(options);
        polylines.add(polyline);
        return polyline;
    }

    @Implementation
    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        // The listener is stored before the real call, so the field keeps it even if that call
        // throws.
        markerClickListener = listener;
        reflector(AMapReflector.class, realAMap).setOnMarkerClickListener(listener);
    }

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        Polyline addPolyline(PolylineOptions options);

        @Direct
        void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);
    }
}
