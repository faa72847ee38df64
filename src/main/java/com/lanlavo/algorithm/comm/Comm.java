/*
 * Builds Image headers that hold a size and a channel count but no pixel data. Also defines
 * integer filter-type codes numbered 0 to 18.
 */
package com.lanlavo.algorithm.comm;

public class Comm {
    public static Image initImgModel(int iWidth, int iHeight, int iChannels) {
        Image img = new Image();
        img.width = iWidth;
        img.height = iHeight;
        // The channel count is stored in the type field. imgBytes and byteCount stay unset, so the
        // caller must fill them before the header is used with pixels.
        img.type = iChannels;
        return img;
    }

    public static class FilterType {
        /**鲜明*/
        public static final int XIANMING = 0;
        /**鲜暖色*/
        public static final int XIANNUANSE = 1;
        /**鲜冷色*/
        public static final int XIANLENGSE = 2;
        /**
         * These codes continue the same sequence with no gaps, and each constant is a distinct
         * value.
         */
        public static final int FANCHASE = 3;
        public static final int FANCHALENGSE = 4;
        public static final int FANCHANUANSE = 5;
        public static final int FILTER1 = 6;
        public static final int FILTER2 = 7;
        public static final int HAIYANG = 8;
        public static final int HUPO = 9;//琥珀
        public static final int SILILANKA = 10;//斯里兰卡
        public static final int TENGWAN = 11;
        public static final int ZIXIA = 12;//紫霞
        public static final int FENNEN = 13;//粉嫩

        /**
         * Codes 14 to 18 form a separate numbered group that follows straight after 13.
         */
        public static final int RENWUFILTER1 = 14;
        public static final int RENWUFILTER2 = 15;
        public static final int RENWUFILTER3 = 16;
        public static final int RENWUFILTER4 = 17;
        public static final int RENWUFILTER5 = 18;
    }
}
