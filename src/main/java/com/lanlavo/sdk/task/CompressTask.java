/*
 * Compresses a byte array on a background thread, stores the result in PrintDataCache and hands it
 * to the callback.
 */
package com.lanlavo.sdk.task;

import NorneZo.utils.PrintUtil;

import android.content.Context;
import android.util.Log;

import com.lanlavo.sdk.util.PrintDataCache;

public class CompressTask extends DialogTask {
    private byte[] data = null;

    public CompressTask(Context context, byte[] data, boolean justForPrint) {
        super(context, -1);
        this.data = data;
    }

    protected byte[] doInBackground(Void... params) {
        byte[] bytes = null;
        try {
            bytes = PrintUtil.dataCompress(this.data);
            // The result is cached before it is returned. If compression throws, nothing is cached
            // and null is returned.
            PrintDataCache.put(bytes);
        } catch (Exception e) {
            Log.e(this.tag, "Exception = " + e.toString());
            e.printStackTrace();
        }
        return bytes;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
