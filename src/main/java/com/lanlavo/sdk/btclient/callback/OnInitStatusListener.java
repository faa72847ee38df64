package com.lanlavo.sdk.btclient.callback;

/**
 * @desction:SDK callback class in SDK initialization
 */

public interface OnInitStatusListener {

    /**
     * initStatus
     * @param isSuccess whether success SDK initialization
     */
    void initStatus(boolean isSuccess);

}
