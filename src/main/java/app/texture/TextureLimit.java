/*
 * Keeps one shared, changeable print width and scales bitmaps either to that width or to any given
 * width, deriving the height from the source ratio. Tasks read the width at run time, so a
 * setPrintWidth call affects any scaling done afterwards.
 */
package app.texture;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES10;

@SuppressLint({"NewApi"})
public class TextureLimit {
    // Public and static, so every caller shares one value; it stays 384 until setPrintWidth
    // changes it.
    public static int printWidth = 384;
    private static int maxTextureSize = 0;

    static {
        int[] maxTextures = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextures, 0);
        maxTextureSize = Math.max(maxTextures[0], 4096);
    }

    public static int getPrintWidth() {
        return printWidth;
    }

    public static void setPrintWidth(int printWidth) {
        TextureLimit.printWidth = printWidth;
    }

    public static Bitmap scaleToPrintWidth(Bitmap src) {
        if (src.getWidth() != printWidth) {
            // The height follows the source ratio: a 768x1000 source at width 384 gives
            // 384*1000/768 = 500.
            return Bitmap.createScaledBitmap(src, printWidth, (int) ((double) (src.getHeight() * printWidth) / (double) src.getWidth()), true);
        }
        // A bitmap already at the print width comes back as the same instance, not as a copy.
        return src;
    }

    public static Bitmap scaleToWidth(Bitmap src, int width) {
        return Bitmap.createScaledBitmap(src, width, (int) ((double) (src.getHeight() * width) / (double) src.getWidth()), true);
    }
}
