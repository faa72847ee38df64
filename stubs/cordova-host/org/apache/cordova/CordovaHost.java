/*
 * Stand-in for the Cordova host app (the program that loads the plugin), run under Robolectric:
 * it registers the host app's package with the manifest meta-data that ClientConfig reads, builds
 * an Activity, creates MmapiPlugin, calls initialize, then execute for each action with input made
 * for it, and prints every callback. Run it with: mvn -q test -Dtest=CordovaHost
 */
package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.seldarex.sitemanager.MmapiPlugin;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CordovaHost {

    public static final String HOST_PACKAGE = "com.seldarex.sitemanager";

    /**
     * Registers an app package whose manifest carries the SDK's meta-data (made values, no real key).
     */
    public static void registerApp(String packageName) {
        Bundle metaData = new Bundle();
        metaData.putString("LANLAVO_AppId", "1001");
        metaData.putString("LANLAVO_AppKey", "made-app-key");
        metaData.putString("LANLAVO_AppSecret", "made-app-secret");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Hands the plugin the host's Activity, as Cordova does.
     */
    public static MmapiPlugin loadPlugin() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MmapiPlugin plugin = new MmapiPlugin();
        // Calls initialize directly. Cordova goes through privateInitialize, which also sets the
        // service name and preferences.
        plugin.initialize(new CordovaInterface() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        }, new CordovaWebView() {
        });
        return plugin;
    }

    /** A small PNG: a black bar on white. */
    public static byte[] madePng() {
        Bitmap bitmap = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 8; x < 56; x++) {
            for (int y = 4; y < 12; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void run(MmapiPlugin plugin, String action, JSONArray args) throws Exception {
        String shown = args.toString();
        System.out.println("> " + action + " " + (shown.length() > 60 ? shown.substring(0, 60) + "...\"]" : shown));
        // Calls execute on the test's thread, which Robolectric runs as the main thread. Cordova
        // calls it from its bridge thread, not the UI thread.
        boolean known = plugin.execute(action, args, new CallbackContext(action));
        shadowOf(Looper.getMainLooper()).idle();
        if (!known) {
            System.out.println(action + " is no action of the plugin");
        }
    }

    @Test
    public void run() throws Exception {
        registerApp(HOST_PACKAGE);
        MmapiPlugin plugin = loadPlugin();
        // The licence server's answer to ClientCheck; the plugin's listener logs it.
        for (int i = 0; i < 1000 && !initAnswered(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("main")) {
            if (item.msg.startsWith("init package")) {
                System.out.println("licence check: " + item.msg);
            }
        }

        File png = File.createTempFile("made", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(madePng());
        }
        run(plugin, "regist", new JSONArray());
        run(plugin, "startScan", new JSONArray());
        run(plugin, "deviceList", new JSONArray());
        run(plugin, "stopScan", new JSONArray());
        run(plugin, "connectDevice", new JSONArray().put("00:11:22:33:44:55"));
        run(plugin, "isConnected", new JSONArray());
        run(plugin, "getConnectedBTDevice", new JSONArray());
        run(plugin, "printImageWithBase64", new JSONArray().put(Base64.encodeToString(madePng(), Base64.DEFAULT)));
        run(plugin, "printImageWithURL", new JSONArray().put(png.toURI().toString()));
        run(plugin, "disconnect", new JSONArray());
        plugin.onDestroy();
        System.out.println("> onDestroy: receivers left " + shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        png.delete();
    }

    private static boolean initAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("main")) {
            if (item.msg.startsWith("init package")) {
                return true;
            }
        }
        return false;
    }
}
