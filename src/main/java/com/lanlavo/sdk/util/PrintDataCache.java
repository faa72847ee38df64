package com.lanlavo.sdk.util;

/**
 * Keeps the compressed data of the last print job.
 */
public class PrintDataCache {

    private static byte[] lastData;

    /**
     * Each call replaces the previous job's data; the lock is the class.
     */
    public static synchronized void put(byte[] data) {
        lastData = data;
    }
}
