package com.lanlavo.algorithm.comm;

public class Comm {
    /**
     * iChannels is stored in the type field.
     */
    public static Image initImgModel(int iWidth, int iHeight, int iChannels) {
        Image img = new Image();
        img.width = iWidth;
        img.height = iHeight;
        img.type = iChannels;
        return img;
    }
}
