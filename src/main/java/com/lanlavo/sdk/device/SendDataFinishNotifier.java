/*
 * Tells the manager's listener, if one is set, that sending finished. It reaches the manager
 * through the SendDataCallback that posted it.
 */
package com.lanlavo.sdk.device;

class SendDataFinishNotifier implements Runnable {

    final SendDataCallback callback;

    SendDataFinishNotifier(SendDataCallback sendDataCallback) {
        this.callback = sendDataCallback;
    }

    @Override
    public void run() {
        if (this.callback.manager.listener != null) {
            this.callback.manager.listener.onBtDataSendFinish();
        }
    }
}
