/*
 * Background task that scales a bitmap to the shared print width and converts it with
 * ImageUtil.convertToGrayBmp, passing the result to the callback.
 */
package com.lanlavo.sdk.task;

import NorneZo.utils.ImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.texture.TextureLimit;

import com.lanlavo.sdk.util.Logger;

public class GrayscaleTask extends DialogTask {
    private Bitmap bitmap = null;
    private int[][] mask = null;

    public GrayscaleTask(Context context, Bitmap bitmap) {
        super(context, -1);
        this.bitmap = bitmap;
    }

    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            Log.i(this.tag, "ConvertToGray");
            int ImageWidth = TextureLimit.getPrintWidth();
            Logger.d("ImageWidth = " + ImageWidth);
            // The width is read at run time, so calling setPrintWidth before execute changes the
            // output size; a 768x1000 source at 384 becomes 384x500.
            this.bitmap = TextureLimit.scaleToWidth(this.bitmap, ImageWidth);
            bitmap = ImageUtil.convertToGrayBmp(this.bitmap, this.mask);
        } catch (Exception e) {
            Log.e(this.tag, "Exception = " + e.toString());
            e.printStackTrace();
        }
        // Null reaches the callback when scaling or conversion throws.
        return bitmap;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
