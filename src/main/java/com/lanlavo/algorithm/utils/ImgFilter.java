/*
 * Java entry points to native filters in the img_proc_core library, which loads once when the
 * class initializes and so before any native call. Calls pass an Image header with a separate
 * pixel array, the header alone, or a Bitmap. They return filtered bytes, a result model or a
 * Bitmap.
 */
package com.lanlavo.algorithm.utils;

import android.graphics.Bitmap;

import com.lanlavo.algorithm.comm.Image;
import com.lanlavo.algorithm.m.ImgStructModel;
import com.lanlavo.algorithm.m.MmFilter_Para;

public class ImgFilter {

    static {
        System.loadLibrary("img_proc_core");
    }

    /**
     * The arguments are reordered for the native call: the header comes first, then the pixel
     * bytes, then the two filter layers.
     */
    public static byte[] filter(byte[] imgData,Image imgModel, int first, int second) {
        return imgFilter(imgModel, imgData, first, second);
    }

    /**
     * A thin pass-through to getPicMMFilter that adds nothing to the call.
     */
    public static ImgStructModel getPicMMFilterTest(Image imgModel, int type, MmFilter_Para para) {
        return getPicMMFilter(imgModel, type, para);
    }


    public static native Bitmap getScanFilterImg2(Bitmap bitmap,int type);
    public static native Bitmap getScanFilterImg3(Bitmap bitmap,int type);
    public static native ImgStructModel setScanImgAdjust(Image imgModel, int brightness, int contrast, int saturation);
    public static native ImgStructModel getScanFilterImg(Image imgModel, int type);
    /**
     * 滤镜处理内容
     *
     * @param inImage 输入
     * @param first   继续一层滤镜
     * @param second  第二层继续滤镜
     * @return
     */
    private static native byte[] imgFilter(Image inImage, byte[] keyImage, int first, int second);

    public static native byte[] getPicKaTong(Image inImage, byte[] keyImage);
    public static native byte[] getPicMMFilter2(Image inImage, byte[] keyImage,int type,MmFilter_Para para);
    public static native ImgStructModel getPicMMFilter(Image inImage,int type,MmFilter_Para para);
    public static native byte[] getPicLineDraft(Image inImage, byte[] keyImage);

}
