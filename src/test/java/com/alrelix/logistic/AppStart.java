/*
 * Runs the app under Robolectric and walks through the native side by hand, printing what happened
 * instead of asserting it. Permissions are granted before the activity starts, so each map view
 * finds location allowed in its constructor. Each map view is built straight from its registered
 * factory, and the shadow map records lines, markers and the click listener for describe to print.
 * The printer is a shadow socket whose output stream collects the bytes the plugin writes.
 */
package com.alrelix.logistic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dalvodor.flutter.flutter_2d_amap.ShadowAMap;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Starts the app and does what the Dart side would: grants the permissions, opens one view of each
 * map view type and prints one CPCL and one TSPL label, printing what came back.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps")
public class AppStart {
    private static final String PRINTER = "00:11:22:33:44:55";

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // setup takes the activity through create, start and resume, which gives it an engine with
        // the plugins attached.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();

        AMap plain = open(activity, engine, "plugins.dalvodor/flutter_2d_amap", 0, Map.of());
        // With location granted, the expected result is the layer on and no toast, so the latest
        // toast text is null.
        System.out.println("2D map: my-location layer " + plain.isMyLocationEnabled() + ", toast " + ShadowToast.getTextOfLatestToast());

        // The end location repeats the last track point, and showCar asks for the car marker as
        // well.
        AMap track = open(activity, engine, "plugins.dalvodor/flutter_2d_amap_track", 1, Map.of(
                "tracks", List.of(point(30.65, 104.06), point(30.66, 104.07), point(30.67, 104.08)),
                "endLocation", point(30.67, 104.08), "showCar", true));
        describe("Track map", track);

        AMap multi = open(activity, engine, "plugins.dalvodor/flutter_2d_amap_multi_point", 2, Map.of(
                "addrs", List.of(customer("A", 30.65, 104.06), customer("B", 30.70, 104.10))));
        ShadowAMap shadow = Shadow.extract(multi);
        // Clicks the second marker through the recorded listener, as a tap would; the view then
        // reports index 1 on its own channel, named by the view type, an underscore and id 2.
        shadow.markerClickListener.onMarkerClick(shadow.markers.get(1));
        describe("Multi-point map", multi);
        System.out.println("  sent to Dart: " + engine.getDartExecutor().getReceived("plugins.dalvodor/flutter_2d_amap_multi_point_2"));

        // Same address and serial-port UUID as the plugin connects with, so the output stream set
        // below is where the plugin's bytes land.
        BluetoothSocket printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Only the array write is redirected; OutputStream.write(byte[]) forwards to it with
        // offset 0 and the full length, so the plugin's single write arrives here.
        shadowOf(printer).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                received.write(b, off, len);
            }
        });
        // The CPCL list has no FORM or PRINT; the plugin appends both after building the commands.
        print(engine, received, "printCpcl", List.of(
                Map.of("INIT", Map.of("height", 400)),
                Map.of("TEXT", Map.of("font", "4", "x", 20, "y", 20, "data", "收货人 张三")),
                Map.of("BARCODE", Map.of("codeType", "128", "height", 60, "x", 20, "y", 80, "data", "SF1234567890"))));
        // For TSPL the plugin appends nothing, so the list itself ends with PRINT.
        print(engine, received, "printTspl", List.of(
                Map.of("SIZE", Map.of("w", 76, "h", 130)), Map.of("CLS", Map.of()),
                Map.of("TEXT", Map.of("x", 20, "y", 20, "font", "TSS24.BF2", "data", "收货人 张三")),
                Map.of("QRCODE", Map.of("x", 20, "y", 80, "width", 6, "data", "SF1234567890")),
                Map.of("PRINT", Map.of("qty", 1))));
    }

    /**
     * The activity serves as the context, and the returned AMap is the one the shadow records
     * drawing on.
     */
    private static AMap open(MainActivity activity, FlutterEngine engine, String viewType, int id, Map<String, Object> args) {
        PlatformView view = engine.getPlatformViewRegistry().getFactory(viewType).create(activity, id, args);
        return ((MapView) view.getView()).getMap();
    }

    private static void describe(String name, AMap map) {
        ShadowAMap shadow = Shadow.extract(map);
        System.out.println(name + ":");
        for (Polyline line : shadow.polylines) {
            System.out.println("  line " + line.getPoints() + ", width " + line.getWidth() + ", colour " + Integer.toHexString(line.getColor()));
        }
        for (Marker marker : shadow.markers) {
            // Assumes each marker has at least one icon; the centre pixel stands for the icon's
            // colour.
            Bitmap icon = marker.getIcons().get(0).getBitmap();
            System.out.println("  marker " + marker.getPosition() + ", icon " + icon.getWidth() + " px, colour "
                    + Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        }
    }

    private static void print(FlutterEngine engine, ByteArrayOutputStream received, String method, List<Map<String, Object>> cmds) {
        // Cleared first so each printout shows only this label's bytes; they are decoded as GBK,
        // as the print tests read them.
        received.reset();
        Object reply = engine.getDartExecutor().send("plugins.alrelix/bluetooth_print", method, Map.of("address", PRINTER, "cmds", cmds));
        System.out.println(method + ": " + reply + ", to the printer:\n" + new String(received.toByteArray(), Charset.forName("GBK")));
    }

    /**
     * Points are mutable maps with double lat and lon entries.
     */
    private static HashMap<String, Object> point(double lat, double lon) {
        return new HashMap<>(Map.of("lat", lat, "lon", lon));
    }

    private static HashMap<String, Object> customer(String name, double lat, double lon) {
        return new HashMap<>(Map.of("customerName", name, "lat", lat, "lon", lon));
    }
}
