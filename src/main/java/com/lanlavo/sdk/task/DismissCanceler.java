/*
 * Cancels its task, interrupting the worker thread, whenever the dialog it listens to is
 * dismissed.
 */
package com.lanlavo.sdk.task;

import android.content.DialogInterface;

class DismissCanceler implements DialogInterface.OnDismissListener {
    final DialogTask task;

    DismissCanceler(DialogTask task) {
        this.task = task;
    }

    public void onDismiss(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
