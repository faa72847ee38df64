/*
 * Sends SDK API calls as asynchronous form POSTs. getInstance hands out one shared HttpClient but
 * builds a fresh OkHttpClient into the static field on every call, so postRequest uses whichever
 * client the latest getInstance created. postRequest encodes the params and posts the encoded text
 * as the parameter field, with a sign header. It then logs the request and hands the outcome to a
 * ResponseCallback bound to the listener.
 */
package com.lanlavo.sdk.http;

import com.lanlavo.sdk.util.ClassTagUtil;
import com.lanlavo.sdk.util.JsonUtils;
import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.network.callback.OnServerDataListener;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Http client class to supply http request service and data.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HttpClient {
    private static final String LOG_TAG = ClassTagUtil.getTag(HttpClient.class);
    private static HttpClient instance;
    private static OkHttpClient httpClient = null;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private HttpClient() {
        super();
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        // This runs outside the null check, so repeat calls also replace the client; the field is
        // always set before an instance is returned.
        httpClient = new OkHttpClient();
        return instance;
    }

    /**
     * post服务
     *
     * @param method     请求方法
     * @param params     参数
     */
    public void postRequest(String method, Object params, OnServerDataListener onServerDataListener) {
        // Element 0 of the encoded result is sent as the form body, and element 1 as the sign
        // header.
        String[] parameterSign = JsonUtils.encode(params);
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        FormBody formBody = formBodyBuilder
                .add("parameter", parameterSign[0])
                .build();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("sign", parameterSign[1])
                .url("https://open.printer-sdk.example/api/v1/".concat(method))
                .post(formBody)
                .build();

        //打印log
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            Logger.log("printer_header" + i, headers.name(i) + ": " + headers.value(i));
        }
        Logger.log("printer_request", "host: " + "https://open.printer-sdk.example/api/v1/");
        Logger.log("printer_request", "method: " + method);
        Logger.log("printer_request", "params: " + parameterSign[0]);

        // enqueue returns at once; the listener is invoked later from OkHttp's background thread.
        Call call = httpClient.newCall(request);
        ResponseCallback responseCallback = new ResponseCallback(this, onServerDataListener);
        call.enqueue(responseCallback);
    }
}
