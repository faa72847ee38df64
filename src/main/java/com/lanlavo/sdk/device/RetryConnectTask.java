/*
 * Same work as ReconnectTask: resets the manager's send state, then increments sendCounter.
 */
package com.lanlavo.sdk.device;

class RetryConnectTask implements Runnable {

    final LanlavoBluetoothManager manager;

    RetryConnectTask(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.resetSendState();
        this.manager.sendCounter++;
    }
}
