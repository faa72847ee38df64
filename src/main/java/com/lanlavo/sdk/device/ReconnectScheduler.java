/*
 * Prepares a reconnect on the manager, then uses the manager's handler to schedule a
 * ReconnectCheckTask to run 2000 ms later.
 */
package com.lanlavo.sdk.device;

class ReconnectScheduler implements Runnable {

    final LanlavoBluetoothManager manager;

    ReconnectScheduler(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.prepareReconnect();
        this.manager.handler.postDelayed(new ReconnectCheckTask(this), 2000L);
    }
}
