/*
 * Wraps an image algorithm library for Android bitmaps and adds plain Java helpers for scaling,
 * rotating, greyscale conversion, view capture, size probing and saving files. Most processing
 * methods follow one path: bmpToPixelsBuffer copies the bitmap's raw pixels into a byte array,
 * Comm.initImgModel builds an Image descriptor from width, height and an ImgType tag, a library
 * call returns processed bytes, and copyPixelsFromBuffer writes them into the same bitmap or a
 * fresh one. Other methods pass the bitmap to Image.newInstance and turn the returned
 * ImgStructModel back into a bitmap with ImgStructModel.getPixelBitmap. Apart from constants no
 * state is shared, and the text-file helpers are instance methods, so they need an ImageUtil
 * object.
 */
package NorneZo.utils;

import app.scale.ImageScaler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.lanlavo.algorithm.comm.Comm;
import com.lanlavo.algorithm.comm.Image;
import com.lanlavo.algorithm.m.ImgStructModel;
import com.lanlavo.algorithm.m.MmFilter_Para;
import com.lanlavo.algorithm.utils.ImgColor;
import com.lanlavo.algorithm.utils.ImgDither;
import com.lanlavo.algorithm.utils.ImgFilter;
import com.lanlavo.algorithm.utils.ImgUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

public class ImageUtil {

    /**
     * Working width for getPicLineDraft, the only shown user; the picture is scaled to this width
     * before filtering and back to its own width afterwards.
     */
    private static final int MAX_IMAGE_WIDTH = 1080;

    /**
     * Integer codes grouped under one name; they are distinct powers of two, 1, 2 and 4.
     */
    public class DeColor {

        public static final int DE_RED = 1;
        public static final int DE_BLUE = 2;
        public static final int DE_COLOR = 4;
    }

    /**
     * Layout tags handed to Comm.initImgModel with the pixel bytes; most methods here pass CV_RGB,
     * while crop passes CV_ARGB and isTextSuitablePrint passes CV_BIN.
     */
    public interface ImgType {

        int CV_RGB = 0;
        int CV_RGB565 = 1;
        int CV_BGR565 = 2;
        int CV_GRAY = 3;
        int CV_BIN = 4; // binaries
        int CV_ARGB = 5;
        int CV_RGBA = 6;
        int CV_BGR = 7;
        int CV_BGRA = 8;
        int CV_ABGR = 9;
        int CV_CMY = 10;
    }

    /**
     * 用像素数组创建位图
     */
    public static android.graphics.Bitmap setDefaultImageWidth(int width, int height, byte[] rgbs) {
        // The byte array is copied as raw ARGB_8888 data, four bytes per pixel, so it needs at
        // least width * height * 4 bytes, for example 400 for a 10 by 10 image, or
        // copyPixelsFromBuffer throws.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(rgbs);
        bmp.copyPixelsFromBuffer(buffer);

        return bmp;
    }

    public static Bitmap getPicKaTong(Bitmap bitmap) {

        int widthInit = 576;
        // The filter runs on a copy scaled by ImageScaler to a width of 576, and the result is
        // scaled back, so the cost depends on that working size rather than on the input size.
        Bitmap scaledBitmap = ImageScaler.scaleBitmap(bitmap, widthInit);

        byte[] imgBytes = ImageUtil.bmpToPixelsBuffer(scaledBitmap);
        Image im = Comm.initImgModel(scaledBitmap.getWidth(), scaledBitmap.getHeight(), ImgType.CV_RGB);

        // The returned bytes overwrite the scaled copy, so they must hold at least that copy's
        // byte count; the caller's bitmap is never written.
        byte[] bytes = ImgFilter.getPicKaTong(im, imgBytes);

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        scaledBitmap.copyPixelsFromBuffer(buffer);
        buffer.clear();
        // 缩放回原图宽度
        return ImageScaler.scaleBitmap(scaledBitmap, bitmap.getWidth());
    }

    public static Bitmap getPicLineDraft(Bitmap bitmap) {

        Bitmap scaledBitmap = ImageScaler.scaleBitmap(bitmap, MAX_IMAGE_WIDTH);
        byte[] imgBytes = ImageUtil.bmpToPixelsBuffer(scaledBitmap);
        Image im = Comm.initImgModel(scaledBitmap.getWidth(), scaledBitmap.getHeight(), ImgType.CV_RGB);
        byte[] bytes = ImgFilter.getPicLineDraft(im, imgBytes);

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        scaledBitmap.copyPixelsFromBuffer(buffer);
        buffer.clear();
        // 缩放回原图宽度
        return ImageScaler.scaleBitmap(scaledBitmap, bitmap.getWidth());
    }

