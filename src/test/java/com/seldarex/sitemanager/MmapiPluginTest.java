/*
 * Drives MmapiPlugin through each of its Cordova actions under Robolectric and checks the text
 * each one hands back. JUnit builds a new instance for every test, so the constructor gives each
 * test its own plugin. It installs the host package with the SDK meta-data and then loads a plugin
 * bound to a freshly built Activity. Each action goes through run, which requires execute to
 * accept it and returns the text the Answer callback recorded.
 */
package com.seldarex.sitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.lanlavo.sdk.btclient.model.LanlavoDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaHost;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The plugin's actions with the licence gate shut, as it stays on these machines. */
@RunWith(RobolectricTestRunner.class)
public class MmapiPluginTest {

    private final MmapiPlugin plugin;

    /**
     * The package and its meta-data are installed before the plugin is created and initialised, so
     * they are already in place when initialize runs.
     */
    public MmapiPluginTest() {
        CordovaHost.registerApp(CordovaHost.HOST_PACKAGE);
        plugin = CordovaHost.loadPlugin();
    }

    /**
     * Records the plugin's reply instead of printing it. Only the last call is kept, with an OK:
     * or ERROR: prefix, and answer stays null if neither method runs.
     */
    private static class Answer extends CallbackContext {
        String answer;

        Answer() {
            super("test");
        }

        @Override
        public void success(String message) {
            answer = "OK:" + message;
        }

        @Override
        public void error(String message) {
            answer = "ERROR:" + message;
        }
    }

    /**
     * The answer is read as soon as execute returns. A reply the plugin sends later from another
     * thread would show up here as null.
     */
    private String run(String action, JSONArray args) throws Exception {
        Answer answer = new Answer();
        assertTrue(plugin.execute(action, args, answer));
        return answer.answer;
    }

    @Test
    public void registFailsBehindTheGate() throws Exception {
        assertEquals("ERROR:蓝牙初始化失败！", run("regist", new JSONArray()));
    }

    @Test
    public void scanActionsAnswerWithAnEmptyList() throws Exception {
        assertEquals("OK:正在扫描设备", run("startScan", new JSONArray()));
        assertEquals("OK:[]", run("deviceList", new JSONArray()));
        assertEquals("OK:停止扫描设备", run("stopScan", new JSONArray()));
    }

    @Test
    public void scanFromTheBridgeThreadShowsProgressAndToast() throws Exception {
        // The one-element array lets the lambda store its result. The join before the asserts
        // makes that write visible to this thread.
        final String[] answer = {null};
        Thread bridge = new Thread(() -> {
            try {
                answer[0] = run("startScan", new JSONArray());
            } catch (Exception e) {
                answer[0] = e.toString();
            }
        });
        bridge.start();
        bridge.join();
        // The dialog and toast only show once the main looper has run the work the plugin queued
        // from the bridge thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK:正在扫描设备", answer[0]);
        // The progress window is on screen.
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
        assertEquals("设备扫描中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectDeviceWithoutScannedDevices() throws Exception {
        assertEquals("ERROR:没有可用设备,请先扫描设备", run("connectDevice", new JSONArray().put("00:11:22:33:44:55")));
        // A scan found another printer.
        Field scanned = MmapiPlugin.class.getDeclaredField("LANLAVO_DEVICES_MAP");
        // setAccessible lets the test write the map whatever its declared access.
        scanned.setAccessible(true);
        ((Map<String, LanlavoDevice>) scanned.get(plugin)).put("00:11:22:33:44:66",
                new LanlavoDevice("P1-66", "00:11:22:33:44:66", (short) -50));
        // The same error comes back when the map holds only a different address, so an unmatched
        // address is treated like an empty scan.
        assertEquals("ERROR:没有可用设备,请先扫描设备", run("connectDevice", new JSONArray().put("00:11:22:33:44:55")));
    }

    @Test
    public void connectionQueriesAnswerNotConnected() throws Exception {
        assertEquals("OK:false", run("isConnected", new JSONArray()));
        assertEquals("OK:", run("getConnectedBTDevice", new JSONArray()));
        assertEquals("OK:已断开连接", run("disconnect", new JSONArray()));
    }

    @Test
    public void printActionsAnswerTransferring() throws Exception {
        byte[] png = CordovaHost.madePng();
        assertEquals("OK:正在传输数据", run("printImageWithBase64", new JSONArray().put(Base64.encodeToString(png, Base64.DEFAULT))));
        File file = File.createTempFile("made", ".png");
        Files.write(file.toPath(), png);
        assertEquals("OK:正在传输数据", run("printImageWithURL", new JSONArray().put(file.toURI().toString())));
        // madePng builds a 64x16 bitmap, so a width of 64 shows the file URL was decoded.
        assertEquals(64, MmapiPlugin.urlToBitmap(file.toURI().toString()).getWidth());
        file.delete();
        // Once the file is deleted, the same URL decodes to nothing and the plugin reports empty
        // print content.
        assertEquals("ERROR:打印内容为空", run("printImageWithURL", new JSONArray().put(file.toURI().toString())));
    }

    @Test
    public void unknownActionAndDestroy() throws Exception {
        // An unknown action returns false from execute, and no callback is checked.
        assertFalse(plugin.execute("print", new JSONArray(), new Answer()));
        // Exactly one receiver is registered after initialisation, and onDestroy must unregister
        // it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        plugin.onDestroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
