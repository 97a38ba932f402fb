/*
 * Turns an ordered list of command maps into calls on a CpclCommand builder, with one printer
 * instruction for each usable map. build walks the list in order and reads each map's key as the
 * command name and its value as a parameter map, then hands both to buildSingleCmd. buildSingleCmd
 * upper-cases the name and picks a handler. Each handler reads its parameters through MapUtils
 * with a default for any absent key, turns string codes into library enum constants through lookup
 * helpers that fall back to a fixed constant, and appends one instruction to the shared cpcl
 * builder. Instructions are appended in list order, so the caller sets the sequence of the label
 * by ordering the list.
 */
package com.alrelix.bluetooth_print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.gprinter.command.CpclCommand;
import com.gprinter.command.CpclCommand.ALIGNMENT;
import com.gprinter.command.CpclCommand.BARCODERATIO;
import com.gprinter.command.CpclCommand.BOLD;
import com.gprinter.command.CpclCommand.COMMAND;
import com.gprinter.command.CpclCommand.CPCLBARCODETYPE;
import com.gprinter.command.CpclCommand.CPCLSPEED;
import com.gprinter.command.CpclCommand.TEXT_FONT;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * JSON to CPCL
 */
public class CpclTransformer {

    /**
     * Log tag shared by every warning and error this class writes.
     */
    private final String TAG = "CpclTransformer";


    /**
     * Supplied by the caller and only appended to here; this class never resets it or reads
     * anything back from it.
     */
    private final CpclCommand cpcl;
    /**
     * Each element is expected to hold one entry: the command name as key and a Map of parameters
     * as value.
     */
    private final List<Map<String, Object>> cmdArray;

    /**
     * Both references are stored as given, and null is accepted here; build is where a null cpcl
     * or an empty list is handled.
     */
    public CpclTransformer(CpclCommand cpcl, List<Map<String, Object>> cmdArray) {
        this.cpcl = cpcl;
        this.cmdArray = cmdArray;
    }

    /**
     * A null cpcl throws before anything is added, while a null or empty list only logs and
     * returns, so nothing is appended in that case.
     */
    public void build() throws Exception {
        if (cpcl == null){
           Log.e(TAG, "请先初始化cpcl");
           throw new Exception("请先初始化cpcl");
        }
        if (cmdArray == null || cmdArray.size() == 0){
            Log.e(TAG, "命令行为空");
            return;
        }
        // 遍历cmdArray得到每个cmd_m
        // 本身每个map都只有一个entry
        Map<String, Object> cmdTemp;
        Iterator<Map<String, Object>> iterator = cmdArray.iterator();
        // data lives outside the loop, so an element with an empty map keeps the previous
        // element's data. cmd is reset to null on each pass, so such an element is still skipped
        // by the check below.
        Map<String, Object> data = null;
        while (iterator.hasNext()){
            String cmd = null;
            cmdTemp = iterator.next();
            // With more than one entry in a map, the last one seen in that map's iteration order
            // wins and the others are dropped. A value that is not a Map throws ClassCastException
            // out of build.
            for (Map.Entry<String, Object> entry: cmdTemp.entrySet()) {
                data = (Map<String, Object>) entry.getValue();
                cmd = entry.getKey();
            }
            // A null value, a null key or an empty name skips only this element; the rest of the
            // list is still processed.
            if (cmd == null || cmd.isEmpty() || data == null){
                Log.w(TAG, "命令行为空，跳过解析");
                continue;
            }
            // An exception from a handler ends the loop, and instructions already appended stay in
            // cpcl.
            buildSingleCmd(cmd, data);
        }
    }

