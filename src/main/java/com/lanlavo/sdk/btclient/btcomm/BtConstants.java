package com.lanlavo.sdk.btclient.btcomm;

/**
 * Class BtConstants is used to provide default values
 * used in bluetooth communication
 */
@SuppressWarnings("ConstantConditions")
public class BtConstants {
    /**
     * Also used as the density when none has been set; not final.
     */
    public static int defaultDensity = 75; //默认打印浓度

}
