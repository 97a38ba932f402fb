package com.alrelix.bluetooth_print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.gprinter.command.CpclCommand;
import com.gprinter.command.LabelCommand;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Prints a label from a command list: builds CPCL or TSPL bytes through the transformers and sends
 * them to the Bluetooth printer at the given address.
 */
public class BluetoothPrintPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private final String TAG = "BluetoothPrintPlugin";
    private static final String CHANNEL = "plugins.alrelix/bluetooth_print";
    // Serial port profile, which label printers speak over RFCOMM.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private MethodChannel channel;
    // The connection is kept for the next label to the same printer.
    private BluetoothSocket socket;
    private String socketAddress;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String address = call.argument("address");
        List<Map<String, Object>> cmds = call.argument("cmds");
        try {
            switch (call.method) {
                case "printCpcl":
                    CpclCommand cpcl = new CpclCommand();
                    new CpclTransformer(cpcl, cmds).build();
                    // CPCL needs FORM and PRINT after the label's commands, so an empty list still
                    // sends "FORM\r\nPRINT\r\n". TSPL adds nothing, so an empty list sends no
                    // bytes.
                    cpcl.addForm();
                    cpcl.addPrint();
                    send(address, cpcl.getCommand());
                    break;
                case "printTspl":
                    LabelCommand tspl = new LabelCommand();
                    new TsplTransformer(tspl, cmds).build();
                    send(address, tspl.getCommand());
                    break;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            Log.e(TAG, "打印失败", e);
            result.error("PRINT_FAILED", e.getMessage(), null);
            return;
        }
        // This line is reached only when nothing threw. notImplemented and error return early, so
        // every call gets exactly one answer.
        result.success(true);
    }

    /**
     * Connects to the printer unless the kept connection already goes there, and writes the bytes.
     * A bad address throws IllegalArgumentException; a failed connection or write, IOException.
     */
    private void send(String address, byte[] bytes) throws IOException {
        // socketAddress is set whenever socket is, so the short-circuit keeps it from being read
        // while null. A new connection is made when there is none, the link has dropped or the
        // address differs.
        if (socket == null || !socket.isConnected() || !socketAddress.equals(address)) {
            // Closes the old connection before replacing it. If that close throws, its IOException
            // leaves send before any new connection is tried.
            close();
            BluetoothSocket newSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                newSocket.connect();
            } catch (IOException e) {
                // Closes the socket that failed to connect. socket is already null from close(),
                // so the next label tries a fresh connection.
                newSocket.close();
                throw e;
            }
            socket = newSocket;
            socketAddress = address;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // Drops the kept connection after a failed write, so the next label reconnects instead
            // of reusing a broken link.
            close();
            throw e;
        }
    }

    private void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
