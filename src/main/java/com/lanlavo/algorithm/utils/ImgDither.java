package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.comm.Image;
import com.lanlavo.algorithm.m.ImgStructModel;

public class ImgDither {

    static {
        // Each of the three classes loads the same native library, and loading an already loaded
        // library is harmless, so any of them can be used first.
        System.loadLibrary("img_proc_core");
    }

    /**
     * @param imgBytes
     * @param imgModel 图片模型
     * @return 四角
     * @Description 返回图片四个不同方向的点
     */
    public static int[][] imgSides(byte[] imgBytes, Image imgModel) {
        return imgSuctionSides(imgModel, imgBytes);
    }

    /**
     * @param imgBytes
     * @param imgModel 图片模型
     * @return 四角
     * @Description 返回图片四个不同方向的点
     */
    public static int[][] imgSides2(byte[] imgBytes, Image imgModel) {
        // Sets the bytes on the model because the native call reads them from the Image rather
        // than from a separate argument.
        imgModel.imgBytes = imgBytes;
        return imgSuctionSides2(imgModel);
    }

    /**
     * @param imgModel  图片模型
     * @param imgSides  四角
     * @return
     * @Description 处理图片四角，并根据数据填充图片
     */
    public static byte[] process(byte[] imgBytes, Image imgModel, int[][] imgSides) {
        // A null imgSides is passed through with a point count of 0.
        return imgProc(imgModel, imgBytes, imgSides, imgSides != null ? imgSides.length : 0);
    }

    /**
     * @param imgModel 图片模型
     * @return
     * @Description 处理图片四角，并根据数据填充图片
     */
    @Deprecated
    public static byte[] process(byte[] imgBytes, Image imgModel) {
        return imgProcess(imgModel, imgBytes);

    }

    /**
     * @param imgModel 图片模型
     * @return
     * @Description 获取进行某一个角度填充之后的图片，对于输入的图片，直接进行一个指定角度的处理
     */
    public static Image perspective(byte[] imgBytes, Image imgModel, int[][] imgSides) {
        return imgPerspective(imgModel, imgBytes, imgSides);
    }

    /**
     * Unlike perspective, the pixels are taken from imgModel.imgBytes.
     */
    public static ImgStructModel perspective2(Image imgModel, int[][] imgSides) {
        return imgPerspective2(imgModel, imgSides);
    }

    /**
     * May return several models for one input image.
     */
    public static ImgStructModel[] getFitHeightImgForTextImg(Image imgModel, int height) {
        return GetFitHeightImgForTextImg(imgModel, height);
    }

    public static ImgStructModel[] getFitWidthImgForTextImg(Image imgModel, int width) {
        return GetFitWidthImgForTextImg(imgModel, width);
    }

    /**
     * @param imgModel 图片模型
     * @return
     * @Description 获取进行文本处理之后的图片
     */
    public static byte[] text(byte[] imgBytes, Image imgModel) {
        return textBinary(imgModel, imgBytes);
    }

    /**
     * 返回对应的角点信息
     *
     * @param inImage  输入图像
     * @return
     */
    @Deprecated
    private static native int[][] imgSuctionSides(Image inImage, byte[] keyImage);

    private static native int[][] imgSuctionSides2(Image inImage);

    /**
     * 处理角点信息
     *
     * @param inImage    输入图像
     * @param perspParam 角点数组
     * @return
     */
    @Deprecated
    private static native Image imgPerspective(Image inImage, byte[] keyImage, int[][] perspParam);
    private static native ImgStructModel imgPerspective2(Image inImage, int[][] perspParam);
    /**
     * 视觉校正
     *
     * @param inImage    输入图像
     * @param perspParam 角点数组
     * @param points     数组数目
     * @return
     */
    private static native byte[] imgProc(Image inImage, byte[] keyImage, int[][] perspParam, int points);

    private static native byte[] imgProcess(Image inImage, byte[] keyImage);

    private static native ImgStructModel[] GetFitHeightImgForTextImg(Image inImage, int fitHeight);
    private static native ImgStructModel[] GetFitWidthImgForTextImg(Image inImage, int fitWidth);

    /**
     * 文本二值化
     *
     * @param inImage  输入图像
     * @return
     */
    private static native byte[] textBinary(Image inImage, byte[] keyImage);

}
