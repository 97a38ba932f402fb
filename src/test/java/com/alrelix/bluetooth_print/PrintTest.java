package com.alrelix.bluetooth_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.alrelix.logistic.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private static final String CHANNEL = "plugins.alrelix/bluetooth_print";
    private static final String PRINTER = "00:11:22:33:44:55";
    // 8 by 2 dots: the first row dark on its left half, the second dark at both ends.
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAACCAIAAADq9gq6AAAAEklEQVR42mNgQAL/kQA6Hy4KAFj1HePXsSpYAAAAAElFTkSuQmCC";
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private DartExecutor dart;
    private BluetoothSocket printerSocket;

    @Before
    public void launchWithPrinter() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        printerSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(printerSocket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
            }
        });
    }

    private DartExecutor.Reply send(String method, List<Map<String, Object>> cmds) {
        return dart.send(CHANNEL, method, Map.of("address", PRINTER, "cmds", cmds));
    }

    /** Prints and returns what reached the printer. */
    private String print(String method, List<Map<String, Object>> cmds) {
        printed.reset();
        assertEquals(true, send(method, cmds).result);
        return new String(printed.toByteArray(), Charset.forName("GBK"));
    }

    /** One command: its name and its parameters as key, value pairs. */
    private static Map<String, Object> cmd(String name, Object... keyValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        return Map.of(name, data);
    }

    @Test
    public void cpclLabelReachesPrinter() {
        assertEquals("! 0 200 200 400 2\r\nTEXT 4 0 10 20 张三\r\nBARCODE 128 1 1 50 10 60 SF123\r\n"
                        + "BOX 0 0 500 300 2\r\nFORM\r\nPRINT\r\n",
                print("printCpcl", List.of(cmd("INIT", "height", 400, "qyt", 2),
                        cmd("TEXT", "font", "4", "x", 10, "y", 20, "data", "张三"),
                        cmd("BARCODE", "codeType", "128", "height", 50, "x", 10.0, "y", 60, "data", "SF123"),
                        cmd("BOX", "xEnd", 500, "yEnd", 300, "width", 2))));
    }

    @Test
    public void tsplLabelReachesPrinter() {
        assertEquals("SIZE 60 mm,40 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nTEXT 10,10,\"TSS24.BF2\",0,1,1,\"张三\"\r\n"
                        + "BARCODE 10,50,\"128\",40,1,0,1,1,\"SF123\"\r\nQRCODE 200,10,M,4,A,0,\"SF123\"\r\nPRINT 2,1\r\n",
                print("printTspl", List.of(cmd("SIZE", "w", 60, "h", 40), cmd("GAP", "m", 2), cmd("CLS"),
                        cmd("TEXT", "x", 10, "y", 10, "font", "TSS24.BF2", "data", "张三"),
                        cmd("BARCODE", "x", 10, "y", 50, "height", 40, "data", "SF123"),
                        cmd("QRCODE", "x", 200, "y", 10, "width", 4, "level", "M", "data", "SF123"),
                        cmd("PRINT", "qty", 2))));
    }

    @Test
    public void namesMatchInAnyCaseAndShortFormsWhileUnknownOrEmptyOnesAreSkipped() {
        String label = print("printCpcl", List.of(cmd("t", "data", "a"), cmd("VT", "data", "b"),
                cmd("b", "data", "1"), cmd("FOO"), Map.of(), cmd("VB", "data", "2"), cmd("L", "xEnd", 5),
                cmd("il", "xEnd", 5), cmd("PW", "width", 576), cmd("EG", "width", 8, "data", PNG),
                cmd("CG", "width", 16, "data", PNG)));

        assertTrue(label, label.startsWith("TEXT 0 0 0 0 a\r\nTEXT90 0 0 0 0 b\r\nBARCODE 128 1 1 25 0 0 1\r\n"
                + "BARCODE-TEXT 0 0 1\r\nVBARCODE 128 2 0 25 0 0 2\r\nBARCODE-TEXT OFF\r\nLINE 0 0 5 0 1\r\n"
                + "INVERSE-LINE 0 0 5 0 0\r\nPAGE-WIDTH 576\r\nEG 1 2 0 0 F081\r\nCG 2 4 0 0 "));
        assertTrue(label, label.endsWith("\r\nFORM\r\nPRINT\r\n"));
        assertEquals("TEXT 0,0,\"0\",0,1,1,\"a\"\r\n", print("printTspl", List.of(cmd("text", "data", "a"), Map.of(), cmd("FOO"))));
        assertEquals("FORM\r\nPRINT\r\n", print("printCpcl", List.of()));
        assertEquals("", print("printTspl", List.of()));
    }

    @Test
    public void cpclLookupsAndTheirFallbacks() {
        assertEquals("TEXT 7 0 0 0 \r\nTEXT 4 0 0 0 \r\nSETBOLD 1\r\nSETBOLD 0\r\nBARCODE 39 1 1 25 0 0 1\r\n"
                        + "BARCODE 128 1 1 25 0 0 2\r\nCENTER\r\nLEFT\r\nSPEED 5\r\nSPEED 3\r\nSETMAG 2 2\r\nFORM\r\nPRINT\r\n",
                print("printCpcl", List.of(cmd("TEXT", "font", "7"), cmd("TEXT", "font", "3"),
                        cmd("SETBLOD", "bold", "1"), cmd("SETBLOD", "bold", "ON"),
                        cmd("BARCODE", "codeType", "39", "data", "1"), cmd("BARCODE", "codeType", "code39", "data", 2),
                        cmd("JUSTIFICATION", "data", "CENTER"), cmd("JUSTIFICATION", "data", "MIDDLE"),
                        cmd("SPEED", "data", 5), cmd("SPEED", "data", "9"), cmd("SETMAG", "w", "2", "h", 2.0))));
    }

    @Test
    public void tsplLookupsAndTheirFallbacks() {
        assertEquals("TEXT 0,0,\"TSS24.BF2\",90,3,1,\"\"\r\nTEXT 0,0,\"1.TTF\",0,1,1,\"\"\r\nSPEED 9\r\nSPEED 12\r\n"
                        + "BARCODE 0,0,\"UPCE\",50,0,0,1,1,\"\"\r\nBARCODE 0,0,\"128\",50,1,0,1,1,\"\"\r\n"
                        + "QRCODE 0,0,H,50,A,0,\"\"\r\nQRCODE 0,0,L,50,A,0,\"\"\r\nBITMAP 0,0,1,2,2,\u000F~\r\n",
                print("printTspl", List.of(cmd("TEXT", "font", "tss24.bf2", "rotation", 90, "xMulti", 3, "yMulti", 11),
                        cmd("TEXT", "font", "1.TTF", "rotation", "-90"), cmd("SPEED", "speed", 4), cmd("SPEED", "speed", "12"),
                        cmd("BARCODE", "codeType", "upce13", "readable", 0), cmd("BARCODE", "codeType", "UPCE"),
                        cmd("QRCODE", "level", "h"), cmd("QRCODE", "level", "X"),
                        cmd("BITMAP", "mode", "2", "width", 8, "data", PNG))));
    }

    @Test
    public void failedConnectionAnswersError() throws IOException {
        // The shadow's socket refuses to connect once closed.
        printerSocket.close();

        DartExecutor.Reply reply = send("printTspl", List.of(cmd("CLS")));

        assertEquals("PRINT_FAILED", reply.errorCode);
        assertEquals(0, printed.size());
    }
}
