/*
 * Resets the manager's send state and then increments its sendCounter, in that order.
 */
package com.lanlavo.sdk.device;

class ReconnectTask implements Runnable {

    final LanlavoBluetoothManager manager;

    ReconnectTask(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.resetSendState();
        this.manager.sendCounter++;
    }
}