    /**
     * Returns null when the filter yields no model, and otherwise a bitmap built from the model,
     * leaving the input as it was.
     */
    public static Bitmap getScanFilterImg(Bitmap bitmap, int mode) {
        Image image = Image.newInstance(bitmap);
        ImgStructModel img = ImgFilter.getScanFilterImg(image, mode);
        if (img == null) {
            return null;
        } else {
            return ImgStructModel.getPixelBitmap(img);
        }
    }

    /**
     * The filter works on the passed bitmap directly, so the returned object is the same instance
     * the caller gave, now changed.
     */
    public static Bitmap getScanFilterImg2(Bitmap bitmap, int mode) {
        ImgFilter.getScanFilterImg2(bitmap, mode);
        return bitmap;
    }

    public static Bitmap getScanFilterImg3(Bitmap bitmap, int mode) {
        ImgFilter.getScanFilterImg3(bitmap, mode);
        return bitmap;
    }

    /**
     * Same shape as getScanFilterImg: the l, w and mode values go straight to
     * ImgFilter.setScanImgAdjust, and a null model becomes a null bitmap.
     */
    public static Bitmap setScanImgAdjust(Bitmap bitmap, int l, int w, int mode) {
        Image image = Image.newInstance(bitmap);

        ImgStructModel img = ImgFilter.setScanImgAdjust(image, l, w, mode);
        if (img == null) {
            return null;
        } else {
            return ImgStructModel.getPixelBitmap(img);
        }
    }

    /**
     * Runs imgAdjust with brightness, contrast and saturation all at 0, so only the key and
     * tolerance settings act on the picture.
     */
    public static Bitmap decolor(Bitmap bitmap, int key, int tolerance) {

        return imgAdjust(bitmap, 0, 0, 0, key, tolerance);
    }

    public static Bitmap imgAdjust(Bitmap bmp, int brightness, int contrast, int saturation, int key,
                                   int tolerance) {

        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        // Unlike filterBmp, results go into a new ARGB_8888 bitmap of the same size, so the source
        // bitmap stays untouched and may be immutable.
        Bitmap adjustBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        byte[] adjustBytes = ImgColor.imgAdjust(rgbBuffer, im, brightness, contrast, saturation, key, tolerance);

        ByteBuffer buffer = ByteBuffer.wrap(adjustBytes);
        adjustBmp.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return adjustBmp;
    }

    /**
     * Overwrites the pixels of the passed bitmap in place and returns that same object;
     * copyPixelsFromBuffer needs a mutable bitmap.
     */
    public static Bitmap filterBmp(Bitmap bmp, int mode, int level) {

        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        byte[] filterBytes = ImgFilter.filter(rgbBuffer, im, mode, level);

        ByteBuffer buffer = ByteBuffer.wrap(filterBytes);
        bmp.copyPixelsFromBuffer(buffer);
        // clear only resets the buffer's position; the wrapped array is unaffected.
        buffer.clear();

        return bmp;
    }

    /**
     * Appends the text as one line to a fixed log file on external storage through writeTxtToFile.
     */
    private void writeBytesTxt(String bytesTxt) {

        writeTxtToFile(bytesTxt, "/sdcard/Test/", "log_bytes.txt");
    }

