/*
 * Holds the SDK's credentials and authorization state as static fields. init stores the package
 * name and then reads the app id, key and secret from that package's manifest meta-data. The
 * listener overload also posts a ClientCheck request. If it succeeds, the class sets the
 * authorized and ready flags, gives the Bluetooth manager a default of 3 copies and any server
 * list, and then reports true. If it fails, authorized is cleared and false is reported. The
 * two-argument init only loads credentials and never sets authorized, so guarded LanlavoApi calls
 * stay inactive until a check succeeds.
 */
package com.lanlavo.sdk.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.m.CheckRequest;
import com.lanlavo.sdk.device.LanlavoBluetoothManager;
import com.lanlavo.sdk.btclient.callback.OnInitStatusListener;
import com.lanlavo.sdk.network.callback.OnServerDataListener;
import com.lanlavo.sdk.http.HttpClient;
import com.lanlavo.sdk.util.ClassTagUtil;

import java.util.List;

@SuppressWarnings("WeakerAccess, unused")
public class ClientConfig {

    static final String logTag = ClassTagUtil.getTag(ClientConfig.class);

    /**
     * Stays 0 until loadAppId parses the meta-data value.
     */
    private static long appId = 0L;

    private static String appKey = "", appSecret = "", packageName = "";
    /**
     * Both start false and only requestClientCheck changes them; a failure clears authorized but
     * leaves ready as it was.
     */
    private static boolean authorized, ready;

    static void init(Context context, String pkgName) {
        packageName = pkgName;
        // The package name must be stored first, because readMetaData looks up that package's
        // ApplicationInfo.
        readAppId(context);
        readAppKey(context);
        readAppSecret(context);
    }

    /**
     * Authorization is set only when the asynchronous server check answers; until then every
     * guarded LanlavoApi call does nothing.
     */
    static void init(Context context, String pkgName, final OnInitStatusListener listener) {

        init(context, pkgName);
        requestClientCheck(listener);
    }

    private static void requestClientCheck(final OnInitStatusListener listener) {

        HttpClient.getInstance().postRequest("ClientCheck", new CheckRequest(), new OnServerDataListener<List<String>>() {
            @Override
            public void onFailure(int reason, String message) {
                Log.e(logTag, message + ", code: " + reason);
                setAuthorized(false);
                if (listener != null) {
                    listener.initStatus(false);
                }
            }

            @Override
            public void onSuccess(BaseRespEntity<List<String>> data) {
                Log.i(logTag, "Server Success");
                setAuthorized(true);
                setReady(true);
                // The default copy count reaches the Bluetooth manager only after a successful
                // check.
                setCopies(3);
                // A null payload keeps whatever server list the manager already had.
                if (data.data != null) {
                    setServerList(data.data);
                }
                if (listener != null) {
                    listener.initStatus(true);
                }

            }
        });
    }

    private static void readAppId(Context context) {
        loadAppId(context);
    }

    private static long loadAppId(Context context) {
        String appId = readMetaData(context, "LANLAVO_AppId");
        // The value must parse as a decimal long; for example, meta-data 12345 gives appId 12345.
        // A missing tag gives the text "null", and a missing package gives null; both make
        // Long.valueOf throw NumberFormatException, so init stops before the key and secret are
        // read.
        setAppId(Long.valueOf(appId));
        return ClientConfig.appId;
    }

    private static void readAppKey(Context context) {
        loadAppKey(context);
    }

    private static String loadAppKey(Context context) {
        String appKey = readMetaData(context, "LANLAVO_AppKey");
        setAppKey(appKey);
        return ClientConfig.appKey;
    }

    private static void readAppSecret(Context context) {
        loadAppSecret(context);
    }

    private static String loadAppSecret(Context context) {
        String appSecret = readMetaData(context, "LANLAVO_AppSecret");
        setAppSecret(appSecret);
        return ClientConfig.appSecret;
    }

    private static String readMetaData(Context context, String key) {

        String value = null;
        try {
            // The lookup uses the stored packageName, not the context's own package, so init must
            // be given a package whose manifest carries the LANLAVO tags.
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // For an absent key, get returns null, and String.valueOf turns that into the
            // four-letter text "null" rather than a null reference.
            value = String.valueOf(appInfo.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Do you have correct <meta> tag in AndroidManifest?");
            e.printStackTrace();
        }
        // This is null only when the package was not found.
        return value;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static boolean isReady() {
        return ready;
    }

    static boolean isAuthorized() {
        return authorized;
    }

    private static void setReady(boolean b) {
        ready = b;
    }

    private static void setAuthorized(boolean b) {
        authorized = b;
    }

    public static String getAppKey() {
        return appKey;
    }

    private static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    private static void setAppSecret(String secret) {
        appSecret = secret;
    }

    public static long getAppId() {
        return appId;
    }

    private static void setAppId(long id) {
        appId = id;
    }

    private static void setCopies(int defaultCopies) {
        LanlavoBluetoothManager.getInstance().setCopies(defaultCopies);
    }

    private static void setServerList(List<String> list) {
        LanlavoBluetoothManager.getInstance().setServerList(list);
    }
}
