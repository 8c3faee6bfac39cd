package de.rendavia.mticket.common;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public final class ConvertUtils {

    private static final byte[] HEX_DIGITS = new byte[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Formats the given calendars with the given pattern.
     *
     * @param format The string format
     * @param args   the arguments of the pattern
     * @return the formated string
     */
    public static String format(String format, Calendar... args) {
        // With a null locale no localization is applied, so digits and separators do not follow
        // the device language.
        return String.format(null, format, (Object[]) args);
    }

    public static String toHexString(byte[] bytes) {
        // Each byte gives two lowercase hex characters, so the output is twice the input length.
        byte[] hex = new byte[bytes.length * 2];
        int index = 0;

        for (byte b : bytes) {
            // Masking maps negative bytes to 0..255 so both table lookups stay in range; byte -85
            // (0xAB) gives "ab".
            int v = b & 0xFF;
            hex[index++] = HEX_DIGITS[v >>> 4];
            hex[index++] = HEX_DIGITS[v & 0xF];
        }

        try {
            return new String(hex, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace("ConvertUtils", e.getMessage(), e);
            return null;
        }
    }
}
