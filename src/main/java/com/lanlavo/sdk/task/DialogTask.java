/*
 * Base AsyncTask for the SDK's background jobs. Subclasses do their work in doInBackground, and
 * onPostExecute passes the result to an optional ResultCallback on the UI thread. An optional
 * progress dialog is touched only while the context is an Activity that is not finishing, and
 * dismissing that dialog cancels the task.
 */
package com.lanlavo.sdk.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanlavo.sdk.util.ClassTagUtil;

public abstract class DialogTask extends AsyncTask<Void, Void, Object> {
    protected String tag;
    ResultCallback callback;
    Context context;
    private Dialog dialog;

    public interface ResultCallback {
        void onResult(Object obj);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * A delay of -1 means no progress dialog. The tag comes from the runtime subclass, so log
     * lines name the concrete task.
     */
    DialogTask(Context context, long delayMillis) {
        this(delayMillis != -1);
        this.context = context;
        this.tag = ClassTagUtil.getTag(getClass());
        if (this.dialog != null) {
            this.dialog.setOnDismissListener(new DismissCanceler(this));
        }
    }

    DialogTask(boolean showProgress) {
        if (!showProgress) {
            this.context = null;
            this.dialog = null;
        }
    }

    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task never
        // reaches the callback.
        if (this.context != null && (this.context instanceof Activity) && !((Activity) this.context).isFinishing() && this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    protected void onPostExecute(Object obj) {
        if (this.context != null && (this.context instanceof Activity) && !((Activity) this.context).isFinishing() && this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        // The callback is read only when the task finishes, so setCallback must run before then;
        // with no callback set, the result is dropped.
        if (this.callback != null) {
            this.callback.onResult(obj);
        }
    }

    protected void onPreExecute() {
        if (this.context != null && (this.context instanceof Activity) && !((Activity) this.context).isFinishing() && this.dialog != null && this.dialog.isShowing()) {
            this.dialog.show();
        }
        super.onPreExecute();
    }
}
