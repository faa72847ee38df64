/*
 * Turns the outcome of an enqueued HTTP call into at most one listener callback. Only a 200
 * response whose JSON parses with code 1 reaches onSuccess. Other cases go to onFailure: -997 for
 * network errors, -998 for an empty or unparseable body, -999 for a missing body, the HTTP status
 * for non-200 replies, and otherwise the server's code and text. A null listener gets no callback,
 * and the call is cancelled after handling.
 */
package com.lanlavo.sdk.http;

import android.os.Looper;
import android.text.TextUtils;

import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.util.JsonUtils;
import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.network.callback.OnServerDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ResponseCallback implements Callback {

    private final HttpClient client;
    private final OnServerDataListener listener;

    ResponseCallback(HttpClient client, OnServerDataListener listener) {
        super();
        this.client = client;
        this.listener = listener;
    }

    /**
     * 客户端网络错误回调
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log("IOException = " + e.getMessage());
        if (listener != null) {
            String err = e.getMessage();
            // Keeps only the text after the last colon, so a message ending in ": timeout" becomes
            // "Server error: timeout"; with no colon, the whole message is kept.
            err = "Server error: " + err.substring(err.lastIndexOf(":") + 1).trim();
            listener.onFailure(-997, err);
        }
        call.cancel();
    }

    /**
     * 服务器响应回调
     */
    @Override
    public void onResponse(Call call, Response resp) throws IOException {
        // 线程池中的线程可能已经创建过 Looper
        if (Looper.myLooper() == null) {
            // Looper.prepare throws if the thread already has a Looper, hence the check; the
            // Looper lets listener code on this thread create Handlers.
            Looper.prepare();
        }
        ResponseBody body;

        if (resp != null) {

            if (resp.code() == 200) { // 服务器返回正确，进一步解析业务请求

                body = resp.body();
                Logger.log("resp.code = " + resp.code());

                if (body != null) {

                    // The body can be read only once, so the string is kept for both the parse and
                    // the emptiness check.
                    String j = body.string();
                    BaseRespEntity respEntity = JsonUtils.fromJson(j, BaseRespEntity.class);
                    if (TextUtils.isEmpty(j) || respEntity == null) { // 服务器数据异常
                        if (listener != null) {
                            listener.onFailure(-998, "Server error");
                        }
                    } else {

                        Logger.log("printer_response", "code: " + respEntity.code);
                        Logger.log("printer_response", "data: " + respEntity.data);
                        // Any code other than 1, including 0, is reported as a failure with the
                        // server's result text.
                        if (respEntity.code == 1) { // 业务成功

                            if (listener != null) {
                                listener.onSuccess(respEntity); // 回调 onSuccess 方法

                            }

                        } else {

                            if (listener != null) { // 返回失败信息，回调 onFailure 方法
                                listener.onFailure(respEntity.code, respEntity.result);
                            }
                        }

                    }
                } else { // 服务器未返回数据
                    if (listener != null) {
                        listener.onFailure(-999, "Http error");
                    }
                }

            } else { // 服务器返回异常
                if (listener != null) {
                    listener.onFailure(resp.code(), "Http error: " + resp.message());
                }
            }
        }

        call.cancel();

    }
}
