package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.comm.Image;

public class ImgColor {

    static {
        // The library loads once, with the class; if it cannot be found, the first use of ImgColor
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("img_proc_core");
    }

    /**
     * @param brightness added to each channel
     * @param contrast   percent more (or less) contrast around the middle grey
     * @param saturation percent more (or less) colour
     * @param key        the ImageUtil.DeColor colours to turn white, 0 for none
     * @param tolerance  how far a pixel's colour must stand out to count as the key
     * @Description 调整亮度、对比度、饱和度，并去除指定颜色
     */
    public static byte[] imgAdjust(byte[] imgBytes, Image imgModel, int brightness, int contrast, int saturation,
                                   int key, int tolerance) {
        // The native call takes the model first and then the bytes, the reverse of this method's
        // order.
        return adjust(imgModel, imgBytes, brightness, contrast, saturation, key, tolerance);
    }

    /**
     * @Description 彩色处理
     */
    public static byte[] color(byte[] imgBytes, Image imgModel) {
        return colorProcess(imgModel, imgBytes);
    }

    private static native byte[] adjust(Image inImage, byte[] keyImage, int brightness, int contrast,
                                        int saturation, int key, int tolerance);

    private static native byte[] colorProcess(Image inImage, byte[] keyImage);
}
