/*
 * Bound to the upload thread's looper, so writes happen off the caller's thread.
 */
package com.lanlavo.sdk.upload;

/**
 * Forwards uploaded bytes (message 2) to the manager's listener on the upload thread
 */
class UploadHandler extends android.os.Handler {

    final UploadManager manager;

    UploadHandler(UploadManager manager, android.os.Looper looper){
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Messages with any other what value are ignored.
            case 2:
                byte[] data = msg.getData().getByteArray("byte");
                // The listener is read when the message is handled, not when it is queued, so an
                // upload that swaps the listener redirects bytes still in the queue. With no
                // listener, the bytes are dropped.
                if (manager.listener != null) {

                    manager.listener.write(data);


                }
        }
    }
}
