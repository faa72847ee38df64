package com.lanlavo.sdk.btclient.callback;

import android.bluetooth.BluetoothDevice;

import com.lanlavo.sdk.btclient.model.LanlavoDevice;

import java.util.List;

/**
 * @desction: Bluetooth by listening to the callback method
 */

public interface OnBtListener {

    /**
     * devices found
     * @param devices  known nearby devices
     */
    void onBtFound(List<LanlavoDevice> devices);

    /**
     * connection failed
     * @param error  error code
     * @param errMsg errorMsg
     */
    void onBtConnFailed(int error, String errMsg);

    /**
     *connect a device successfully
     * @param device connected bluetooth device
     * @param connId Connection ID
     */
    void onBtConnSuccess(BluetoothDevice device, int connId);

    /**
     * data sending failed
     * @param error  error code
     * @param errMsg errorMsg
     */
    void onBtDataSendFailed(int error, String errMsg);

    /**
     * data sent successfully
     */
    void onBtDataSendFinish();

    /**
     * device status changed
     * @param status  device status
     */
    void onDevStatusChanged(int status);

}
