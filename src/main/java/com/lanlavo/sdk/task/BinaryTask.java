/*
 * Background task that scales a bitmap to the shared print width and converts it with
 * ImageUtil.convertToBinary. The result reaches DialogTask's callback.
 */
package com.lanlavo.sdk.task;

import NorneZo.utils.ImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.texture.TextureLimit;

import com.lanlavo.sdk.util.Logger;

public class BinaryTask extends DialogTask {
    private Bitmap bitmap = null;

    public BinaryTask(Context context, Bitmap bitmap) {
        super(context, -1);
        this.bitmap = bitmap;
    }

    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            Log.i(this.tag, "ConvertToText");
            int ImageWidth = TextureLimit.getPrintWidth();
            Logger.d("ImageWidth = " + ImageWidth);
            // This overwrites the field, so the task keeps only the scaled bitmap.
            this.bitmap = TextureLimit.scaleToWidth(this.bitmap, ImageWidth);
            // Copying to a mutable ARGB_8888 bitmap gives the converter a fixed pixel format.
            this.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap = ImageUtil.convertToBinary(this.bitmap, 125.5f);
            // If the conversion yields null, an immutable copy of the scaled bitmap is returned
            // instead, so the callback still receives an image.
            if (bitmap == null) {
                bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Exception e) {
            Log.e(this.tag, "Exception = " + e.toString());
            e.printStackTrace();
        }
        // Null reaches the callback when any step throws.
        return bitmap;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
