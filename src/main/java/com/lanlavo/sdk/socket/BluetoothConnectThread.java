package com.lanlavo.sdk.socket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanlavo.sdk.util.ClassTagUtil;
import com.lanlavo.sdk.util.Logger;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to the device, passes it to the handler as message 53, and on failure
 * sends 55 and retries with a new thread, until cancel.
 */
public class BluetoothConnectThread extends Thread {
    private static final String TAG = ClassTagUtil.getTag(BluetoothConnectThread.class);
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private Handler handler;
    private BluetoothSocket socket = null;
    private volatile boolean running = true;
    private volatile BluetoothConnectThread retry;
    private volatile Looper looper;
    // Serial Port Profile service UUID
    private final String uuid = "00001101-0000-1000-8000-00805F9B34FB";

    public BluetoothConnectThread(BluetoothDevice bluetoothDevice, BluetoothAdapter bluetoothAdapter, Handler handler) {
        this.device = bluetoothDevice;
        this.handler = handler;
        this.adapter = bluetoothAdapter;
    }

    private void initSocket(BluetoothDevice bluetoothDevice) {
        Log.i(TAG, "initSocket");
        try {
            // On an IOException the socket stays null, so run skips connecting; 55 reports it.
            this.socket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(this.uuid));
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            this.handler.sendEmptyMessage(55);
        }
    }

    public void cancel() {
        // Clearing the flag stops only a run that has not started and any further retry; interrupt
        // does not stop a blocking socket.connect(). Quitting the looper ends a connected thread.
        this.running = false;
        interrupt();
        if (this.looper != null) {
            this.looper.quit();
        }
        if (this.retry != null) {
            this.retry.cancel();
        }
    }

    public void reconnect() {
        if (this.device == null || this.adapter == null || this.handler == null) {
            return;
        }
        // The retry runs on a fresh thread, because a Thread cannot be started twice; every
        // failure starts one more attempt until cancel, which reaches the retry through this field.
        this.retry = new BluetoothConnectThread(this.device, this.adapter, this.handler);
        if (this.running) {
            this.retry.start();
        }
    }

    @Override
    public void run() {
        // Discovery is cancelled before connecting, since an active scan slows down or breaks
        // RFCOMM connects.
        this.adapter.cancelDiscovery();
        if (this.running) {
            try {
                try {
                    initSocket(this.device);
                    if (this.socket != null) {
                        this.socket.connect();
                        // The Looper keeps this thread alive after connecting; loop() does not
                        // return until cancel quits the looper, so the log after it runs only then.
                        Looper.prepare();
                        this.looper = Looper.myLooper();
                        Message message = new Message();
                        message.what = 53;
                        Logger.error("w --> BT_CONNECTING");
                        message.obj = this.socket;
                        this.handler.sendMessage(message);
                        Looper.loop();
                        Logger.error("m --> BT_CONNECTING");
                    }
                } catch (Exception exc) {
                    Log.e(TAG, "Exception1 = " + exc.toString());
                    this.handler.sendEmptyMessage(55);
                    Logger.error("BT_DISCONNECT");
                    try {
                        // Exceptions thrown by connect leave a non-null socket to close here; an
                        // exception raised when the socket is null is not handled.
                        this.socket.close();
                        this.socket = null;
                    } catch (IOException e) {
                        Log.e(TAG, "Exception2 = " + e.toString());
                        e.printStackTrace();
                    }
                    reconnect();
                }
            } finally {
                Logger.error("finally");
            }
        }
    }
}
