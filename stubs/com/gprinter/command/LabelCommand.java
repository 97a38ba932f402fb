// A small working replacement of Gprinter's LabelCommand (no registry reached here serves it),
// written from the calls of TsplTransformer and BluetoothPrintPlugin and from the public TSPL
// command syntax. Each add method appends one command; text is sent in GBK, lines end in CRLF.
package com.gprinter.command;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class LabelCommand {
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();

    /** The bytes of every command added so far. */
    public byte[] getCommand() {
        return command.toByteArray();
    }

    private void appendLine(String line) {
        appendBytes((line + "\r\n").getBytes(CpclCommand.GBK));
    }

    private void appendBytes(byte[] bytes) {
        command.write(bytes, 0, bytes.length);
    }

    /** The label's width and height in millimetres. */
    public void addSize(int width, int height) {
        appendLine("SIZE " + width + " mm," + height + " mm");
    }

    /** The gap between labels in millimetres. */
    public void addGap(int gap) {
        appendLine("GAP " + gap + " mm,0 mm");
    }

    public void addCls() {
        appendLine("CLS");
    }

    public void addPrint(int quantity) {
        appendLine("PRINT " + quantity + ",1");
    }

    public void addSpeed(SPEED speed) {
        appendLine("SPEED " + speed.getValue());
    }

    public void addBar(int x, int y, int width, int height) {
        appendLine("BAR " + x + "," + y + "," + width + "," + height);
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        appendLine("TEXT " + x + "," + y + ",\"" + font.getValue() + "\"," + rotation.getValue() + ","
                + xScale.getValue() + "," + yScale.getValue() + ",\"" + text + "\"");
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             int narrow, int wide, String content) {
        appendLine("BARCODE " + x + "," + y + ",\"" + type.getValue() + "\"," + height + "," + readable.getValue()
                + "," + rotation.getValue() + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    /** Automatic encoding mode. */
    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String data) {
        appendLine("QRCODE " + x + "," + y + "," + level.getValue() + "," + cellWidth + ",A,"
                + rotation.getValue() + ",\"" + data + "\"");
    }

    public void addReverse(int x, int y, int width, int height) {
        appendLine("REVERSE " + x + "," + y + "," + width + "," + height);
    }

    public void addBox(int x, int y, int xEnd, int yEnd, int thickness) {
        appendLine("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness);
    }

    /** The image, scaled to the width in dots, as binary rows in which 0 prints a dot. */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        Raster raster = new Raster(bitmap, width);
        byte[] rows = raster.data.clone();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (byte) ~rows[i];
        }
        appendBytes(("BITMAP " + x + "," + y + "," + raster.widthBytes + "," + raster.height + ","
                + mode.getValue() + ",").getBytes(CpclCommand.GBK));
        appendBytes(rows);
        appendBytes("\r\n".getBytes(CpclCommand.GBK));
    }

    public void addSound(int level, int interval) {
        appendLine("SOUND " + level + "," + interval);
    }

    public enum FONTTYPE {
        FONT_0("0"), FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5("5"), FONT_6("6"),
        FONT_7("7"), FONT_8("8"), FONT_9("9"), FONT_10("10"),
        SIMPLIFIED_16_CHINESE("TSS16.BF2"), SIMPLIFIED_20_CHINESE("TSS20.BF2"),
        SIMPLIFIED_24_CHINESE("TSS24.BF2"), SIMPLIFIED__32_CHINESE("TSS32.BF2"),
        TRADITIONAL_CHINESE("TST24.BF2"), Bold("1.TTF"), SongTi("2.TTF"), Thai("4.TTF");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ROTATION {
        ROTATION_0("0"), ROTATION_90("90"), ROTATION_180("180"), ROTATION_270("270");

        private final String value;

        ROTATION(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum FONTMUL {
        MUL_1("1"), MUL_2("2"), MUL_3("3"), MUL_4("4"), MUL_5("5"), MUL_6("6"), MUL_7("7"),
        MUL_8("8"), MUL_9("9"), MUL_10("10");

        private final String value;

        FONTMUL(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128"), CODE128M("128M"), EAN128("EAN128"), ITF25("25"), ITF25C("25C"), CODE39("39"),
        CODE39C("39C"), CODE39S("39S"), CODE93("93"), EAN13("EAN13"), EAN13_2("EAN13+2"),
        EAN13_5("EAN13+5"), EAN8("EAN8"), EAN8_2("EAN8+2"), EAN8_5("EAN8+5"), CODABAR("CODA"),
        POST("POST"), UPCA("UPCA"), UPCA_2("UPCA+2"), UPCA_5("UPCA+5"), UPCE("UPCE"), UPCE_2("UPCE+2"),
        UPCE_5("UPCE+5"), CPOST("CPOST"), MSI("MSI"), MSIC("MSIC"), PLESSEY("PLESSEY"),
        ITF14("ITF14"), EAN14("EAN14");

        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum READABEL {
        DISABLE("0"), EANBEL("1");

        private final String value;

        READABEL(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** QR error correction level. */
    public enum EEC {
        LEVEL_L("L"), LEVEL_M("M"), LEVEL_Q("Q"), LEVEL_H("H");

        private final String value;

        EEC(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE("0"), OR("1"), XOR("2");

        private final String value;

        BITMAP_MODE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SPEED {
        SPEED5("5"), SPEED6("6"), SPEED7("7"), SPEED8("8"), SPEED9("9"), SPEED10("10"), SPEED11("11"),
        SPEED12("12");

        private final String value;

        SPEED(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
