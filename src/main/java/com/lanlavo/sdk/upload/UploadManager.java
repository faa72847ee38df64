/*
 * Lazily created singleton that moves byte writes onto its own HandlerThread. The constructor
 * starts that thread and binds an UploadHandler to its looper. Each upload call records the target
 * read thread and then queues the bytes as a message, so writes run one at a time in call order on
 * that thread.
 */
package com.lanlavo.sdk.upload;

import com.lanlavo.sdk.socket.BluetoothReadThread;
import com.lanlavo.sdk.util.ClassTagUtil;

/**
 * Class UploadManager desc: 上传管理类 uploadThread 是用来给uploadHandler提供Looper;
 */
public class UploadManager {

    private final static String logTag = ClassTagUtil.getTag(UploadManager.class);
    private static volatile UploadManager instance = null;
    /**
     * Shared with UploadHandler; it holds the target of the most recent upload call.
     */
    BluetoothReadThread listener;
    private android.os.Handler mainHandler;
    private android.os.HandlerThread uploadThread;
    private android.os.Handler uploadHandler;

    private UploadManager() {
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        uploadThread = new android.os.HandlerThread("uploadToOss");
        uploadThread.start();
        // getLooper waits until the started thread has prepared its looper, so start must come
        // first.
        android.os.Looper looper = uploadThread.getLooper();
        uploadHandler = new UploadHandler(this, looper);
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile instance makes concurrent first callers build
            // only one manager and one upload thread.
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public void upload(BluetoothReadThread bluetoothReadThread, byte[] bytes) {
        // The listener is set before the message is sent, so the handler sees a target for these
        // bytes.
        this.listener = bluetoothReadThread;
        android.os.Message msg = android.os.Message.obtain();
        android.os.Bundle data = new android.os.Bundle();
        data.putByteArray("byte", bytes);
        msg.setData(data);
        msg.what = 2;
        uploadHandler.sendMessage(msg);
    }
}
