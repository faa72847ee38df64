package com.lanlavo.sdk.util;

/**
 * Log tags and request timestamps.
 */
public class ClassTagUtil {

    public static String getTag(Class<?> cls) {
        return "Lanlavo_" + cls.getSimpleName();
    }

    /**
     * Seconds since the epoch, as the server's requests carry it.
     */
    public static String getTimestamp() {
        // Integer division truncates, e.g. 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
