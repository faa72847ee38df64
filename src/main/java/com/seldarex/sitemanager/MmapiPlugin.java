/*
 * A Cordova plugin that maps JavaScript action names onto the Lanlavo Bluetooth SDK so a web page
 * can scan for devices, connect to one and print a bitmap on it. initialize grabs the activity,
 * asks for coarse location on newer Android, builds the shared progress dialog, starts the SDK and
 * registers the Bluetooth status listener. execute then routes each action string to a private
 * handler that answers through the CallbackContext. startScan fills a MAC-keyed device map, and
 * deviceList and connectDevice read that map, so a scan has to come before a connect. Connect and
 * print report only their start to JavaScript, and their later outcome appears as toasts and
 * dialog changes posted to the main-thread handler.
 */
package com.seldarex.sitemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.lanlavo.sdk.btclient.callback.OnBtDeviceListener;
import com.lanlavo.sdk.btclient.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.btclient.callback.OnInitStatusListener;
import com.lanlavo.sdk.btclient.model.LanlavoDevice;
import com.lanlavo.sdk.client.LanlavoApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmapiPlugin extends CordovaPlugin {
    /**
     * activity and mContext both hold the Cordova activity, and application is its Application;
     * all three are set in initialize before any action runs.
     */
    Activity activity;
    Context mContext;
    Application application;
    private static final String LOG_TAG = "MmapiPlugin";//日志TAG
    private static final String ACTION_REGIST = "regist";//初始化远景SDK,注册蓝牙广播接收器
    private static final String ACTION_DEVICELIST = "deviceList";//获取已扫描到的蓝牙设备列表
    private static final String ACTION_STARTSCAN = "startScan";//开启扫描蓝牙设备
    private static final String ACTION_STOPSCAN = "stopScan";//停止代扫描蓝牙设备
    private static final String ACTION_CONNECTDEVICE = "connectDevice";//开启连接
    private static final String ACTION_DISCONNECT = "disconnect";//断开连接
    private static final String ACTION_ISCONNECTED = "isConnected";//返回是否连接中
    private static final String ACTION_PRINTIMAGEWITHURL = "printImageWithURL";//打印图片或二维码（URL ）
    private static final String ACTION_PRINTIMAGEWITHBASE64 = "printImageWithBase64";//打印图片或二维码（base64）
    private static final String ACTION_GETCURRENTBTDEVICE = "getConnectedBTDevice";//获取当前连接的蓝牙设备：mac
    /**
     * Bound to the main looper, so toasts and dialog updates posted from the bridge thread or from
     * SDK callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One spinner dialog is shared by every action; it is created in initialize, and until then it
     * is null.
     */
    private ProgressDialog pd;
    /**
     * Keyed by MAC address, so a device reported again by a later scan replaces its old entry
     * instead of appearing twice; entries are only added, never removed, so devices from earlier
     * scans stay listed.
     */
    private Map<String, LanlavoDevice> LANLAVO_DEVICES_MAP = new HashMap<>();
    private final String MSG_REGIST_SUCCESS="蓝牙初始化成功！";
    private final String MSG_REGIST_FAIL="蓝牙初始化失败！";
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.e("main", "initialize initialize");
        application = cordova.getActivity().getApplication();
        mContext = cordova.getActivity();
        activity = cordova.getActivity();
/**要支持蓝牙配置，必须检查或要求用户启用粗略位置访问。 START**/
        if(Build.VERSION.SDK_INT>=23) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so initialize goes on to start the SDK without
                // waiting for the user's answer.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
/**要支持蓝牙配置，必须检查或要求用户启用粗略位置访问。 END**/
        initProgressDialog(mContext);
        // If SDK init or receiver registration throws, the error is only logged and setListener is
        // skipped, but the plugin still loads and execute still accepts actions.
        try {
            /**远景SDK初始化 START **/
            LanlavoApi.init(application, "com.seldarex.sitemanager", new OnInitStatusListener() {
                @Override
                public void initStatus(boolean b) {
                    Log.i("main", "init package = " + b);
                }
            });
            // Paired with unregisterBT in onDestroy.
            LanlavoApi.registerBT(application);
            /**远景SDK初始化 END **/
            setListener();
        } catch (Exception e1) {
            Log.e("main", "mm_api_in error"+e1.getMessage());
        }

    }

    /**
     * 初始化进度框
     */
    protected void initProgressDialog(Context context) {
        // The dialog uses the activity context and an indeterminate spinner, and touching outside
        // it does not dismiss it, so it normally goes away through progressHide.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the spinner with an empty message.
     */
    protected Dialog progressShow() {
        return progressShow("");
    }

    /**
     * Returns pd at once, before the posted runnable has actually shown it, and returns null only
     * when mContext is null.
     */
    protected Dialog progressShow(final String message) {
        try {
            if (mContext == null) {
                return null;
            }
            // execute runs on Cordova's bridge thread, and a dialog shows only from the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the dialog is already showing, the new message is dropped: a connect
                    // started while the scan spinner is still up keeps the text "设备扫描中".
                    if (pd != null && !pd.isShowing()) {
                        pd.setMessage(message);
                        pd.show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("main", "Exception = " + e.toString());
        }
        return pd;
    }

    /**
     * Dismisses on the caller's thread, not through the handler; the connect and print callbacks
     * call it inside handler.post themselves.
     */
    protected void progressHide() {
        if (pd != null && pd.isShowing() && null != mContext) {
            pd.dismiss();
        }
    }


    /**
     * Removes the Bluetooth receiver registered in initialize, and swallows any SDK exception so
     * the rest of teardown still runs.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            LanlavoApi.unregisterBT(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setListener() {
        // Each change in the phone's Bluetooth state is shown as a toast with the SDK's code and
        // message.
        LanlavoApi.setOnBTStatusChanged(new OnBtStatusChangeListener() {
            @Override
            public void onMobileBtStatusChanged(final int code, final String msg) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "监听蓝牙状态\n"+code+": "+msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("main", "mm_api_in"+action);
        boolean isMatch = false;
        if (ACTION_REGIST.equals(action)) {
            isMatch=regist(args,callbackContext);
        }
        if (ACTION_DEVICELIST.equals(action)) {
            isMatch=deviceList(args,callbackContext);
        }
        if (ACTION_STARTSCAN.equals(action)) {
            isMatch=startScan(args,callbackContext);
        }
        if (ACTION_STOPSCAN.equals(action)) {
            isMatch=stopScan(args,callbackContext);
        }
        if (ACTION_CONNECTDEVICE.equals(action)) {
            isMatch=connectDevice(args,callbackContext);
        }
        if (ACTION_DISCONNECT.equals(action)) {
            isMatch=disconnect(args,callbackContext);
        }
        if (ACTION_PRINTIMAGEWITHURL.equals(action)) {
            isMatch=printImageWithURL(args,callbackContext);
        }
        if (ACTION_PRINTIMAGEWITHBASE64.equals(action)) {
            isMatch=printImageWithBase64(args,callbackContext);
        }

        if (ACTION_ISCONNECTED.equals(action)) {
            isMatch=isConnected(args,callbackContext);
        }

        if (ACTION_GETCURRENTBTDEVICE.equals(action)) {
            isMatch=getCurrentBTDevice(args,callbackContext);
        }
        return isMatch;
    }

    //注册蓝牙广播接收器
    private boolean regist(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Initializes Bluetooth with the activity context, and its boolean result alone decides
        // between success and error; the toast appears only on success.
        boolean b = LanlavoApi.initBT(mContext);
        Log.e(LOG_TAG, "initBT = " + b);
        if (b) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, MSG_REGIST_SUCCESS + "", Toast.LENGTH_SHORT).show();
                }
            });
            callbackContext.success(MSG_REGIST_SUCCESS);
        }else {
            callbackContext.error(MSG_REGIST_FAIL);
        }
        return true;

    }
    //返回设备列表 【JSON】
    private boolean deviceList(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Builds a JSON array of {name, mac} objects in HashMap iteration order, not scan order;
        // an empty map gives "[]". The array is sent as a string, so JavaScript must parse it.
        JSONArray jsonArray = new JSONArray();
        for (LanlavoDevice device : LANLAVO_DEVICES_MAP.values()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", device.getName());
            jsonObject.put("mac", device.getAddress());
            jsonArray.put(jsonObject);
        }
        callbackContext.success(jsonArray.toString());
        // Closes the spinner that startScan opened, so reading the list is where the scan UI ends.
        progressHide();
        return true;
    }
    //开启扫描 成功开始扫描并填充设备列表
    private boolean startScan(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        try {
            progressShow("设备扫描中");
            // Devices come back later through onBtFound, after this method has already answered,
            // so JavaScript has to call deviceList afterwards to see them.
            LanlavoApi.searchBT(new OnBtDeviceListener() {
                @Override
                public void onBtFound(List<LanlavoDevice> deviceList) {
                    Log.e("main", "deviceList = " + deviceList.toString());
                    // An empty batch leaves the map untouched.
                    if (!deviceList.isEmpty()) {
                        for (LanlavoDevice device : deviceList) {
                            // A device reported again under the same address overwrites the
                            // earlier object.
                            LANLAVO_DEVICES_MAP.put(device.getAddress(), device);
                        }
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,"设备扫描中",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
            return true;
        }
        // Sent before any device is found; it only confirms that scanning began.
        callbackContext.success("正在扫描设备");
        return true;
    }
    //停止扫描
    private boolean stopScan(JSONArray args, CallbackContext callbackContext) throws JSONException {
        callbackContext.success("停止扫描设备");
        return true;
    }
    //连接设备 需输入参数：mac值
    private boolean connectDevice(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // The MAC is args[0], and a missing argument throws JSONException. The MAC must be a key
        // that startScan stored, otherwise the caller is told to scan first.
        if (LANLAVO_DEVICES_MAP.isEmpty() || !LANLAVO_DEVICES_MAP.containsKey(args.getString(0))) {
            callbackContext.error("没有可用设备,请先扫描设备");
        } else {
            progressShow("设备连接中。。。");
            String mac = args.getString(0);
            LanlavoDevice device = LANLAVO_DEVICES_MAP.get(mac);
            // The outcome is never sent back through callbackContext, only shown in the toasts and
            // dialog changes below.
            LanlavoApi.connBT(device.getAddress(), 20000, new OnBtDeviceListener() {
                @Override
                public void onBtConnSuccess(BluetoothDevice device, final int code) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressHide();
                            Toast.makeText(mContext, "连接成功，" + device.getAddress()+ "，code = " + code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onBtConnFailed(final int code, final String msg) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressHide();
                            Toast.makeText(mContext, "连接失败\ncode = " + code + ", msg = " + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onBtConnTimeout() {
                    // On timeout the dialog is hidden directly, without posting to the handler,
                    // and the event is only logged, with no toast.
                    progressHide();
                    Log.e("main", "timeout");
                }
            });
            // Success here means only that the connection attempt started.
            callbackContext.success("正在连接设备");
        }
        return true;
    }
    //断开连接
    private boolean disconnect(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Success is reported without checking whether a connection existed.
        LanlavoApi.disconnBT();
        callbackContext.success("已断开连接");
        return true;
    }
    //打印URL图片/二维码
    private boolean printImageWithURL(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The download runs synchronously inside execute, so this action does not return until the
        // whole image is fetched or fails.
        String url = args.getString(0);
        Bitmap bitmap = urlToBitmap(url);
        // A null bitmap comes from an IOException during download or from bytes that BitmapFactory
        // cannot decode; both cases get the same error.
        if (bitmap == null) {
            callbackContext.error("打印内容为空");
            return true;
        }
        progressShow("二维码打印中。。。");
        // The callbacks for send finished, send failed and print finished each hide the spinner
        // and show a toast on the UI thread.
        LanlavoApi.sendImgToBT(mContext, bitmap, new OnBtDeviceListener() {
            @Override
            public void onBtDataSendFinish() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHide();
                        Toast.makeText(mContext, "数据发送完成！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBtDataSendFailed(final int code, final String msg) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHide();
                        Toast.makeText(mContext, "数据发送失败\n" + code + ": " + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBtPrintFinish() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHide();
                        Toast.makeText(mContext, "数据打印完成!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 1);
        // Sent right after the transfer starts; whether sending and printing succeed is shown only
        // through the toasts.
        callbackContext.success("正在传输数据");
        return true;
    }
    //打印Base64图片/二维码
    private boolean printImageWithBase64(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String base64String = args.getString(0);
        // Unlike the URL path, there is no I/O here, but bytes that are not a supported image
        // format still yield null and take the error branch.
        Bitmap bitmap = base64ToBitmap(base64String);
        if (bitmap == null) {
            callbackContext.error("打印内容为空");
            return true;
        }
        progressShow("二维码打印中");
        // Same send flow and callbacks as printImageWithURL, but with the bitmap decoded from
        // base64.
        LanlavoApi.sendImgToBT(mContext, bitmap, new OnBtDeviceListener() {
            @Override
            public void onBtDataSendFinish() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHide();
                        Toast.makeText(mContext, "数据发送完成！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBtDataSendFailed(final int code, final String msg) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHide();
                        Toast.makeText(mContext, "数据发送失败\n" + code + ": " + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBtPrintFinish() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHide();
                        Toast.makeText(mContext, "数据打印完成!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 1);
        callbackContext.success("正在传输数据");
        return true;
    }
    //是否连接中
    private boolean isConnected(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The result is always delivered through success, as the string "true" or "false" rather
        // than a JSON boolean.
        if (LanlavoApi.isConnect()) {
            callbackContext.success("true");
        }else{
            callbackContext.success("false");
        }
        return true;
    }

    private boolean getCurrentBTDevice(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String deviceAddress = LanlavoApi.getCurrentBTDeviceAddress();
        // Passes the SDK's current device address straight through to JavaScript.
        callbackContext.success(deviceAddress);
        return true;
    }


    /**
     * Decodes with Base64.DEFAULT, then hands the raw bytes to BitmapFactory, which returns null
     * if they are not an image it recognizes.
     */
    public static Bitmap base64ToBitmap(String base64String) {
        byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * Buffer size in bytes, used for both the input and the output buffer in urlToBitmap.
     */
    private static final int IO_BUFFER_SIZE = 2048;

    /**
     * Reads the whole response into memory before decoding, so an image is decoded only once every
     * byte has arrived. Any IOException, including a malformed URL, is printed and the method
     * returns null.
     */
    public static Bitmap urlToBitmap(String url) {
        Bitmap bitmap = null;
        BufferedOutputStream out = null;

        try (InputStream in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE)) {
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(in, out);
            // Without this flush, up to 2048 bytes could still sit in the output buffer, so an
            // image smaller than 2048 bytes would reach toByteArray as an empty array and decode
            // to null.
            out.flush();

            final byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Copies one byte at a time until read returns -1 at end of stream. The buffered streams on
     * both sides keep these single-byte calls from hitting the network or reallocating for each
     * byte.
     */
    public static void copy(InputStream in, BufferedOutputStream out) throws IOException {
        int ch;
        while ((ch = in.read()) != -1) {
            out.write(ch);
        }
    }

}
