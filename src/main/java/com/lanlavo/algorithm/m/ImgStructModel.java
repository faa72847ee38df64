/*
 * Holds an image as height, width, channel count and a raw byte array, which is the shape the
 * native routines return. Static helpers load those bytes into an ARGB_8888 Bitmap of the stored
 * size.
 */
package com.lanlavo.algorithm.m;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class ImgStructModel implements Serializable {
    private int iHeight;
    private int iWidth;
    private int iChannels;
    private byte[] pData;

    @Override
    public String toString() {
        // Prints only the length of the data, not the bytes themselves, and prints 0 when pData is
        // null.
        return "ImgStructModel{" +
                "pData=" + (pData == null ? "0" : pData.length) +
                ", iWidth=" + iWidth +
                ", iHeight=" + iHeight +
                ", iChannels=" + iChannels +
                '}';
    }

    /**
     * Runs the same pixel copy as getPixelBitmap but discards the bitmap, then sets pData back to
     * the array the buffer wraps.
     */
    public static void convertToPixelByte(ImgStructModel model) {
        ByteBuffer buffer = ByteBuffer.wrap(model.getpData());
        Bitmap bitmap = Bitmap.createBitmap(model.getiWidth(), model.getiHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        model.setpData(buffer.array());
        buffer.clear();
    }

    /**
     * pData must hold at least width*height*4 bytes in ARGB_8888 layout, or copyPixelsFromBuffer
     * throws; a 100x50 image needs 20000 bytes.
     */
    public static Bitmap getPixelBitmap(ImgStructModel model) {
        ByteBuffer buffer = ByteBuffer.wrap(model.getpData());
        Bitmap bitmap = Bitmap.createBitmap(model.getiWidth(), model.getiHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        buffer.clear();
        return bitmap;
    }

    public int getiHeight() {
        return iHeight;
    }

    public void setiHeight(int iHeight) {
        this.iHeight = iHeight;
    }

    public int getiWidth() {
        return iWidth;
    }

    public void setiWidth(int iWidth) {
        this.iWidth = iWidth;
    }

    public int getiChannels() {
        return iChannels;
    }

    public void setiChannels(int iChannels) {
        this.iChannels = iChannels;
    }

    public byte[] getpData() {
        return pData;
    }

    public void setpData(byte[] pData) {
        this.pData = pData;
    }
}
