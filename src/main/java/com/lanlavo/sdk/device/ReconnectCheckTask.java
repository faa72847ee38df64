/*
 * Posted 2000 ms after a reconnect is prepared; it restarts the protocol only if the manager is
 * neither connected nor connecting at that moment.
 */
package com.lanlavo.sdk.device;

class ReconnectCheckTask implements Runnable {

    final ReconnectScheduler scheduler;

    ReconnectCheckTask(ReconnectScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        if (!this.scheduler.manager.isConnected() && !this.scheduler.manager.isConnecting()) {
            this.scheduler.manager.startBtProtocol();
        }
    }
}
