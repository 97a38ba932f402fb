/*
 * Turns a list of command descriptions into calls on a gprinter LabelCommand; each description is
 * a map from a TSPL command name such as SIZE or TEXT to a map of its parameters. build walks the
 * list in order and passes each name and parameter map to buildSingleCmd, which picks a
 * per-command method. That method reads typed values through MapUtils, converts strings and
 * numbers to LabelCommand enums with the get* helpers, and appends one command to the shared
 * LabelCommand. The LabelCommand and the list are fixed at construction, and commands reach the
 * LabelCommand in list order, so the caller sets the label's command sequence by ordering the
 * list.
 */
package com.alrelix.bluetooth_print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.gprinter.command.LabelCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TsplTransformer {
    private final String TAG = "TsplTransformer";
    /**
     * Receives every command built here; each build call appends to it, so building twice appends
     * the commands twice.
     */
    private final LabelCommand tspl;
    /**
     * Each element maps a command name to that command's parameter map, for example {"TEXT": {"x":
     * 10, "data": "abc"}}.
     */
    private final List<Map<String, Object>> cmdArray;

    public TsplTransformer(LabelCommand tspl, List<Map<String, Object>> cmdArray) {
        this.tspl = tspl;
        this.cmdArray = cmdArray;
    }

    /**
     * Throws only when there is no LabelCommand to write into; an empty or null list logs and
     * returns without adding anything.
     */
    public void build() throws Exception {
        if (this.tspl == null) {
            Log.e(TAG, "请先初始化tspl");
            throw new Exception("请先初始化tspl");
        }
        if (this.cmdArray == null || this.cmdArray.size() == 0) {
            Log.e(TAG, "命令行为空");
            return;
        }
        Iterator<Map<String, Object>> cmdArrayIter = this.cmdArray.iterator();
        Map<String, Object> cmdInfo = null;
        while (cmdArrayIter.hasNext()) {
            String cmdName = null;
            Map<String, Object> cmdMap = cmdArrayIter.next();
            // cmdName is reset to null for every element, so an element with no entries leaves it
            // null and is skipped below. If an element holds several entries, only the last one
            // visited is dispatched. A value that is not a Map fails the cast with a
            // ClassCastException, which ends the whole build.
            for (Map.Entry<String, Object> entry : cmdMap.entrySet()) {
                cmdInfo = (Map<String, Object>)entry.getValue();
                cmdName = entry.getKey();
            }
            if (cmdName == null || cmdName.isEmpty() || cmdInfo == null) {
                Log.w(TAG, "命令行为空，跳过解析");
                continue;
            }
            // An unknown or malformed command does not stop the loop; later commands are still
            // built.
            buildSingleCmd(cmdName, cmdInfo);
        }
    }

    private void buildSingleCmd(String cmdName, Map<String, Object> cmdInfo) {
        if (cmdName == null || cmdName.isEmpty()) {
            Log.e(TAG, "命令类型为空: ");
            return;
        }
        if (cmdInfo == null) {
            Log.e(TAG, "命令行为空");
            return;
        }
        // Names are matched case-insensitively with a locale-independent upper-casing, so "text"
        // and "Text" both reach text(). Unmatched names are logged and ignored.
        switch (cmdName.toUpperCase(Locale.ROOT)) {
            case "SIZE":
                size(cmdInfo);
                break;
            case "GAP":
                gap(cmdInfo);
                break;
            case "CLS":
                cls(cmdInfo);
                break;
            case "PRINT":
                print(cmdInfo);
                break;
            case "SPEED":
                speed(cmdInfo);
                break;
            case "BAR":
                bar(cmdInfo);
                break;
            case "TEXT":
                text(cmdInfo);
                break;
            case "BARCODE":
                barcode(cmdInfo);
                break;
            case "QRCODE":
                qrCode(cmdInfo);
                break;
            case "REVERSE":
                reverse(cmdInfo);
                break;
            case "BOX":
                box(cmdInfo);
                break;
            case "BITMAP":
                bitmap(cmdInfo);
                break;
            case "SOUND":
                sound(cmdInfo);
                break;
            default:
                Log.e(TAG, "错误的指令：" + cmdName.toUpperCase());
                break;
        }
    }

    /**
     * With no "w" or "h" in the map, the default arguments 76 and 130 are passed straight to
     * addSize.
     */
    private void size(Map<String, Object> cmdInfo) {
        int width = MapUtils.getIntFromMap(cmdInfo, "w", 76);
        int height = MapUtils.getIntFromMap(cmdInfo, "h", 130);
        tspl.addSize(width, height);
    }

    /**
     * Only "m" reaches addGap; "n" is read but not passed on.
     */
    private void gap(Map<String, Object> cmdInfo) {
        int m = MapUtils.getIntFromMap(cmdInfo, "m", 3);
        int n = MapUtils.getIntFromMap(cmdInfo, "n", 0);
        tspl.addGap(m);
    }

    /**
     * Takes no parameters from the map; the argument is there only so every command method has the
     * same shape.
     */
    private void cls(Map<String, Object> cmdInfo) {
        tspl.addCls();
    }

    private void print(Map<String, Object> cmdInfo) {
        int qty = MapUtils.getIntFromMap(cmdInfo, "qty", 1);
        tspl.addPrint(qty);
    }

    /**
     * The default of 7 maps to SPEED7 through getSpeed, while a value outside 5 to 12 becomes
     * SPEED9.
     */
    private void speed(Map<String, Object> cmdInfo) {
        int speed = MapUtils.getIntFromMap(cmdInfo, "speed", 7);
        tspl.addSpeed(getSpeed(speed));
    }

    private void bar(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int width = MapUtils.getIntFromMap(cmdInfo, "width", 3);
        int height = MapUtils.getIntFromMap(cmdInfo, "height", 3);
        tspl.addBar(x, y, width, height);
    }

    /**
     * Font and rotation are read as strings and converted by getFont and getRotation. The
     * magnifications are read as ints and clamped by getFontMulti, so xMulti 3 gives MUL_3 and
     * xMulti 0 or 11 gives MUL_1.
     */
    private void text(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int xMulti = MapUtils.getIntFromMap(cmdInfo, "xMulti", 1);
        int yMulti = MapUtils.getIntFromMap(cmdInfo, "yMulti", 1);

        String font = MapUtils.getStringFromMap(cmdInfo, "font", "0");
        String rotation = MapUtils.getStringFromMap(cmdInfo, "rotation", "0");
        String text = MapUtils.getStringFromMap(cmdInfo, "data", "");

        tspl.addText(x, y, getFont(font), getRotation(rotation), getFontMulti(xMulti), getFontMulti(yMulti), text);
    }

    /**
     * readable is an int that getReadable turns into an on/off flag; only 1 enables the
     * human-readable line. The default codeType "128" falls through to CODE128 in getBarcodeType.
     */
    private void barcode(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int height = MapUtils.getIntFromMap(cmdInfo, "height", 50);
        int narrow = MapUtils.getIntFromMap(cmdInfo, "narrow", 1);
        int wide = MapUtils.getIntFromMap(cmdInfo, "wide", 1);
        int readable = MapUtils.getIntFromMap(cmdInfo, "readable", 1);

        String codeType = MapUtils.getStringFromMap(cmdInfo, "codeType", "128");
        String rotation = MapUtils.getStringFromMap(cmdInfo, "rotation", "0");
        String data = MapUtils.getStringFromMap(cmdInfo, "data", "");

        tspl.add1DBarcode(x, y, getBarcodeType(codeType), height, getReadable(readable), getRotation(rotation), narrow, wide, data);
    }

    /**
     * level goes through getQrEecLevel, so "q" yields LEVEL_Q and an unknown letter yields
     * LEVEL_L. mode is read but not passed to addQRCode.
     */
    private void qrCode(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int width = MapUtils.getIntFromMap(cmdInfo, "width", 50);
        String level = MapUtils.getStringFromMap(cmdInfo, "level", "L");
        String mode = MapUtils.getStringFromMap(cmdInfo, "mode", "A");
        String rotation = MapUtils.getStringFromMap(cmdInfo, "rotation", "0");
        String data = MapUtils.getStringFromMap(cmdInfo, "data", "");

        tspl.addQRCode(x, y, getQrEecLevel(level), width, getRotation(rotation), data);
    }

    private void reverse(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int width = MapUtils.getIntFromMap(cmdInfo, "width", 1);
        int height = MapUtils.getIntFromMap(cmdInfo, "height", 1);
        tspl.addReverse(x, y, width, height);
    }

    /**
     * The box runs from (x, y) to (xEnd, yEnd) with a line thickness of width. With both corners
     * left at their default of 0, the box has no extent.
     */
    private void box(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int xEnd = MapUtils.getIntFromMap(cmdInfo, "xEnd", 0);
        int yEnd = MapUtils.getIntFromMap(cmdInfo, "yEnd", 0);
        int width = MapUtils.getIntFromMap(cmdInfo, "width", 1);
        tspl.addBox(x, y, xEnd, yEnd, width);
    }

    /**
     * data is a Base64 string of an encoded image file. Invalid Base64 makes Base64.decode throw
     * IllegalArgumentException. Bytes that BitmapFactory cannot decode, including an empty data
     * string, yield a null Bitmap that is still passed to addBitmap.
     */
    private void bitmap(Map<String, Object> cmdInfo) {
        int x = MapUtils.getIntFromMap(cmdInfo, "x", 0);
        int y = MapUtils.getIntFromMap(cmdInfo, "y", 0);
        int width = MapUtils.getIntFromMap(cmdInfo, "width", 1);
        int height = MapUtils.getIntFromMap(cmdInfo, "height", 1);

        String mode = MapUtils.getStringFromMap(cmdInfo, "mode", "0");
        String data = MapUtils.getStringFromMap(cmdInfo, "data", "");
        byte[] bitmapBytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

        // height is read but not passed on; only width is given to addBitmap, and mode is
        // converted by getBitmapMode.
        tspl.addBitmap(x, y, getBitmapMode(mode), width, bitmap);
    }

    /**
     * level and interval are passed unchanged to addSound with no range check here.
     */
    private void sound(Map<String, Object> cmdInfo) {
        int level = MapUtils.getIntFromMap(cmdInfo, "level", 1);
        int interval = MapUtils.getIntFromMap(cmdInfo, "interval", 300);

        tspl.addSound(level, interval);
    }

    /**
     * Maps 2 to 10 to the matching MUL_n constant; any other value, including 0 and negatives,
     * becomes MUL_1.
     */
    private LabelCommand.FONTMUL getFontMulti(int multiplying) {
        switch (multiplying) {
            case 10:
                return LabelCommand.FONTMUL.MUL_10;
            case 9:
                return LabelCommand.FONTMUL.MUL_9;
            case 8:
                return LabelCommand.FONTMUL.MUL_8;
            case 7:
                return LabelCommand.FONTMUL.MUL_7;
            case 6:
                return LabelCommand.FONTMUL.MUL_6;
            case 5:
                return LabelCommand.FONTMUL.MUL_5;
            case 4:
                return LabelCommand.FONTMUL.MUL_4;
            case 3:
                return LabelCommand.FONTMUL.MUL_3;
            case 2:
                return LabelCommand.FONTMUL.MUL_2;
            default:
                return LabelCommand.FONTMUL.MUL_1;
        }
    }

    /**
     * Null, empty and unlisted strings such as "45" all give ROTATION_0. Only the exact strings
     * "90", "180" and "270" rotate; upper-casing has no effect on digits.
     */
    private LabelCommand.ROTATION getRotation(String rotation) {
        if (rotation == null || rotation.isEmpty()) {
            return LabelCommand.ROTATION.ROTATION_0;
        }

        switch (rotation.toUpperCase()) {
            case "270":
                return LabelCommand.ROTATION.ROTATION_270;
            case "180":
                return LabelCommand.ROTATION.ROTATION_180;
            case "90":
                return LabelCommand.ROTATION.ROTATION_90;
            default:
                return LabelCommand.ROTATION.ROTATION_0;
        }
    }

    /**
     * Accepts three forms: a .BF2 file name for the Chinese fonts, an n.TTF name, or a bare number
     * from "1" to "10". Matching ignores case, so "tss24.bf2" gives SIMPLIFIED_24_CHINESE. "0",
     * "3.TTF" and any unlisted name fall to the default FONT_0.
     */
    private LabelCommand.FONTTYPE getFont(String font) {
        switch (font.toUpperCase()) {
            case "TST24.BF2":
                return LabelCommand.FONTTYPE.TRADITIONAL_CHINESE;
            case "TSS16.BF2":
                return LabelCommand.FONTTYPE.SIMPLIFIED_16_CHINESE;
            case "TSS20.BF2":
                return LabelCommand.FONTTYPE.SIMPLIFIED_20_CHINESE;
            case "TSS24.BF2":
                return LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE;
            case "TSS32.BF2":
                return LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE;

            case "0.TTF":
                return LabelCommand.FONTTYPE.FONT_0;
            case "1.TTF":
                return LabelCommand.FONTTYPE.Bold;
            case "2.TTF":
                return LabelCommand.FONTTYPE.SongTi;
            case "4.TTF":
                return LabelCommand.FONTTYPE.Thai;

            case "1":
                return LabelCommand.FONTTYPE.FONT_1;
            case "2":
                return LabelCommand.FONTTYPE.FONT_2;
            case "3":
                return LabelCommand.FONTTYPE.FONT_3;
            case "4":
                return LabelCommand.FONTTYPE.FONT_4;
            case "5":
                return LabelCommand.FONTTYPE.FONT_5;
            case "6":
                return LabelCommand.FONTTYPE.FONT_6;
            case "7":
                return LabelCommand.FONTTYPE.FONT_7;
            case "8":
                return LabelCommand.FONTTYPE.FONT_8;
            case "9":
                return LabelCommand.FONTTYPE.FONT_9;
            case "10":
                return LabelCommand.FONTTYPE.FONT_10;

            default:
                return LabelCommand.FONTTYPE.FONT_0;
        }
    }

    /**
     * Codes are matched after locale-independent upper-casing, so "ean13+2" gives EAN13_2. Null,
     * empty, "128" and any unlisted code give CODE128. Note that "UPCE13" is the key for UPCE.
     */
    private LabelCommand.BARCODETYPE getBarcodeType(String codeType) {
        if (codeType == null || codeType.isEmpty()) {
            return LabelCommand.BARCODETYPE.CODE128;
        }
        switch (codeType.toUpperCase(Locale.ROOT)) {
            case "39":
                return LabelCommand.BARCODETYPE.CODE39;
            case "39S":
                return LabelCommand.BARCODETYPE.CODE39S;
            case "39C":
                return LabelCommand.BARCODETYPE.CODE39C;
            case "93":
                return LabelCommand.BARCODETYPE.CODE93;
            case "128M":
                return LabelCommand.BARCODETYPE.CODE128M;
            case "EAN128":
                return LabelCommand.BARCODETYPE.EAN128;
            case "EAN14":
                return LabelCommand.BARCODETYPE.EAN14;
            case "ITF14":
                return LabelCommand.BARCODETYPE.ITF14;
            case "EAN13":
                return LabelCommand.BARCODETYPE.EAN13;
            case "EAN13+2":
                return LabelCommand.BARCODETYPE.EAN13_2;
            case "EAN13+5":
                return LabelCommand.BARCODETYPE.EAN13_5;
            case "EAN8":
                return LabelCommand.BARCODETYPE.EAN8;
            case "EAN8+2":
                return LabelCommand.BARCODETYPE.EAN8_2;
            case "EAN8+5":
                return LabelCommand.BARCODETYPE.EAN8_5;
            case "CODA":
                return LabelCommand.BARCODETYPE.CODABAR;
            case "25":
                return LabelCommand.BARCODETYPE.ITF25;
            case "25C":
                return LabelCommand.BARCODETYPE.ITF25C;
            case "POST":
                return LabelCommand.BARCODETYPE.POST;
            case "UPCA":
                return LabelCommand.BARCODETYPE.UPCA;
            case "UPCE13":
                return LabelCommand.BARCODETYPE.UPCE;
            case "CPOST":
                return LabelCommand.BARCODETYPE.CPOST;
            case "MSI":
                return LabelCommand.BARCODETYPE.MSI;
            case "MSIC":
                return LabelCommand.BARCODETYPE.MSIC;
            case "PLESSEY":
                return LabelCommand.BARCODETYPE.PLESSEY;
            case "UPCA+2":
                return LabelCommand.BARCODETYPE.UPCA_2;
            case "UPCA+5":
                return LabelCommand.BARCODETYPE.UPCA_5;
            case "UPCE13+2":
                return LabelCommand.BARCODETYPE.UPCE_2;
            case "UPCE13+5":
                return LabelCommand.BARCODETYPE.UPCE_5;

            default:
                return LabelCommand.BARCODETYPE.CODE128;
        }
    }

    /**
     * Only exactly 1 enables the readable text; 0, 2 or any other value disables it.
     */
    private LabelCommand.READABEL getReadable(int readable) {
        if (readable == 1) {
            return LabelCommand.READABEL.EANBEL;
        }
        return LabelCommand.READABEL.DISABLE;
    }

    /**
     * Matching ignores case, so "h" gives LEVEL_H; null, empty, "L" and anything unlisted give
     * LEVEL_L.
     */
    private LabelCommand.EEC getQrEecLevel(String level) {
        if (level == null || level.isEmpty()) {
            return LabelCommand.EEC.LEVEL_L;
        }

        switch (level.toUpperCase()) {
            case "M":
                return LabelCommand.EEC.LEVEL_M;
            case "Q":
                return LabelCommand.EEC.LEVEL_Q;
            case "H":
                return LabelCommand.EEC.LEVEL_H;
            default:
                return LabelCommand.EEC.LEVEL_L;
        }
    }

    /**
     * Only "0", "1" and "2" are recognised, giving OVERWRITE, OR and XOR. Null, empty and other
     * strings such as "3" give OVERWRITE.
     */
    private LabelCommand.BITMAP_MODE getBitmapMode(String mode) {
        if (mode == null || mode.isEmpty()) {
            return LabelCommand.BITMAP_MODE.OVERWRITE;
        }
        if ("0".equals(mode)) {
            return LabelCommand.BITMAP_MODE.OVERWRITE;
        } else if ("1".equals(mode)) {
            return LabelCommand.BITMAP_MODE.OR;
        } else if ("2".equals(mode)) {
            return LabelCommand.BITMAP_MODE.XOR;
        } else {
            return LabelCommand.BITMAP_MODE.OVERWRITE;
        }
    }

    /**
     * Values 5 through 12 map to the matching SPEEDn; anything else, such as 4 or 13, and null
     * give SPEED9.
     */
    private LabelCommand.SPEED getSpeed(Integer speed) {
        if (speed == null) {
            return LabelCommand.SPEED.SPEED9;
        }

        switch (speed) {
            case 12:
                return LabelCommand.SPEED.SPEED12;
            case 11:
                return LabelCommand.SPEED.SPEED11;
            case 10:
                return LabelCommand.SPEED.SPEED10;
            case 9:
                return LabelCommand.SPEED.SPEED9;
            case 8:
                return LabelCommand.SPEED.SPEED8;
            case 7:
                return LabelCommand.SPEED.SPEED7;
            case 6:
                return LabelCommand.SPEED.SPEED6;
            case 5:
                return LabelCommand.SPEED.SPEED5;
            default:
                return LabelCommand.SPEED.SPEED9;
        }
    }
}
