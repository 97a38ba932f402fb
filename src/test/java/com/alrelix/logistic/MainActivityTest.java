/*
 * Checks that starting the activity attaches both plug-ins: the three map view factories are
 * registered and the print channel has a handler.
 */
package com.alrelix.logistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The print check uses an address that is not a Bluetooth address. Building the empty CPCL
     * label succeeds, getRemoteDevice then throws inside send, and the handler turns that into
     * PRINT_FAILED.
     */
    @Test
    public void startAttachesBothPlugins() {
        FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();

        assertNotNull(engine.getPlatformViewRegistry().getFactory("plugins.dalvodor/flutter_2d_amap"));
        assertNotNull(engine.getPlatformViewRegistry().getFactory("plugins.dalvodor/flutter_2d_amap_track"));
        assertNotNull(engine.getPlatformViewRegistry().getFactory("plugins.dalvodor/flutter_2d_amap_multi_point"));
        // A channel without a handler would answer "not implemented"; this one tries the bad address.
        assertEquals("PRINT_FAILED", engine.getDartExecutor().send("plugins.alrelix/bluetooth_print", "printCpcl",
                Map.of("address", "not an address", "cmds", List.of())).errorCode);
    }
}