    /**
     * 根据指令名称，选择不同的创建方法，如text，barcode
     * @param cmd 指令
     * @param data 单个指令数据
     */
    private void buildSingleCmd(String cmd,Map<String, Object> data) {
        if (cmd == null || cmd.isEmpty()) {
            Log.e(TAG, "命令类型为空: ");
            return;
        }
        if (data == null) {
            Log.e(TAG, "命令行为空");
            return;
        }

        // Upper-casing with Locale.ROOT lets any letter case match. For example, "vt" becomes "VT"
        // and reaches text90. Bold is reached only by the key SETBLOD as written.
        switch (cmd.toUpperCase(Locale.ROOT)) {
            case "INIT":
                initialize(data);
                break;
            case "TEXT":
            case "T":
                text(data);
                break;
            case "T90":
            case "TEXT90":
            case "VT":
            case "VTEXT":
                text90(data);
                break;
            case "T180":
            case "TEXT180":
                text180(data);
                break;
            case "T270":
            case "TEXT270":
                text270(data);
                break;
            case "SETMAG":
                setMag(data);
                break;
            case "SETBLOD":
                setBold(data);
                break;
            case "BARCODE":
            case "B":
                setBarcode(data);
                break;
            case "VBARCODE":
            case "VB":
                setVBarcode(data);
                break;
            case "BOX":
                box(data);
                break;
            case "L":
            case "LINE":
                line(data);
                break;
            case "IL":
            case "INVERSE-LINE":
                inverseLine(data);
                break;
            case "EG":
            case "EXPANDED-GRAPHICS":
                egImage(data);
                break;
            case "CG":
            case "COMPRESSED-GRAPHICS":
                cgImage(data);
                break;
            case "JPG":
                jpg(data);
                break;
            case "JUSTIFICATION":
                justification(data);
                break;
            case "PW":
            case "PAGE-WIDTH":
                pageWidth(data);
                break;
            case "SPEED":
                speed(data);
                break;
            case "BEEP":
                beep(data);
                break;
            default:
                Log.e(TAG, "错误的指令：" + cmd.toUpperCase());
        }
    }

    /**
     * The printer-initialise values default to offset 0, height 210 and quantity 1, and the
     * quantity is read from the key "qyt".
     */
    private void initialize(Map<String, Object> data) {
        int offset = MapUtils.getIntFromMap(data, "offset", 0);
        int height = MapUtils.getIntFromMap(data, "height", 210);
        int qty = MapUtils.getIntFromMap(data, "qyt", 1);
        cpcl.addInitializePrinter(offset, height, qty);
    }


    /**
     * The match against getValue is exact and case-sensitive. A null, empty or unmatched string
     * gives FONT_4. The text handlers default to "0", which goes through this same lookup.
     */
    private TEXT_FONT getTextFont(String textFont){
        if (textFont == null || textFont.isEmpty()){
            return TEXT_FONT.FONT_4;
        }
        for (TEXT_FONT temp: TEXT_FONT.values()) {
            if (textFont.equals(temp.getValue())){
                return temp;
            }
        }
        return TEXT_FONT.FONT_4;
    }

    /**
     * Only the unrotated text takes a size, read from "size" with default 0. The missing "data"
     * key gives an empty string rather than null.
     */
    private void text(Map<String, Object> data) {
        String fontStr = MapUtils.getStringFromMap(data, "font", "0");
        int size = MapUtils.getIntFromMap(data, "size", 0);
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        String textDat = MapUtils.getStringFromMap(data, "data", "");
        TEXT_FONT font = getTextFont(fontStr);
        cpcl.addText(font, size, x, y, textDat);
    }

    /**
     * Same parameters as text without size; the rotation comes from calling addText90.
     */
    private void text90(Map<String, Object> data) {
        String fontStr = MapUtils.getStringFromMap(data, "font", "0");
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        String textDat = MapUtils.getStringFromMap(data, "data", "");
        TEXT_FONT font = getTextFont(fontStr);
        cpcl.addText90(font, x, y, textDat);
    }

    /**
     * Same as text90 but appended through addText180.
     */
    private void text180(Map<String, Object> data) {
        String fontStr = MapUtils.getStringFromMap(data, "font", "0");
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        String textDat = MapUtils.getStringFromMap(data, "data", "");
        TEXT_FONT font = getTextFont(fontStr);
        cpcl.addText180(font, x, y, textDat);
    }

    /**
     * Same as text90 but appended through addText270.
     */
    private void text270(Map<String, Object> data) {
        String fontStr = MapUtils.getStringFromMap(data, "font", "0");
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        String textDat = MapUtils.getStringFromMap(data, "data", "");
        TEXT_FONT font = getTextFont(fontStr);
        cpcl.addText270(font, x, y, textDat);
    }

    /**
     * Width and height magnification both default to 1 when their keys are absent.
     */
    private void setMag(Map<String, Object> data) {
        int w = MapUtils.getIntFromMap(data, "w", 1);
        int h = MapUtils.getIntFromMap(data, "h", 1);
        cpcl.addSetmag(w,h);
    }

