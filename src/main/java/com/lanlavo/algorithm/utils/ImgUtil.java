package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.comm.Image;

public class ImgUtil {

    /**
     * Flag values are powers of two so they can be combined with OR.
     */
    public static final int THRESH_BINARY = 1;
    public static final int THRESH_BINARY_INV = 2;
    /** Flag value for "Otsu's" automatic thresholding method. */
    public static final int THRESH_OTSU = 4;

    static {
        System.loadLibrary("img_proc_core");
    }

    /**
     * 阈值方法
     *
     * @param dstType
     * @param thresh
     */
    public static byte[] threshold(Image imgModel, byte[] winBitmap, int dstType, int thresh) {
        // The max value is fixed at 255. Note that thresh is sent to the native parameter named
        // type.
        return threshold(imgModel, winBitmap, dstType, 255, thresh);
    }


    /**
     * 阈值
     *
     * @param maxValue // 图像最大彩色信息
     * @param type     // 图像彩色type
     */
    private static native byte[] threshold(Image inImage, byte[] byteImage, int dstType, int maxValue,
                                            int type);

    /**
     * 单词类型判断图片类型
     *
     * @param imgModel  图片模型
     * @param winBitmap 二值化的位图byte数组
     * @return  int 类型
     */
    public static int isSuitableForPrint(byte[] winBitmap, Image imgModel, int format) {
        // Formats 85 and 81 and any unlisted format use type 0 with width 384. 82 uses type 1 with
        // width 576, and 68 uses type 1 with width 1248.
        int wordVaultType = 0;
        int max = 384;
        switch (format) {
            case 85:
            case 81:
                wordVaultType = 0;
                max = 384;
                break;
            case 82:
                wordVaultType = 1;
                max = 576;
                break;
            case 68:
                wordVaultType = 1;
                max = 1248;
                break;
        }

        return textSuitablePrint(imgModel, winBitmap, wordVaultType, max);
    }

    /**
     * 单词、文本分类
     *
     * @param wordVaultType 判断是否是文本或者文本
     *                      0 判断是否是单词
     *                      1 判断是否是文本
     * @param width
     * @return 返回图片的问题类型int
     */
     private static native int textSuitablePrint(Image inImage, byte[] winBitmap, int wordVaultType, int width);

    /**
     * 单词、文本分类
     *
     * @param imgModel  图片模型
     * @param winBitmap 二值化的位图数据
     * @param format    图片的类型
     * @return byte数组
     */
    public static byte[] wordTextBinary(Image imgModel, byte[] winBitmap, int format) {
        // Formats 85, 81 and any unknown value map to type 0, 82 maps to 1 and 68 maps to 2. Keep
        // this in sync with isSuitableForPrint.
        int type = 0;
        switch (format) {
            case 85:
            case 81:
                type = 0;
                break;
            case 82:
                type = 1;
                break;
            case 68:
                type = 2;
                break;
        }

        return wordBinary(imgModel, winBitmap, type);
    }

    /**
     * 单词、文本二值化
     *
     * @param format 图片的类别；0 默认方式
     *               1 word类型的图片
     *               2 文本类型的图片
     * @return
     */
    private static native byte[] wordBinary(Image inImage, byte[] byteImage, int format);

}
