package org.welvidex.gsm.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
    }

    /**
     * Returns the value with leading zeros up to the given width.
     */
    public static String padLeft(int value, int width) {
        return String.format("%0" + width + "d", value);
    }
}
