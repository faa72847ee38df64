/*
 * Takes the byte result of a DialogTask, encodes it with the manager's encodeData and sends it. It
 * then posts a finish notice to the manager's handler.
 */
package com.lanlavo.sdk.device;

import com.lanlavo.sdk.task.DialogTask;

class SendDataCallback implements DialogTask.ResultCallback {

    final byte[] data;

    final LanlavoBluetoothManager manager;

    final int mode;

    SendDataCallback(LanlavoBluetoothManager manager, byte[] data, int mode) {
        this.manager = manager;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public void onResult(Object obj) {
        // The length argument is the length of the array given at construction, not the length of
        // the result; 100 is passed as a fixed argument.
        this.manager.sendBytes(this.manager.encodeData((byte[]) obj, this.data.length, 100, this.mode));
        // The notice runs later on the handler's thread, after sendBytes has returned.
        this.manager.handler.post(new SendDataFinishNotifier(this));
    }
}
