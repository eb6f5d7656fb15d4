package com.yc.pedometer.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Hex and ASCII text conversions for the blood-pressure activation codes.
 */
public class GBUtils {
    private static GBUtils instance;

    public static GBUtils getInstance() {
        if (instance == null) {
            instance = new GBUtils();
        }
        return instance;
    }

    /**
     * "4142" gives "AB": each pair of hex digits is one ASCII code.
     */
    public String AsciiStringToString(String hexOfAscii) {
        return new String(hexStringToBytes(hexOfAscii), StandardCharsets.US_ASCII);
    }

    /**
     * "AB" gives "4142", upper case.
     */
    public static String StringToAsciiString(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Two hex digits per byte, either case; a trailing odd digit is ignored.
     */
    public byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
