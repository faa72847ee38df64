/*
 * Writes the same byte array through the manager count times in a row and then resets the send
 * state.
 */
package com.lanlavo.sdk.device;

class RepeatSendTask implements Runnable {

    final byte[] data;

    final int count;

    final LanlavoBluetoothManager manager;

    RepeatSendTask(LanlavoBluetoothManager manager, int count, byte[] data) {
        this.manager = manager;
        this.count = count;
        this.data = data;
    }

    @Override
    public void run() {
        // A count of zero or less writes nothing, but the send state is still reset afterwards.
        for (int i = 0; i < this.count; i++) {
            this.manager.writeBytes(this.data);
        }
        this.manager.resetSendState();
    }
}
