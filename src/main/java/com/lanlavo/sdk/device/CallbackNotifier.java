/*
 * When run, calls notifyCallback on the manager's callbackNotifier field; if that field is null,
 * running it does nothing.
 */
package com.lanlavo.sdk.device;

class CallbackNotifier implements Runnable {

    final LanlavoBluetoothManager manager;

    CallbackNotifier(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.callbackNotifier != null) {
            this.manager.callbackNotifier.notifyCallback();
        }
    }
}
