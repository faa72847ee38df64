/*
 * Static front end over the LanlavoBluetoothManager singleton. Most methods first call
 * checkClient, which reads ClientConfig's authorized flag; until a server check succeeds, they do
 * nothing or return false, with no callback. A working sequence is init with a listener,
 * registerBT, initBT, searchBT, connBT with an address from the found list, the image or text send
 * calls, disconnBT and unregisterBT. Receiver registration, current-device queries, isConnect and
 * setAutoConnect skip the check. Search and connect calls install their listener through
 * setDeviceListener, and the send calls pass theirs straight to the manager.
 */
package com.lanlavo.sdk.client;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanlavo.sdk.device.LanlavoBluetoothManager;
import com.lanlavo.sdk.btclient.callback.OnBtDeviceListener;
import com.lanlavo.sdk.btclient.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.btclient.callback.OnInitStatusListener;
import com.lanlavo.sdk.btclient.model.LanlavoDevice;
import com.lanlavo.sdk.util.ClassTagUtil;
import com.lanlavo.sdk.util.Logger;

import java.util.List;

@SuppressWarnings("WeakerAccess, unused")
public class LanlavoApi {


    private static final String TAG = ClassTagUtil.getTag(LanlavoApi.class);

    /**
     * Only a successful ClientCheck makes this true, so every guarded method below depends on the
     * listener overload of init.
     */
    private static boolean checkClient() {
        return isActivated();
    }

    /**
     * The index must lie within the found list; otherwise devices.get throws
     * IndexOutOfBoundsException. A null list does nothing.
     */
    private static void connBT(int index) {
        if (checkClient()) {
            List<LanlavoDevice> devices = LanlavoBluetoothManager.getInstance().getDevices();
            if (devices != null) {
                LanlavoBluetoothManager.getInstance().connect(devices.get(index).getBtDevice());
            }
        }
    }

    public static void init(Context context, String packageName) {
        ClientConfig.init(context, packageName);
    }

    public static void init(Context context, String packageName, OnInitStatusListener listener) {
        ClientConfig.init(context, packageName, listener);
    }


    /**
     * Disconnect manually
     */
    public static void disconnBT() {
        if (checkClient()) {
            LanlavoBluetoothManager.getInstance().disconnect(true);
        }
    }

    /**
     * Getting the currently connected device
     *
     * @return bluetoothDevice
     */
    public static BluetoothDevice getCurrentBTDevice() {
        return LanlavoBluetoothManager.getInstance().getCurrentDevice();
    }


    /**
     * 获取当前连接设备对应的蓝牙地址<br>
     * Get the current device address
     *
     * @return bluetoothAddress
     */
    public static String getCurrentBTDeviceAddress() {
        // Returns an empty string rather than null when no device is connected.
        return getCurrentBTDevice() != null ? getCurrentBTDevice().getAddress() : "";
    }

    private static void entryOTA() {
        if (checkClient()) {
            LanlavoBluetoothManager.getInstance().startOta();
        }
    }

