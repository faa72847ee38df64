/*
 * Logs, then starts Bluetooth discovery on the adapter returned by the manager. Posting this task
 * lets discovery begin later on the handler's thread.
 */
package com.lanlavo.sdk.device;

import com.lanlavo.sdk.util.Logger;

class StartDiscoveryTask implements Runnable {

    final LanlavoBluetoothManager manager;

    StartDiscoveryTask(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.error("START_DISCOVERY");
        this.manager.getAdapter().startDiscovery();
    }
}
