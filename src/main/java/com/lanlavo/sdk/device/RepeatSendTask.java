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
        int i = 0;
        while (true) {
            int index = i;
            if (index < this.count) {
                this.manager.writeBytes(this.data);
                i = index + 1;
            } else {
                this.manager.resetSendState();
                return;
            }
        }
    }
}
