/*
 * Tells the manager's listener, if one is set, that sending finished; with no listener, running it
 * does nothing.
 */
package com.lanlavo.sdk.device;

class SendFinishNotifier implements Runnable {

    final LanlavoBluetoothManager manager;

    SendFinishNotifier(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.listener != null) {
            this.manager.listener.onBtDataSendFinish();
        }
    }
}
