/*
 * Implements every callback of OnBtDeviceListener that the tests watch by adding a short word,
 * with a number where there is one, to a list. Tests then ask whether a word was seen or how many
 * times.
 */
package com.lanlavo.sdk.device;

import android.bluetooth.BluetoothDevice;

import com.lanlavo.sdk.btclient.callback.OnBtDeviceListener;
import com.lanlavo.sdk.btclient.model.LanlavoDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: records the manager's callbacks as short words. */
class Recorder extends OnBtDeviceListener {

    /**
     * Callbacks can come in from reader or worker threads while a test reads the list, and
     * CopyOnWriteArrayList lets those reads iterate without locking.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    boolean has(String event) {
        return events.contains(event);
    }

    /**
     * Counts exact matches, so that repeated events such as two printFinish can be told apart from
     * one.
     */
    int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Override
    public void onBtFound(List<LanlavoDevice> devices) {
        events.add("found:" + devices.size());
    }

    @Override
    public void onBtConnFailed(int error, String errMsg) {
        events.add("connFailed:" + error);
    }

    @Override
    public void onBtConnSuccess(BluetoothDevice device, int connId) {
        // The connection id is recorded, which is why tests expect "connected:1".
        events.add("connected:" + connId);
    }

    @Override
    public void onBtDataSendFailed(int error, String errMsg) {
        events.add("sendFailed:" + error);
    }

    @Override
    public void onBtDataSendFinish() {
        events.add("sendFinish");
    }

    @Override
    public void onDevStatusChanged(int status) {
        events.add("status:" + status);
    }

    @Override
    public void onBtPrintFinish() {
        events.add("printFinish");
    }

    @Override
    public void onDiscoveryTimeout() {
        events.add("discoveryTimeout");
    }

    @Override
    public void onBtConnTimeout() {
        events.add("connTimeout");
    }
}
