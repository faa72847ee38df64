/*
 * Plain mutable holder for an image's size, a type flag and raw pixel bytes, which the native
 * routines take as input. newInstance fills it from a Bitmap.
 */
package com.lanlavo.algorithm.comm;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Image {

    public Image() {
        super();
    }

    public int width;              //width

    public int height;             //height
    public int type;               //类型，用于判断图片类型
    public int byteCount;
    public byte[] imgBytes;        //数据

      public static Image newInstance(Bitmap bitmap) {
        // A null or recycled bitmap gives null, so callers must check the result.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Image image = new Image();
        image.width = bitmap.getWidth();
        image.height = bitmap.getHeight();
        // The type is set to 0 whatever the bitmap's config is.
        image.type = 0;
        image.byteCount = bitmap.getByteCount();
        // The buffer is sized to the bitmap's own byte count, so the copy fits exactly; a 384x500
        // bitmap at 4 bytes per pixel needs 768000 bytes.
        ByteBuffer bff = ByteBuffer.allocate(image.byteCount);
        bitmap.copyPixelsToBuffer(bff);
        image.imgBytes = bff.array();
        bff.clear();
        return image;
    }
}
