/*
 * Runs when a discovery window ends: it stops discovery, records the end time and logs the elapsed
 * time.
 */
package com.lanlavo.sdk.device;

import android.util.Log;

import com.lanlavo.sdk.util.ClassTagUtil;
import com.lanlavo.sdk.util.Logger;

class DiscoveryTimeoutTask implements Runnable {

    final LanlavoBluetoothManager manager;

    DiscoveryTimeoutTask(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.cancelDiscovery();
        this.manager.discoveryEndTime = System.currentTimeMillis();
        // The elapsed time is end minus start; for example, a start of 1000 and an end of 13000
        // log "spent: 12000 ms".
        Logger.info("discovery_timeout -> " + this.manager.discoveryEndTime + ", spent: " + (this.manager.discoveryEndTime - this.manager.discoveryStartTime) + " ms");
        // If a device connected in the meantime, nothing more happens. Otherwise discovery state
        // is reset before the listener receives onDiscoveryTimeout.
        if (this.manager.isConnected()) {
            return;
        }
        Log.i(ClassTagUtil.getTag(LanlavoBluetoothManager.class), "discovery_timeout -> " + this.manager.discoveryStartTime);
        this.manager.resetDiscovery();
        if (this.manager.listener != null) {
            this.manager.listener.onDiscoveryTimeout();
        }
    }
}