    /**
     * Appends rather than overwrites: the file length is read and the RandomAccessFile seeks to it
     * before writing, and each call adds a CRLF after the text. Any failure is logged and
     * swallowed, so the caller gets no signal.
     */
    public void writeTxtToFile(String strcontent, String filePath, String fileName) {

        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            long fileLength = file.length();
            raf.seek(fileLength);
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Creates the directory and then an empty file if absent, and returns the File object even
     * when creation failed, since exceptions are only printed.
     */
    public File makeFilePath(String filePath, String fileName) {

        makeRootDirectory(filePath);
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uses mkdir, which creates a single directory level, so a path whose parent is missing is
     * left uncreated here.
     */
    public void makeRootDirectory(String filePath) {

        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.e("error:", e + "");
        }
    }

    public static Bitmap getFitHeightImgForTextImgTest(Bitmap bitmap, int height) {

        final Image image = Image.newInstance(bitmap);

        // Every returned model is logged, then only the first is turned into a bitmap; an empty
        // array makes imgs[0] throw.
        ImgStructModel[] imgs = ImgDither.getFitHeightImgForTextImg(image, height);
        for (int i = 0; i < imgs.length; i++) {
            ImgStructModel img = imgs[i];
            Log.d(i + " jdoe ", img.toString());
        }

        return ImgStructModel.getPixelBitmap(imgs[0]);
    }

    /**
     * Returns all models from the library call, without logging and without converting any of them
     * to bitmaps.
     */
    public static ImgStructModel[] getFitHeightImgForTextImgs(Bitmap bitmap, int height) {

        final Image image = Image.newInstance(bitmap);
        return ImgDither.getFitHeightImgForTextImg(image, height);

    }

    /**
     * Width-based twin of getFitHeightImgForTextImgTest: logs each model and renders only the
     * first.
     */
    public static Bitmap getFitWidthImgForTextImgTest(Bitmap bitmap, int width) {
        final Image image = Image.newInstance(bitmap);

        ImgStructModel[] imgs = ImgDither.getFitWidthImgForTextImg(image, width);
        for (int i = 0; i < imgs.length; i++) {
            ImgStructModel img = imgs[i];
            Log.d(i + " jdoe ", img.toString());
        }

        return ImgStructModel.getPixelBitmap(imgs[0]);
    }

    public static ImgStructModel[] getFitWidthImgForTextImgs(Bitmap bitmap, int width) {
        final Image image = Image.newInstance(bitmap);
        return ImgDither.getFitWidthImgForTextImg(image, width);

    }

    /**
     * The library result goes straight to getPixelBitmap with no null check, unlike
     * getScanFilterImg.
     */
    public static Bitmap getPicMMFilter(Bitmap bitmap, int mode, MmFilter_Para mm) {
        Image image = Image.newInstance(bitmap);
        return ImgStructModel.getPixelBitmap(ImgFilter.getPicMMFilterTest(image, mode, mm));

    }

    /**
     * Builds a 15-character local-time stamp of date, underscore and time to the second, so two
     * calls within the same second give the same name.
     */
    public static String getImageName() {

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormatter.format(new java.util.Date());
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a fixed folder under external storage,
     * naming it by the current millisecond count, and returns a file Uri, or null when opening or
     * writing the stream fails.
     */
    public static Uri saveImageToGallery(Context context, Bitmap bmp) {

        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "lanlavo");
        if (!appDir.exists()) {
            // mkdir creates only this one folder; if it cannot be made, the FileOutputStream below
            // fails and the method returns null.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return Uri.fromFile(file);

    }

    public static Bitmap byteToBitmap(byte[] byteArray) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 防止内存溢出，图片太大的时候可以使用此方法
        options.inSampleSize = 8;
        ByteArrayInputStream bais = null;
        SoftReference<Bitmap> softRef;

        bais = new ByteArrayInputStream(byteArray);
        // The soft reference is only local; get is called right away, and the strong reference
        // returned keeps the bitmap alive. decodeStream yields null for bytes it cannot decode,
        // and that null is returned.
        softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bais, null, options));
        bitmap = softRef.get();

