// A small working replacement of Gprinter's CpclCommand (no registry reached here serves it),
// written from the calls of CpclTransformer and BluetoothPrintPlugin and from the public CPCL
// command syntax. Each add method appends one command; text is sent in GBK, lines end in CRLF.
package com.gprinter.command;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class CpclCommand {
    static final Charset GBK = Charset.forName("GBK");
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();

    /** The bytes of every command added so far. */
    public byte[] getCommand() {
        return command.toByteArray();
    }

    private void appendLine(String line) {
        appendBytes((line + "\r\n").getBytes(GBK));
    }

    private void appendBytes(byte[] bytes) {
        command.write(bytes, 0, bytes.length);
    }

    /** The label header: offset, 200 by 200 dpi, label height in dots and the quantity. */
    public void addInitializePrinter(int offset, int height, int qty) {
        appendLine("! " + offset + " 200 200 " + height + " " + qty);
    }

    public void addText(TEXT_FONT font, int size, int x, int y, String text) {
        appendLine("TEXT " + font.getValue() + " " + size + " " + x + " " + y + " " + text);
    }

    public void addText90(TEXT_FONT font, int x, int y, String text) {
        appendLine("TEXT90 " + font.getValue() + " 0 " + x + " " + y + " " + text);
    }

    public void addText180(TEXT_FONT font, int x, int y, String text) {
        appendLine("TEXT180 " + font.getValue() + " 0 " + x + " " + y + " " + text);
    }

    public void addText270(TEXT_FONT font, int x, int y, String text) {
        appendLine("TEXT270 " + font.getValue() + " 0 " + x + " " + y + " " + text);
    }

    public void addSetmag(int w, int h) {
        appendLine("SETMAG " + w + " " + h);
    }

    public void addSetbold(BOLD bold) {
        appendLine("SETBOLD " + bold.getValue());
    }

    /** Narrow bar width 1 and ratio 1 (2.0:1), without human-readable text. */
    public void addBarcode(COMMAND command, CPCLBARCODETYPE type, int height, int x, int y, String text) {
        appendLine(command.getValue() + " " + type.getValue() + " 1 1 " + height + " " + x + " " + y + " " + text);
    }

    /** With human-readable text in the font, offset below the bars. */
    public void addBarcode(COMMAND command, CPCLBARCODETYPE type, int width, BARCODERATIO ratio, int height,
                           int x, int y, int font, int offset, String text) {
        appendLine("BARCODE-TEXT " + font + " 0 " + offset);
        appendLine(command.getValue() + " " + type.getValue() + " " + width + " " + ratio.getValue() + " " + height
                + " " + x + " " + y + " " + text);
        appendLine("BARCODE-TEXT OFF");
    }

    public void addBox(int xStart, int yStart, int xEnd, int yEnd, int width) {
        appendLine("BOX " + xStart + " " + yStart + " " + xEnd + " " + yEnd + " " + width);
    }

    public void addLine(int xStart, int yStart, int xEnd, int yEnd, int width) {
        appendLine("LINE " + xStart + " " + yStart + " " + xEnd + " " + yEnd + " " + width);
    }

    public void addInverseLine(int xStart, int yStart, int xEnd, int yEnd, int width) {
        appendLine("INVERSE-LINE " + xStart + " " + yStart + " " + xEnd + " " + yEnd + " " + width);
    }

    /** Expanded graphics: the image, scaled to the width in dots, as hexadecimal text. */
    public void addEGraphics(int x, int y, int width, Bitmap bitmap) {
        Raster raster = new Raster(bitmap, width);
        StringBuilder hex = new StringBuilder();
        for (byte b : raster.data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        appendLine("EG " + raster.widthBytes + " " + raster.height + " " + x + " " + y + " " + hex);
    }

    /** Compressed graphics: the image, scaled to the width in dots, as binary rows. */
    public void addCGraphics(int x, int y, int width, Bitmap bitmap) {
        Raster raster = new Raster(bitmap, width);
        appendBytes(("CG " + raster.widthBytes + " " + raster.height + " " + x + " " + y + " ").getBytes(GBK));
        appendBytes(raster.data);
        appendBytes("\r\n".getBytes(GBK));
    }

    /** CPCL has no command of its own for a JPEG: the image goes out as compressed graphics. */
    public void addJPG2(int x, int y, int width, Bitmap bitmap) {
        addCGraphics(x, y, width, bitmap);
    }

    public void addJustification(ALIGNMENT alignment) {
        appendLine(alignment.getValue());
    }

    public void addPagewidth(int width) {
        appendLine("PAGE-WIDTH " + width);
    }

    public void addSpeed(CPCLSPEED speed) {
        appendLine("SPEED " + speed.getValue());
    }

    public void addBeep(int length) {
        appendLine("BEEP " + length);
    }

    public void addForm() {
        appendLine("FORM");
    }

    public void addPrint() {
        appendLine("PRINT");
    }

    public enum COMMAND {
        BARCODE("BARCODE"), VBARCODE("VBARCODE");

        private final String value;

        COMMAND(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TEXT_FONT {
        FONT_0("0"), FONT_1("1"), FONT_2("2"), FONT_4("4"), FONT_5("5"), FONT_6("6"), FONT_7("7"),
        FONT_24("24"), FONT_55("55");

        private final String value;

        TEXT_FONT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum BOLD {
        OFF("0"), ON("1");

        private final String value;

        BOLD(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CPCLBARCODETYPE {
        UPCA("UPCA"), UPCE("UPCE"), EAN13("EAN13"), EAN8("EAN8"), CODE39("39"), CODE93("93"),
        CODABAR("CODABAR"), I2OF5("I2OF5"), CODE128("128"), MSI("MSI");

        private final String value;

        CPCLBARCODETYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Ratio of wide to narrow bars; 0 is 1.5:1. */
    public enum BARCODERATIO {
        Point0("0");

        private final String value;

        BARCODERATIO(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ALIGNMENT {
        LEFT("LEFT"), CENTER("CENTER"), RIGHT("RIGHT");

        private final String value;

        ALIGNMENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CPCLSPEED {
        SPEED0("0"), SPEED1("1"), SPEED2("2"), SPEED3("3"), SPEED4("4"), SPEED5("5");

        private final String value;

        CPCLSPEED(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