    /**
     * Unlike the other lookups, this match ignores case, so "on" and "ON" pick the same constant.
     * Anything null, empty or unmatched gives BOLD.OFF.
     */
    private BOLD getBold(String boldStr){
        if (boldStr == null || boldStr.isEmpty()){
            return BOLD.OFF;
        }
        for (BOLD temp: BOLD.values()) {
            if (temp.getValue().equalsIgnoreCase(boldStr)){
                return temp;
            }
        }
        return BOLD.OFF;
    }

    private void setBold(Map<String, Object> data) {
        // An absent "bold" key yields null, which getBold turns into BOLD.OFF.
        String boldStr = MapUtils.getStringFromMap(data, "bold", null);
        BOLD bold = getBold(boldStr);
        cpcl.addSetbold(bold);
    }


    /**
     * Exact, case-sensitive match on getValue, with CODE128 for null, empty or unmatched input.
     */
    private CPCLBARCODETYPE getBarcodeType(String codeTypeStr){
        if (codeTypeStr == null || codeTypeStr.isEmpty()){
            return CPCLBARCODETYPE.CODE128;
        }
        for (CPCLBARCODETYPE temp: CPCLBARCODETYPE.values()) {
            if (temp.getValue().equals(codeTypeStr)){
                return temp;
            }
        }
        return CPCLBARCODETYPE.CODE128;
    }

    /**
     * Only type, height (default 25), x, y and the content reach addBarcode. Content defaults to
     * null when "data" is absent.
     */
    private void setBarcode(Map<String, Object> data) {
        String codeTypeStr = MapUtils.getStringFromMap(data, "codeType", null);
        int height = MapUtils.getIntFromMap(data, "height", 25);
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        int font = MapUtils.getIntFromMap(data, "font", 0);
        int offset = MapUtils.getIntFromMap(data, "offset", 0);
        String cont = MapUtils.getStringFromMap(data, "data", null);
        CPCLBARCODETYPE codeType = getBarcodeType(codeTypeStr);
        cpcl.addBarcode(COMMAND.BARCODE, codeType, height, x, y, cont);
    }

    /**
     * Calls the longer addBarcode form with a fixed width of 2 and ratio Point0. Font and offset
     * are passed through, with offset defaulting to 1 here. An absent "codeType" gives "128"
     * before the lookup.
     */
    private void setVBarcode(Map<String, Object> data) {
        String codeTypeStr = MapUtils.getStringFromMap(data, "codeType", "128");
        int height = MapUtils.getIntFromMap(data, "height", 25);
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        int font = MapUtils.getIntFromMap(data, "font", 0);
        int offset = MapUtils.getIntFromMap(data, "offset", 1);
        String cont = MapUtils.getStringFromMap(data, "data", null);
        CPCLBARCODETYPE codeType = getBarcodeType(codeTypeStr);
        //点以下，都是默认值
        cpcl.addBarcode(COMMAND.VBARCODE, codeType, 2, BARCODERATIO.Point0, height, x, y, font, offset, cont);
    }

    /**
     * The "width" key sets the border thickness, default 1. End coordinates default to 0, so a map
     * without them describes a box from (x,y) back to the origin.
     */
    private void box(Map<String, Object> data) {
        int xStart = MapUtils.getIntFromMap(data, "x", 0);
        int yStart = MapUtils.getIntFromMap(data, "y", 0);
        int xEnd = MapUtils.getIntFromMap(data, "xEnd", 0);
        int yEnd = MapUtils.getIntFromMap(data, "yEnd", 0);
        int boxWeight = MapUtils.getIntFromMap(data, "width", 1);
        cpcl.addBox(xStart, yStart, xEnd, yEnd, boxWeight);
    }

    /**
     * Same keys and defaults as box, passed to addLine.
     */
    private void line(Map<String, Object> data) {
        int xStart = MapUtils.getIntFromMap(data, "x", 0);
        int yStart = MapUtils.getIntFromMap(data, "y", 0);
        int xEnd = MapUtils.getIntFromMap(data, "xEnd", 0);
        int yEnd = MapUtils.getIntFromMap(data, "yEnd", 0);
        int lineWeight = MapUtils.getIntFromMap(data, "width", 1);
        cpcl.addLine(xStart, yStart, xEnd, yEnd, lineWeight);
    }

