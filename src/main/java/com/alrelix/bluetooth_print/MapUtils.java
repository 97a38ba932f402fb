package com.alrelix.bluetooth_print;

import java.util.Map;

/**
 * Reads command parameters from the maps that JSON decodes to, where a number may arrive as any
 * Number or as text.
 */
public class MapUtils {

    /**
     * A Number gives its int value and a numeric string its number. An absent or null key, or text
     * that is not a number, gives the default.
     */
    public static int getIntFromMap(Map<String, Object> map, String key, int defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            // Truncates, so 10.0 gives 10.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Parses as a double and then truncates, so " 12 " gives 12, "2.0" gives 2 and
                // "2.7" gives 2. A value beyond int range is clamped to the int limits.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A value that is not a string gives its text, so 3 gives "3". An absent or null key gives the
     * default.
     */
    public static String getStringFromMap(Map<String, Object> map, String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