        if (bais != null) {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The pixels are described as CV_BIN to the library, and its result for the given limit is
     * returned unchanged.
     */
    public static int isTextSuitablePrint(Bitmap bitmap, int limit) {
        byte[] buffer = bmpToPixelsBuffer(bitmap);
        Image im = Comm.initImgModel(bitmap.getWidth(), bitmap.getHeight(), ImgType.CV_BIN);

        return ImgUtil.isSuitableForPrint(buffer, im, limit);
    }

    /**
     * 图片二值化
     */
    public static android.graphics.Bitmap convertToBinary(android.graphics.Bitmap bmp, float threshold) {
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        byte[] ditherBytes = ImgDither.text(rgbBuffer, im);

        ByteBuffer buffer = ByteBuffer.wrap(ditherBytes);
        bmp.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return bmp;
    }

    /**
     * Logs the byte length and a full hex dump of the pixels before and after ImgColor.color, then
     * writes the result back into the passed bitmap.
     */
    public static android.graphics.Bitmap convertToColorBmp(android.graphics.Bitmap bmp) {
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Log.e("LanlavoJNI", "rs.length = " + rgbBuffer.length);
        Log.e("LanlavoJNI", "" + bytesToHexString(rgbBuffer));
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        byte[] ditherBytes = ImgColor.color(rgbBuffer, im);
        Log.e("LanlavoJNI", "bytes.length = " + ditherBytes.length);
        Log.e("LanlavoJNI", "bytes = " + bytesToHexString(ditherBytes));
        ByteBuffer buffer = ByteBuffer.wrap(ditherBytes);
        bmp.copyPixelsFromBuffer(buffer);
        buffer.clear();
        return bmp;
    }

    /**
     * Same conversion as convertToColorBmp but returns the library bytes and leaves the bitmap
     * unchanged.
     */
    public static byte[] convertToColorBmpBytes(android.graphics.Bitmap bmp) {
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        return ImgColor.color(rgbBuffer, im);
    }

    public static android.graphics.Bitmap convertToGrayBmp(android.graphics.Bitmap bmp) {
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        byte[] ditherBytes = ImgDither.process(rgbBuffer, im);

        ByteBuffer buffer = ByteBuffer.wrap(ditherBytes);
        bmp.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return bmp;
    }

    /**
     * Same as the one-argument version except that the range table goes to ImgDither.process.
     */
    public static android.graphics.Bitmap convertToGrayBmp(android.graphics.Bitmap bmp, int[][] yUVFigureRanges) {
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        byte[] ditherBytes = ImgDither.process(rgbBuffer, im, yUVFigureRanges);

        ByteBuffer buffer = ByteBuffer.wrap(ditherBytes);
        bmp.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return bmp;
    }

    /**
     * 图像裁切透视纠正
     */
    public static android.graphics.Bitmap crop(android.graphics.Bitmap bmp, int[][] points) {
        // Corrects the region given by points into a new bitmap whose size comes from the returned
        // Image, not from the source.
        Log.e("crop", "bmp width = " + bmp.getWidth() + ", bmp height = " + bmp.getHeight());
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_ARGB);
        Image image = ImgDither.perspective(rgbBuffer, im, points);
        android.graphics.Bitmap mBitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        // Copies exactly width * height * 4 bytes, so imgBytes must hold at least that many or
        // arraycopy throws; for 300 by 200 that is 240000 bytes.
        byte[] bytes = new byte[image.width * image.height * 4];
        System.arraycopy(image.imgBytes, 0, bytes, 0, image.height * image.width * 4);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        mBitmap.copyPixelsFromBuffer(buffer);
        return mBitmap;

    }

    /**
     *
     * @return Bitmap返回处理过的图像
     */
    public static Bitmap crop2(Bitmap bitmap, int[][] points) {
        // Object-based variant of crop: the corner points go with an Image built from the bitmap,
        // and the model returned is turned into a bitmap.
        final Image image = Image.newInstance(bitmap);

        return ImgStructModel.getPixelBitmap(ImgDither.perspective2(image, points));

    }

    public static String oneByteToHexString(byte b) {

        // Masking with 0xFF turns a negative byte into 0 to 255 and a single digit gets a leading
        // zero, so -1 gives ff and 10 gives 0a.
        StringBuilder sb = new StringBuilder("");
        String tmp = Integer.toHexString(0xFF & b);
        if (tmp.length() < 2) {
            sb.append(0);
        }
        sb.append(tmp);
        return sb.toString();
    }

    public static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null rather than an empty string; otherwise the result has two
        // lowercase hex characters per byte.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 耗时操作
     *
     * @param bitmap
     *            原图
     * @return Bitmap 返回处理过的灰度图
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {

        // Weighted greyscale: with red 200, green 100 and blue 50, 60 + 59 + 5.5 gives 124.5,
        // truncated to 124 and placed in all three channels.
        int width = bitmap.getWidth();
        // 获取位图的宽
        int height = bitmap.getHeight();
        // 获取位图的高
        int[] pixels = new int[width * height];
        // 通过位图的大小创建像素点数组

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Alpha is forced to fully opaque, so any transparency in the source is lost.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int rgb = pixels[width * i + j];

                int red = ((rgb & 0x00FF0000) >> 16);
                int green = ((rgb & 0x0000FF00) >> 8);
                int blue = (rgb & 0x000000FF);
                int gray = (int) (((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11));

                pixels[width * i + j] = alpha | (gray << 16) | (gray << 8) | gray;

            }
        }

