/*
 * Runs on its own thread: copies the part of source that follows head and passes it back to the
 * owner's splitAndSend, which may start one more such thread.
 */
package com.lanlavo.sdk.socket;

class SplitWriteThread extends Thread {

    final byte[] head;

    final byte[] source;

    final int totalLength;

    final BluetoothReadThread owner;

    SplitWriteThread(BluetoothReadThread bluetoothReadThread, int totalLength, byte[] head, byte[] source) {
        this.owner = bluetoothReadThread;
        this.totalLength = totalLength;
        this.head = head;
        this.source = source;
    }

    @Override
    public void run() {
        // For example, a totalLength of 250 and a 100-byte head copy bytes 100 to 249 into a
        // 150-byte rest.
        int restLength = this.totalLength - this.head.length;
        byte[] rest = new byte[restLength];
        System.arraycopy(this.source, this.head.length, rest, 0, restLength);
        this.owner.splitAndSend(rest);
    }
}
