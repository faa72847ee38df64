/*
 * Scales a bitmap to the given width and derives the height so the aspect ratio is kept.
 */
package app.scale;

import android.graphics.Bitmap;

public class ImageScaler {
    public static Bitmap scaleBitmap(Bitmap src, int width) {
        int height = (int) ((double) (src.getHeight() * width) / (double) src.getWidth());
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
