/*
 * Reads from a connected Bluetooth socket on its own thread and turns the bytes into Handler
 * messages. A chunk that begins with the header magic, or equals the ok or ng tag, goes out at
 * once as message 51. Any other chunk is buffered in pending until the packet length reported by
 * PrinterSpecs is reached; each finished packet is cut to the packet size and posted as message
 * 50. Message 54 signals that reading has started. write sends bytes on the same socket, and
 * shutdown ends the loop.
 */
package com.lanlavo.sdk.socket;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanlavo.sdk.btclient.btcomm.BtProtocol;
import com.lanlavo.sdk.btclient.btcomm.ByteUtils;
import com.lanlavo.sdk.btclient.btcomm.PrinterSpecs;
import com.lanlavo.sdk.device.LanlavoBluetoothManager;
import com.lanlavo.sdk.util.ClassTagUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothReadThread extends Thread {
    private static final String TAG = ClassTagUtil.getTag(BluetoothReadThread.class);
    private Handler handler;
    private final InputStream input;
    private final OutputStream output;
    private final BluetoothSocket socket;
    /**
     * Bytes held back by accumulate until a packet is complete; null means nothing is held. Only
     * the read thread touches it.
     */
    private byte[] pending = null;
    private boolean running = true;

    /**
     * If either stream call throws, the streams not yet fetched stay null; a null input makes run
     * post 55 and stop.
     */
    public BluetoothReadThread(BluetoothSocket bluetoothSocket, Handler handler) {
        OutputStream outputStream = null;
        this.socket = bluetoothSocket;
        this.handler = handler;
        InputStream inputStream = null;
        try {
            inputStream = bluetoothSocket.getInputStream();
            outputStream = bluetoothSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.input = inputStream;
        this.output = outputStream;
    }

    // Buffers partial reads until a complete packet is available, then dispatches it.
    private void accumulate(byte[] data) {
        // Chunks of five bytes or fewer are too short to size a packet. If bytes are already held,
        // the chunk is joined to them and sizing is tried again; otherwise the chunk becomes the
        // held bytes.
        if (data.length <= 5) {
            if (this.pending != null) {
                byte[] buffered = this.pending;
                this.pending = null;
                accumulate(ByteUtils.concat(buffered, data));
                return;
            } else {
                this.pending = data;
                return;
            }
        }
        this.pending = ByteUtils.concat(this.pending, data);
        int length = this.pending.length;
        // The expected length is read from the held bytes. If more bytes are expected, nothing
        // happens and pending keeps them until the next read.
        int packetLength = PrinterSpecs.getPacketLength(this.pending, PrinterSpecs.isReadyStatus(this.pending));
        if (packetLength <= length) {
            if (packetLength >= length) {
                // The buffer holds exactly one packet, so it is sent and the buffer is emptied.
                if (packetLength == length) {
                    splitAndSend(this.pending);
                    this.pending = null;
                    return;
                }
                return;
            }
            // The buffer holds more than one packet. For example, with 30 bytes held and a packet
            // length of 20, bytes 0 to 19 are sent and the last 10 are fed back into accumulate.
            byte[][] parts = ByteUtils.split(this.pending, 0, packetLength);
            splitAndSend(parts[0]);
            this.pending = null;
            accumulate(parts[1]);
        }
    }

    private void closeSocket() {
        try {
            this.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * At four bytes or more, only the first four bytes are compared with the header magic. A
     * shorter array must equal the ok tag or the ng tag exactly.
     */
    private boolean isValidPacket(byte[] data) {
        if (data.length >= 4) {
            return Arrays.equals(ByteUtils.copyOfRange(data, 0, 4), BtProtocol.Tags.headerMagic);
        }
        return Arrays.equals(data, BtProtocol.Tags.okTag) || Arrays.equals(data, BtProtocol.Tags.ngTag);
    }

    private void postDataMessage(byte[] data) {
        Bundle bundle = new Bundle();
        Message message = new Message();
        bundle.putByteArray("recv", data);
        message.what = 50;
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    private void postReceive(byte[] data) {
        Bundle bundle = new Bundle();
        Message message = new Message();
        bundle.putByteArray("recv", data);
        message.what = 51;
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * Cuts data to the packet length computed against the manager's packet size. The head is
     * posted here, and a SplitWriteThread passes the remainder back into this method. For example,
     * 250 bytes with a length of 100 post 100 bytes here, then 100 more and finally 50 from two
     * more threads. The thread starts before the head is posted, so a later piece may reach the
     * handler before the head.
     */
    final byte[] splitAndSend(byte[] data) {
        int length = data.length;
        int packetLength = PrinterSpecs.getPacketLength(data, LanlavoBluetoothManager.getInstance().getPacketSize());
        if (length > packetLength) {
            byte[] head = new byte[packetLength];
            System.arraycopy(data, 0, head, 0, packetLength);
            new SplitWriteThread(this, length, head, data).start();
            postDataMessage(head);
            return head;
        }
        postDataMessage(data);
        return data;
    }

    /**
     * interrupt alone does not end a blocked read; closing the socket does, and the loop then ends
     * through IOException or end of stream.
     */
    public void shutdown() {
        this.running = false;
        interrupt();
        closeSocket();
    }

    /**
     * Each call is flushed at once, so the bytes are not held in a stream buffer.
     */
    public void write(byte[] data) {
        try {
            this.output.write(data);
            this.output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Message 52 reports the lost bytes as a send failure with no link.
            this.handler.sendEmptyMessage(52);
        }
    }

    @Override
    public void run() {
        // Without streams the link is gone: message 55 reports it instead of the ready message.
        if (this.input == null) {
            this.handler.sendEmptyMessage(55);
            return;
        }
        // A read returns at most 1024 bytes, so anything longer arrives in several chunks, and
        // accumulate puts those chunks back together.
        byte[] buffer = new byte[1024];
        Message message = new Message();
        // Posted once, before the first read, to tell the handler that the link is ready.
        message.what = 54;
        this.handler.sendMessage(message);
        while (this.running) {
            try {
                if (this.input != null) {
                    // read returns -1 at end of stream, which ends the loop.
                    int count = this.input.read(buffer);
                    if (count < 0) {
                        return;
                    }
                    // Only the count bytes actually read are copied, so stale bytes left in the
                    // buffer from an earlier read are not passed on.
                    byte[] received = ByteUtils.copyOfRange(buffer, 0, count);
                    if (isValidPacket(received)) {
                        postReceive(received);
                    } else {
                        accumulate(received);
                    }
                }
            } catch (IOException e) {
                // A read error ends the thread without sending any handler message.
                e.printStackTrace();
                return;
            }
        }
    }
}