        // The result is RGB_565, so the 8-bit grey is stored with fewer bits per channel; the
        // source bitmap is not changed.
        Bitmap newbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newbitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return newbitmap;
    }

    /**
     * newWidth is read against a reference of 1080: for a 2160 by 1440 image and newWidth 540,
     * scaledWidth is 540 * 2160 / 1080 = 1080 and height 1440 * 1080 / 2160 = 720. A newWidth of 0
     * returns the source unchanged; otherwise the source is recycled when a different bitmap comes
     * back.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        if (newWidth != 0) {
            final int scaledWidth = (int) (newWidth * width / 1080);
            final int newHeight = (int) (height * scaledWidth / width);
            Bitmap mBitmap = Bitmap.createScaledBitmap(bgimage, scaledWidth, newHeight, true);
            // At the same size the source itself may come back, and it must not be recycled then.
            if (mBitmap != bgimage) {
                bgimage.recycle();
            }
            bgimage = mBitmap;
        }
        return bgimage;
    }

    /**
     * Scales each axis on its own to the requested size, so the aspect ratio may change; 400 by
     * 200 to 200 by 100 gives sx and sy of 0.5. The source is neither changed nor recycled.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        float sx = (float) newWidth / width;
        float sy = (float) newHeight / height;
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * Rotates clockwise by 90 degrees into a new bitmap with width and height swapped, and
     * recycles the input, so callers must not use the bitmap they passed after this returns.
     */
    public static Bitmap rotate90(Bitmap bitmap) {

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        android.graphics.Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        bitmap.recycle(); // 将之前的位图销毁
        // gc is only a request to the runtime; nothing here depends on it running.
        System.gc(); // 回收内存
        return resizedBitmap;
    }

    @Deprecated
    public static Bitmap wordBinary(Bitmap bmp, int offset) {

        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);
        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);
        // Binarizes through ImgUtil.wordTextBinary and writes the result back into the passed
        // bitmap in place.
        byte[] ditherBytes = ImgUtil.wordTextBinary(im, rgbBuffer, offset);

        ByteBuffer buffer = ByteBuffer.wrap(ditherBytes);
        bmp.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return bmp;
    }

    /**
     * Passes radius and offset to ImgUtil.threshold and overwrites the passed bitmap with the
     * result, so it must be mutable.
     */
    public static Bitmap threshold(android.graphics.Bitmap bmp, int radius, int offset) {

        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bmp);

        ByteBuffer buffer = null;

        Image im = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        byte[] ditherBytes = ImgUtil.threshold(im, rgbBuffer, radius, offset);

        buffer = ByteBuffer.wrap(ditherBytes);
        bmp.copyPixelsFromBuffer(buffer);
        buffer.clear();

        return bmp;
    }

    /**
     * Allocates exactly getByteCount bytes and copies the raw pixels in the bitmap's own config,
     * so an ARGB_8888 bitmap of 100 by 50 gives 20000 bytes; the returned array is the buffer's
     * backing array.
     */
    public static byte[] bmpToPixelsBuffer(android.graphics.Bitmap bmp) {

        int w = bmp.getWidth(), h = bmp.getHeight();
        int byteSize = bmp.getByteCount();
        Log.i("track", w + "" + h + "" + bmp.getRowBytes() + "" + byteSize);
        ByteBuffer buffer = ByteBuffer.allocate(byteSize);
        bmp.copyPixelsToBuffer(buffer);
        byte[] rgbBuffer = buffer.array();
        buffer.clear();
        return rgbBuffer;
    }

    public static android.graphics.Bitmap adjustPhotoRotation(android.graphics.Bitmap bitmap, int orientationDegree) {

        Matrix matrix = new Matrix();
        // Rotating about the centre leaves the picture off the output canvas, so the matrix
        // translation is read back and shifted to a chosen target.
        matrix.setRotate(orientationDegree,/* 旋转角度 */
                (float) bitmap.getWidth() / 2,/* 旋转轴心X */
                (float) bitmap.getHeight() / 2);/* 旋转轴心Y */
        float targetX, targetY;
        // For 90 degrees the source origin lands at (height, 0), the top-right corner of the
        // height by width canvas; any other angle places it at (height, width).
        if (orientationDegree == 90) {
            targetX = bitmap.getHeight();/* 旋转轴心在中心 */
            targetY = 0;
        } else {
            targetX = bitmap.getHeight();
            targetY = bitmap.getWidth();
        }
        final float[] values = new float[9];
        matrix.getValues(values);

        final float x1 = values[Matrix.MTRANS_X];
        final float y1 = values[Matrix.MTRANS_Y];

        final Matrix matrix1 = new Matrix();
        // The extra translation is the target minus the current translation, so after postConcat
        // the matrix translation equals exactly (targetX, targetY).
        matrix1.postTranslate(targetX - x1, targetY - y1);/* 旋转后实际图像要平移的距离 */
        matrix.postConcat(matrix1);/* 旋转图像 */

        // The canvas always has width and height swapped, whatever the angle, and the source
        // bitmap is left unchanged.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(canvasBitmap);
        final Paint paint = new Paint();
        canvas.drawBitmap(bitmap, matrix, paint);
        return canvasBitmap;
    }

    /**
     *
     * @param bitmap
     *            要保存的图片
     * @param PNGSavedPath
     *            外部存储目录下的文件名
     */
    public static void saveBitmapToPNGFile(android.graphics.Bitmap bitmap, String PNGSavedPath) {

        // The name is resolved under the external storage directory; write errors are printed and
        // not returned to the caller.
        File file = new File(Environment.getExternalStorageDirectory(), PNGSavedPath);

        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param bitmap
     *            要保存的图片
     * @param file
     *            要保存的文件
     */
    public static void saveBitmapToPNGFile(android.graphics.Bitmap bitmap, File file) {
        // Same as the path variant but writes to the given File; an existing file is truncated by
        // the FileOutputStream.
        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 保存为PNG格式
    public static void saveBitmapByPath(android.graphics.Bitmap bmp, String filename) {
        // The filename is used as given, so a relative name is resolved against the process
        // working directory rather than external storage.
        File file = new File(filename);

        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes an uncompressed 24-bit image: a 14-byte file header and a 40-byte info header, which
     * is the 54 in fileSize, then the pixel rows. A null bitmap writes nothing.
     */
    public static void saveBitmapToBmp(android.graphics.Bitmap bmp, String filename) {
        if (null == bmp) {
            return;
        }

        int w = bmp.getWidth(), h = bmp.getHeight();
        final int pixWidth = 3;
        // Row length is three bytes per pixel plus w % 4 extra bytes; for w = 5 that is 15 + 1 =
        // 16, and fileSize becomes 16 * h + 54.
        int byteWidth = w * pixWidth + (w % 4);
        int fileSize = byteWidth * h + 54;

        try {
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(filename);

            // 写入到文件，根据文件的特殊格式来拼接出需要的字节数组
            writeWord(fout, 0x4D42);
            writeDword(fout, fileSize);
            writeWord(fout, 0);
            writeWord(fout, 0);
            writeDword(fout, 54);
            writeDword(fout, 40);
            writeLong(fout, w);
            writeLong(fout, h);
            writeWord(fout, 1);
            writeWord(fout, 24);
            writeDword(fout, 0);
            writeDword(fout, 0);
            writeLong(fout, 0);
            writeLong(fout, 0);
            writeDword(fout, 0);
            writeDword(fout, 0);

            byte[] bmpData = new byte[fileSize - 54];

            // Rows are stored bottom-up because the height is written as positive: source row i
            // goes to row p = h - 1 - i, so the top row ends up last in the file.
            for (int i = 0, p = h - 1; i < h; i++, p--) {
                for (int j = 0, q = 0; j < w; j++, q += pixWidth) {
                    int color = bmp.getPixel(j, i);
                    int bPos = p * byteWidth + q;
                    // Each pixel is stored blue, green, red, the byte order for 24-bit rows; alpha
                    // is dropped.
                    bmpData[bPos + 0] = (byte) Color.blue(color);
                    bmpData[bPos + 1] = (byte) Color.green(color);
                    bmpData[bPos + 2] = (byte) Color.red(color);
                }
            }
            fout.write(bmpData);

            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the low 16 bits little-endian, low byte first, so 0x4D42 goes out as 0x42 then 0x4D.
     */
    public static void writeWord(FileOutputStream stream, int value) throws IOException {

        stream.write(new byte[]{(byte) value, (byte) (value >> 8)});
    }

    /**
     * Writes the low 32 bits little-endian; higher bits of the long are discarded.
     */
    public static void writeDword(FileOutputStream stream, long value) throws IOException {

        stream.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    /**
     * Byte-for-byte the same as writeDword: four little-endian bytes.
     */
    public static void writeLong(FileOutputStream stream, long value) throws IOException {

        stream.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    /**
     * 获得一个view成为一个bitmap
     */
    public static android.graphics.Bitmap convertViewToBitmap(android.view.View view) {

        // UNSPECIFIED lets the view report its natural size, and the drawing cache returned
        // belongs to the view rather than to the caller.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 获得一个view成为一个bitmap
     *
     * @param maxHeight
     *            最大可视高度
     * @param backgroundColor
     *            绘制背景色
     */
    public static android.graphics.Bitmap convertViewToBitmap(android.view.View view, int maxHeight,
                                                              int backgroundColor) {

        android.graphics.Bitmap bitmap = null;

        if (view == null) {
            return null;
        }
        // Clamps the captured height: a view 800 tall with maxHeight 500 gives 500, one 300 tall
        // gives 300, and a view of height 0 ends up at 20.
        if (view.getHeight() <= maxHeight) {
            maxHeight = view.getHeight();
        }
        if (maxHeight < 1) {
            maxHeight = 20;
        }

        bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), maxHeight,
                android.graphics.Bitmap.Config.RGB_565);

        if (bitmap != null) {
            final Canvas canvas = new Canvas(bitmap);
            final int left = view.getScrollX();
            final int top = view.getScrollY();

            // Shifting by the scroll offset makes the visible part of a scrolled view land at the
            // bitmap's origin, and the background is painted first so any uncovered area has that
            // colour.
            canvas.translate(-left, -top);
            canvas.drawColor(backgroundColor);

            view.draw(canvas);
        }

        return bitmap;
    }

    public static int[] getMeasuredWidget(android.view.View v) {

        // Measures with no constraints and returns the natural size as {width, height}; earlier
        // layout sizes are not consulted.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return new int[]{v.getMeasuredWidth(), v.getMeasuredHeight()};
    }

    public static int[] getImageWH(final String filePath) {

        // {-1, -1} is returned for a null path, a missing file, a directory or any exception while
        // reading.
        int[] imageWH = new int[]{-1, -1};

        if (null == filePath) {
            return imageWH;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return imageWH;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so no pixel memory is allocated and outWidth and
            // outHeight carry the size.
            options.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(filePath);
            android.graphics.BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            imageWH[0] = options.outWidth;
            imageWH[1] = options.outHeight;
        } catch (Exception e) {
            Log.e("Exception.", e.toString());
        }

        return imageWH;
    }

    /**
     * Same as the path variant, but the File must not be null because exists is called on it
     * first.
     */
    public static int[] getImageWH(final File file) {

        int[] imageWH = new int[]{-1, -1};

        if (!file.exists() || file.isDirectory()) {
            return imageWH;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(file.getAbsolutePath());
            options.inInputShareable = false;
            android.graphics.BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            imageWH[0] = options.outWidth;
            imageWH[1] = options.outHeight;
        } catch (Exception e) {
            Log.e("Exception.", e.toString());
        }

        return imageWH;
    }

    /**
     * Thresholds the plain average of the channels at 100: (90, 120, 60) averages 90 and becomes
     * black, while (100, 100, 100) becomes white. Pixels are read and set one at a time, column by
     * column.
     */
    public static Bitmap toBlackWhite(android.graphics.Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        android.graphics.Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bmpOriginal.getPixel(x, y);
                int grey = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                if (grey >= 100) {
                    grey = 255;
                } else {
                    grey = 0;
                }
                bmpGrayScale.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        return bmpGrayScale;
    }

    /**
     * Passes the raw pixels tagged CV_RGB to ImgDither.imgSides2 and returns its int[][] result
     * unchanged.
     */
    public static int[][] imgSides(Bitmap bitmap) {
        byte[] rgbBuffer = ImageUtil.bmpToPixelsBuffer(bitmap);
        Image im = Comm.initImgModel(bitmap.getWidth(), bitmap.getHeight(), ImgType.CV_RGB);
        return ImgDither.imgSides2(rgbBuffer, im);
    }
}
