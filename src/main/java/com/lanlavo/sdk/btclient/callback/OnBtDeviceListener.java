/*
 * Adapter for OnBtListener whose overrides all have empty bodies, so a caller overrides only the
 * events it needs. It adds three more empty hooks, for print finish, discovery timeout and
 * connection timeout. LanlavoApi takes it as the listener for search, connect and send calls.
 */
package com.lanlavo.sdk.btclient.callback;

import android.bluetooth.BluetoothDevice;

import com.lanlavo.sdk.btclient.model.LanlavoDevice;

import java.util.List;

/**
 * @desction: Abstract class for bluetooth device related listener
 */

public abstract class OnBtDeviceListener implements OnBtListener {

    @Override
    public void onBtFound(List<LanlavoDevice> devices) {
    }

    @Override
    public void onBtConnFailed(int error, String errMsg) {
    }

    @Override
    public void onBtConnSuccess(BluetoothDevice device, int connId) {
    }

    @Override
    public void onBtDataSendFailed(int error, String errMsg) {
    }

    @Override
    public void onBtDataSendFinish() {
    }

    @Override
    public void onDevStatusChanged(int status) {

    }

    /**
     * Printing finished
     */
    public void onBtPrintFinish() {
    }

    /**
     * Discovery bluetooth device is timeout
     */
    public void onDiscoveryTimeout(){

    }

    /**
     * Bluetooth device connection timeout
     */
    public void onBtConnTimeout(){

    }
}
