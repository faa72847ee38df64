package com.lanlavo.sdk.btclient.callback;

/**
 * <p/>
 * 蓝牙打印机 取状态 回调接口
 */
public interface OnBtStatusChangeListener {
    //Bluetooth and print data, printer status monitoring interface
    void onMobileBtStatusChanged(int nCode, String s);
}