    /**
     * Same keys as line, except that the thickness defaults to 0 instead of 1.
     */
    private void inverseLine(Map<String, Object> data) {
        int xStart = MapUtils.getIntFromMap(data, "x", 0);
        int yStart = MapUtils.getIntFromMap(data, "y", 0);
        int xEnd = MapUtils.getIntFromMap(data, "xEnd", 0);
        int yEnd = MapUtils.getIntFromMap(data, "yEnd", 0);
        int lineWeight = MapUtils.getIntFromMap(data, "width", 0);
        cpcl.addInverseLine(xStart, yStart, xEnd, yEnd, lineWeight);
    }


    /**
     * Base64.DEFAULT decoding throws IllegalArgumentException on malformed input. Data that
     * decodes but is not an image makes BitmapFactory return null, and that null bitmap is still
     * passed to addEGraphics.
     */
    private void egImage(Map<String, Object> data) {
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        int mWidth = MapUtils.getIntFromMap(data, "width", 0);
        String base64EncodedString = MapUtils.getStringFromMap(data, "data", "");
        // Decode the Base64 encoded string into a byte array
        byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
        // Convert the byte array into a Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        cpcl.addEGraphics(x,y,mWidth,bitmap);
    }

    /**
     * Same decoding path as egImage, with the same null-bitmap case, but appended as compressed
     * graphics through addCGraphics.
     */
    private void cgImage(Map<String, Object> data) {
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        int mWidth = MapUtils.getIntFromMap(data, "width", 0);
        String base64EncodedString = MapUtils.getStringFromMap(data, "data", "");
        // Decode the Base64 encoded string into a byte array
        byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
        // Convert the byte array into a Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        cpcl.addCGraphics(x,y,mWidth,bitmap);
    }

    /**
     * Same decoding path as egImage, appended through addJPG2; "width" defaults to 0.
     */
    private void jpg(Map<String, Object> data) {
        int x = MapUtils.getIntFromMap(data, "x", 0);
        int y = MapUtils.getIntFromMap(data, "y", 0);
        int mWidth = MapUtils.getIntFromMap(data, "width", 0);
        String base64EncodedString = MapUtils.getStringFromMap(data, "data", "");
        // Decode the Base64 encoded string into a byte array
        byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
        // Convert the byte array into a Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        cpcl.addJPG2(x,y,mWidth,bitmap);
    }

    /**
     * Exact, case-sensitive match on getValue, falling back to LEFT. justification's own default
     * string "LEFT" also goes through this lookup.
     */
    private ALIGNMENT getAlign(String align){
        if (align == null || align.isEmpty()){
            return ALIGNMENT.LEFT;
        }
        for (ALIGNMENT temp: ALIGNMENT.values()) {
            if (temp.getValue().equals(align)){
                return temp;
            }
        }
        return ALIGNMENT.LEFT;
    }

    private void justification(Map<String, Object> data) {
        // The alignment is read from the "data" key, not from a key named after alignment.
        String alignStr = MapUtils.getStringFromMap(data, "data", "LEFT");
        cpcl.addJustification(getAlign(alignStr));
    }

    private void pageWidth(Map<String, Object> data) {
        // Page width defaults to 0 when "width" is absent.
        int pw = MapUtils.getIntFromMap(data, "width", 0);
        cpcl.addPagewidth(pw);
    }


    /**
     * A null, empty or unmatched speed string gives SPEED3.
     */
    private CPCLSPEED getSpeed(String speed){
        if (speed == null || speed.isEmpty()){
            return CPCLSPEED.SPEED3;
        }
        for (CPCLSPEED temp: CPCLSPEED.values()) {
            // The comparison is case-sensitive equals on the constant's value string.
            if (temp.getValue().equals(speed)){
                return temp;
            }
        }
        return CPCLSPEED.SPEED3;
    }

    private void speed(Map<String, Object> data) {
        // The speed string comes from the "data" key and defaults to "3" before the lookup.
        String speedStr = MapUtils.getStringFromMap(data, "data", "3");
        cpcl.addSpeed(getSpeed(speedStr));
    }
    private void beep(Map<String, Object> data) {
        // The beep length is read from "beepLength" and defaults to 1.
        int beepLen = MapUtils.getIntFromMap(data, "beepLength", 1);
        cpcl.addBeep(beepLen);
    }


}
