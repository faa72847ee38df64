/*
 * Sends status -5 to the manager's listener through onDevStatusChanged; with no listener, running
 * it does nothing.
 */
package com.lanlavo.sdk.device;

class StatusNotifierMinus5 implements Runnable {

    final LanlavoBluetoothManager manager;

    StatusNotifierMinus5(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.listener != null) {
            this.manager.listener.onDevStatusChanged(-5);
        }
    }
}