    /**
     * <p>
     * Connects to the known device with the given Bluetooth address <br/>
     *
     * @param bluetoothAddress     Bluetooth mac address
     * @param onBtDeviceListener connected listener
     */
    public static void connBT(String bluetoothAddress, OnBtDeviceListener onBtDeviceListener) {
        // Only devices already in the found list are matched, so searchBT must have run first; an
        // unknown address does nothing and no failure callback fires.
        if (checkClient()) {
            List<LanlavoDevice> devices = LanlavoBluetoothManager.getInstance().getDevices();
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    // TextUtils.equals is null-safe and case-sensitive, so the address must match
                    // the stored form exactly. Every matching entry installs the listener and
                    // calls connect, so duplicate entries connect more than once.
                    if (TextUtils.equals(bluetoothAddress, devices.get(i).getAddress())) {
                        Logger.debug("setBtListener");
                        LanlavoBluetoothManager.getInstance().setDeviceListener(onBtDeviceListener);
                        LanlavoBluetoothManager.getInstance().connect(devices.get(i).getBtDevice());
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Initializes Bluetooth
     *
     * @param context
     * @return whether a bound device is available
     */
    public static boolean initBT(Context context) {
        // The result is true only when authorized and a bound device exists after initBluetooth
        // runs; when unauthorized, it returns false without initializing.
        if (checkClient()) {
            LanlavoBluetoothManager.getInstance().initBluetooth(context);
            return LanlavoBluetoothManager.getInstance().getBoundDevice() != null;
        }
        return false;
    }

    private static boolean isActivated() {

        return ClientConfig.isAuthorized();
    }

    public static boolean isConnect() {
        return LanlavoBluetoothManager.getInstance().isConnected();
    }

    public static boolean isConnect(final String bluetoothAddress) {
        // Not gated by checkClient, so it answers even before authorization.
        return LanlavoBluetoothManager.getInstance().isConnect(bluetoothAddress);
    }

    /**
     * 注册蓝牙广播
     * <p>
     * Registers the Bluetooth broadcast receiver
     */
    public static void registerBT(Context context) {
        // Not gated, so the receiver can be registered before the server check returns.
        LanlavoBluetoothManager.getInstance().registerReceiver(context);
    }

    public static void searchBT(OnBtDeviceListener listener) {
        if (checkClient()) {
            // Unlike the timed overload, discovery starts here before the listener is installed.
            LanlavoBluetoothManager.getInstance().startDiscovery();
            LanlavoBluetoothManager.getInstance().setDeviceListener(listener);
        }
    }

    public static void searchBT(OnBtDeviceListener listener, int timeoutSecond) {
        if (checkClient()) {
            // The timeout is in seconds and is set before discovery starts, so it applies to this
            // search.
            LanlavoBluetoothManager.getInstance().setDiscoveryTimeout(timeoutSecond);
            LanlavoBluetoothManager.getInstance().setDeviceListener(listener);
            LanlavoBluetoothManager.getInstance().startDiscovery();
        }
    }

    public static void selfTest() {
        if (checkClient()) {
            LanlavoBluetoothManager.getInstance().selfTest();
        }
    }

    public static void connBT(String bluetoothAddress, long connectTimeout, OnBtDeviceListener onBtDeviceListener) {
        if (checkClient()) {
            // The connect timeout is stored even when the address is not in the found list; the
            // inner connBT checks authorization again.
            LanlavoBluetoothManager.getInstance().setConnectTimeout(connectTimeout);
            connBT(bluetoothAddress, onBtDeviceListener);
        }
    }

    /**
     * 设置 如果断开连接 是否 自动连接
     *
     * @param isAutoConnect
     */
    public static void setAutoConnect(boolean isAutoConnect) {
        LanlavoBluetoothManager.getInstance().setAutoConnect(isAutoConnect);
    }

    public static void connBT(BluetoothDevice bluetoothDevice, OnBtDeviceListener onBtDeviceListener) {
        // A null device is ignored, and the previous listener stays installed.
        if (checkClient() && bluetoothDevice != null) {
            LanlavoBluetoothManager.getInstance().setDeviceListener(onBtDeviceListener);
            LanlavoBluetoothManager.getInstance().connect(bluetoothDevice);
        }
    }

    public static void connBT(BluetoothDevice bluetoothDevice, long connectTimeout, OnBtDeviceListener onBtDeviceListener) {

        if (checkClient()) {
            // With a null device, the timeout is still updated, but the inner call then does
            // nothing.
            LanlavoBluetoothManager.getInstance().setConnectTimeout(connectTimeout);
            connBT(bluetoothDevice, onBtDeviceListener);
        }
    }

    /**
     * Sends the print density to the device
     */
    public static void sendDensityToBT(int density) {
        // The log runs before the authorization check, so it appears even when nothing is sent.
        Logger.info("sendDensityToBT, " + density);

        if (checkClient()) {
            LanlavoBluetoothManager.getInstance().setDensity(density);

        }
    }

    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog) {
        // Defaults to one copy with no listener.
        sendImgToBT(context, bitmap, dialog, 1);
    }

    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog, int copies) {
        sendImgToBT(context, bitmap, dialog, null, copies);
    }

    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog, final OnBtDeviceListener onBtDeviceListener) {
        sendImgToBT(context, bitmap, dialog, onBtDeviceListener, 1);
    }

    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog, final OnBtDeviceListener onBtDeviceListener, int copies) {
        Logger.info("sendImgToBT, copies = " + copies);

        if (checkClient()) {
            // The copy count is forwarded unchanged, with no check here for zero or negative
            // values.
            LanlavoBluetoothManager.getInstance().sendImage(context, bitmap, dialog, onBtDeviceListener, copies);
        }
    }

    public static void sendImgToBT(Context context, Bitmap bitmap, final OnBtDeviceListener onBtDeviceListener, int copies) {
        // Passes a null dialog.
        sendImgToBT(context, bitmap, null, onBtDeviceListener, copies);
    }

    /**
     * <p/>
     * 通用的 向打印机发送bitmap
     *
     * @param context
     * @param bitmap
     * @param pDialog 加载框
     */
    public static void sendTxtToBT(Context context, Bitmap bitmap, Dialog pDialog) {
        sendTxtToBT(context, bitmap, pDialog, null, 1);
    }

    public static void sendTxtToBT(Context context, Bitmap bitmap, Dialog pDialog, int copies) {
        sendTxtToBT(context, bitmap, pDialog, null, copies);
    }

    public static void sendTxtToBT(Context context, Bitmap bitmap, final Dialog pDialog, final OnBtDeviceListener onBtDeviceListener) {
        sendTxtToBT(context, bitmap, pDialog, onBtDeviceListener, 1);
    }

    public static void sendTxtToBT(Context context, Bitmap bitmap, final Dialog pDialog, final OnBtDeviceListener onBtDeviceListener, int copies) {
        Logger.info("sendTxtToBT, copies = " + copies);

        if (checkClient()) {
            // Text printing goes to sendText, although its input is the same Bitmap type as
            // sendImage.
            LanlavoBluetoothManager.getInstance().sendText(context, bitmap, pDialog, onBtDeviceListener, copies);
        }
    }

    public static void sendTxtToBT(Context context, Bitmap bitmap, final OnBtDeviceListener onBtDeviceListener, int copies) {
        sendTxtToBT(context, bitmap, null, onBtDeviceListener, copies);
    }

    /**
     * <p/>
     * 监听蓝牙状态
     *
     * @param onBtStatusChangeListener
     */
    public static void setOnBTStatusChanged(OnBtStatusChangeListener onBtStatusChangeListener) {
        if (checkClient()) {
            // This method and setOnDevStatusChanged both call setStatusListener with the same
            // argument, so they behave the same.
            LanlavoBluetoothManager.getInstance().setStatusListener(onBtStatusChangeListener);
        }
    }

    public static void setOnDevStatusChanged(OnBtStatusChangeListener onBtStatusChangeListener) {
        if (checkClient()) {
            LanlavoBluetoothManager.getInstance().setStatusListener(onBtStatusChangeListener);
        }
    }

    /**
     * <p/>
     * Unregisters the Bluetooth broadcast receiver
     */
    public static void unregisterBT(Context context) {
        // Not gated by checkClient, so cleanup works whatever the authorization state.
        LanlavoBluetoothManager.getInstance().unregisterReceiver(context);
    }
}
