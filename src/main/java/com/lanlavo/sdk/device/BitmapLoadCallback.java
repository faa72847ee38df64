/*
 * Receives a bitmap from a DialogTask and forwards it, together with the print job and mode fixed
 * at construction, to the manager's sendBitmap.
 */
package com.lanlavo.sdk.device;

import android.graphics.Bitmap;

import com.lanlavo.sdk.task.DialogTask;

class BitmapLoadCallback implements DialogTask.ResultCallback {

    final LanlavoBluetoothManager.PrintJob job;

    final int mode;

    final LanlavoBluetoothManager manager;

    BitmapLoadCallback(LanlavoBluetoothManager manager, LanlavoBluetoothManager.PrintJob printJob, int mode) {
        this.manager = manager;
        this.job = printJob;
        this.mode = mode;
    }

    @Override
    public void onResult(Object obj) {
        // The result is cast unchecked, so any result other than a Bitmap throws
        // ClassCastException here.
        this.manager.sendBitmap((Bitmap) obj, this.job, this.mode);
    }
}
