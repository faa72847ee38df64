/*
 * Sends status 0 to the manager's listener through onDevStatusChanged; with no listener, running
 * it does nothing.
 */
package com.lanlavo.sdk.device;

class StatusIdleNotifier implements Runnable {

    final LanlavoBluetoothManager manager;

    StatusIdleNotifier(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.listener != null) {
            this.manager.listener.onDevStatusChanged(0);
        }
    }
}
