/*
 * Keeps one lazily created manager that owns the Bluetooth adapter, a receiver for found devices
 * and adapter state, the socket with its connect and read threads, and the state of the current
 * print job. A link goes connect, then BluetoothConnectThread, then attachSocket starts the read
 * thread; startBtProtocol writes the detail requests, and handleResponseCode with code 1 marks the
 * link up. The handleCmd methods each parse one reply frame into btDevice, and the serial, version
 * and model replies together post one device check to the server. Printing goes from sendImage or
 * sendText through a DialogTask to sendBitmap, which packs rows with toRows and hands them to a
 * CompressTask. encodeData and frame build the outgoing frames from a shared, incrementing
 * frameIndex, and sendBytes repeats them once per copy. Timeouts and later work run as Runnables
 * on the main-looper handler.
 */
package com.lanlavo.sdk.device;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.lanlavo.sdk.api.entity.model.m.DeviceRequest;
import com.lanlavo.sdk.btclient.btcomm.BtDevice;
import com.lanlavo.sdk.btclient.btcomm.BtProtocol.Command;
import com.lanlavo.sdk.btclient.btcomm.ByteUtils;
import com.lanlavo.sdk.btclient.btcomm.PrinterSpecs;
import com.lanlavo.sdk.btclient.callback.OnBtDeviceListener;
import com.lanlavo.sdk.btclient.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.btclient.model.LanlavoDevice;
import com.lanlavo.sdk.http.HttpClient;
import com.lanlavo.sdk.socket.BluetoothConnectThread;
import com.lanlavo.sdk.socket.BluetoothReadThread;
import com.lanlavo.sdk.task.BinaryTask;
import com.lanlavo.sdk.task.CompressTask;
import com.lanlavo.sdk.task.DialogTask;
import com.lanlavo.sdk.task.GrayscaleTask;
import com.lanlavo.sdk.upload.UploadManager;
import com.lanlavo.sdk.util.ClassTagUtil;
import com.lanlavo.sdk.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

import app.texture.TextureLimit;

/**
 * Everything behind LanlavoApi's gate: discovery, the link to one printer, the printer's replies
 * and notices, and print jobs. The connect and read threads post to {@link #handler}, whose
 * messages BtMessageHandler dispatches.
 */
public class LanlavoBluetoothManager {

    static final String TAG = ClassTagUtil.getTag(LanlavoBluetoothManager.class);

    // Bits of the handshake replies that the device check needs.
    private static final int GOT_SN = 1, GOT_VERSION = 2, GOT_MODEL = 4, CHECK_SENT = 8;

    /**
     * volatile, so the double-checked lock in getInstance gives other threads a fully built
     * manager.
     */
    static volatile LanlavoBluetoothManager instance;

    /**
     * Bound to the main looper, so every posted task and every sent message runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), new BtMessageHandler(this));

    OnBtDeviceListener listener;
    BluetoothSocket btSocket;
    BluetoothConnectThread connectThread;
    /**
     * The device last connected to; connecting again after a drop uses it.
     */
    BluetoothDevice reconnectDevice;
    /**
     * Set by setAutoConnect; disconnect(false) sends reconnect message 64 only while this is true.
     */
    boolean reconnectEnabled;
    /**
     * The current print job, told when the printer reports a page done.
     */
    PrintJob callbackNotifier;
    int sendCounter;
    BtDevice btDevice;
    long discoveryStartTime, discoveryEndTime;

    private OnBtStatusChangeListener statusListener;
    private BluetoothAdapter adapter;
    private BluetoothReadThread readThread;
    /**
     * Holds the found devices of the current search, one per address; startDiscovery clears it,
     * and getDevices hands out this same list.
     */
    private final List<LanlavoDevice> devices = new ArrayList<>();
    private List<String> serverList = new ArrayList<>();
    /**
     * volatile, so a write made on one thread is seen by the others; they are written through
     * setConnectState and setConnecting.
     */
    private volatile boolean connected, connecting;
    /**
     * Holds 0 or 1 and picks the frame layout in frame() and the row layout in toRows;
     * startBtProtocol sets 0 and onIbangConnected sets 1.
     */
    private int mode;
    /**
     * RepeatSendTask gets this count when sendBytes posts it.
     */
    private int copies = 1;
    /**
     * A value of 0 or less means startDiscovery posts no timeout.
     */
    private int discoveryTimeoutSeconds;
    /**
     * In milliseconds, since it goes straight to postDelayed; a value of 0 or less means a connect
     * has no timeout.
     */
    private long connectTimeout;
    /**
     * Bit set of GOT_SN, GOT_VERSION, GOT_MODEL and CHECK_SENT; startBtProtocol resets it to 0.
     */
    private int details;
    /**
     * Each frame gets this counter as one byte, so the written index wraps: a count of 256 goes
     * out as 0. resetSendState sets it back to 0.
     */
    private int frameIndex;

    /**
     * One shared instance, so removeCallbacks can cancel a pending timeout before a new one is
     * posted.
     */
    private final DiscoveryTimeoutTask discoveryTimeoutTask = new DiscoveryTimeoutTask(this);

    /**
     * Runs connectTimeout ms after connect. If the link is still not up, it tears it down as a
     * caller disconnect, so no auto-reconnect follows, and reports the timeout.
     */
    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // handleResponseCode removes this task, and this check keeps a run that was already
            // queued from acting once connected.
            if (!isConnected()) {
                disconnect(true);
                if (listener != null) {
                    listener.onBtConnTimeout();
                }
            }
        }
    };

    /**
     * Registered only for ACTION_FOUND and ACTION_STATE_CHANGED, so any other intent here is an
     * adapter state change.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // The RSSI falls back to Short.MIN_VALUE when the extra is missing.
                onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                        intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            } else if (statusListener != null) {
                // A missing state reads as BluetoothAdapter.ERROR, which gets the generic message.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // The messages read "Bluetooth turned on", "Bluetooth turned off", or "Bluetooth
                // state changed" for every other state, such as turning on or off.
                statusListener.onMobileBtStatusChanged(state, state == BluetoothAdapter.STATE_ON ? "蓝牙已开启"
                        : state == BluetoothAdapter.STATE_OFF ? "蓝牙已关闭" : "蓝牙状态改变");
            }
        }
    };

    /**
     * A print job: the context and listener that sendImage or sendText was given.
     */
    static class PrintJob {
        final Context context;
        final OnBtDeviceListener listener;

        PrintJob(Context context, OnBtDeviceListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Uses the listener taken when the job was made, even if the manager's listener changes
         * later.
         */
        void notifyCallback() {
            if (listener != null) {
                listener.onBtPrintFinish();
            }
        }
    }

    private LanlavoBluetoothManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads from both creating it.
     */
    public static LanlavoBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (LanlavoBluetoothManager.class) {
                if (instance == null) {
                    instance = new LanlavoBluetoothManager();
                }
            }
        }
        return instance;
    }

    // ---- discovery ----

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Must be matched by unregisterReceiver on the same context.
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered with the
        // context.
        context.unregisterReceiver(receiver);
    }

    /**
     * Each address is listed once.
     */
    private void onDeviceFound(BluetoothDevice device, short rssi) {
        // A broadcast without the device extra is dropped.
        if (device == null) {
            return;
        }
        // Linear scan by MAC address: a device seen again, even with a new RSSI, keeps its first
        // entry and fires no callback.
        for (LanlavoDevice known : devices) {
            if (device.getAddress().equals(known.getAddress())) {
                return;
            }
        }
        // The listener gets the whole list each time, not just the new device.
        devices.add(new LanlavoDevice(device, rssi));
        if (listener != null) {
            listener.onBtFound(devices);
        }
    }

    public void initBluetooth(Context context) {
        // getAdapter() runs first and fills the adapter field that the second check reads; with no
        // Bluetooth hardware it returns null and nothing happens.
        if (getAdapter() != null && !adapter.isEnabled()) {
            // enable() only starts turning the adapter on; the state broadcast reports when it is
            // done.
            adapter.enable();
        }
    }

    BluetoothAdapter getAdapter() {
        // Cached after the first lookup; while the lookup yields null, each call tries again.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }

    /**
     * @return a paired device, or null when there is none
     */
    public BluetoothDevice getBoundDevice() {
        Set<BluetoothDevice> bonded = getAdapter().getBondedDevices();
        // With several paired devices, the result is whichever the set's iterator yields first.
        return bonded == null || bonded.isEmpty() ? null : bonded.iterator().next();
    }

    public List<LanlavoDevice> getDevices() {
        return devices;
    }

    /**
     * Starts a new search; with a timeout set, DiscoveryTimeoutTask ends it.
     */
    public void startDiscovery() {
        // Cleared before the scan starts, so onDeviceFound's duplicate check covers this search
        // only.
        devices.clear();
        discoveryStartTime = System.currentTimeMillis();
        handler.post(new StartDiscoveryTask(this));
        if (discoveryTimeoutSeconds > 0) {
            // Removed first, so an earlier timeout cannot end a restarted search early; a 10 s
            // timeout gives a delay of 10000 ms.
            handler.removeCallbacks(discoveryTimeoutTask);
            handler.postDelayed(discoveryTimeoutTask, discoveryTimeoutSeconds * 1000L);
        }
    }

    public void setDiscoveryTimeout(int seconds) {
        discoveryTimeoutSeconds = seconds;
    }

    void cancelDiscovery() {
        getAdapter().cancelDiscovery();
    }

    void resetDiscovery() {
        discoveryStartTime = 0L;
        discoveryEndTime = 0L;
    }

    // ---- the link ----

    public void connect(BluetoothDevice device) {
        // An earlier attempt is torn down as a caller disconnect, so no reconnect message is sent,
        // and RetryConnectTask is queued before the new thread starts.
        if (connectThread != null) {
            disconnect(true);
            handler.post(new RetryConnectTask(this));
        }
        // Stored for later reconnects, getDeviceBrand, startBtProtocol, isConnect and
        // getCurrentDevice.
        reconnectDevice = device;
        setConnecting(true);
        connectThread = new BluetoothConnectThread(device, getAdapter(), handler);
        connectThread.start();
        if (connectTimeout > 0) {
            // Replaces any pending timeout, so only the newest attempt is timed.
            handler.removeCallbacks(connectTimeoutTask);
            handler.postDelayed(connectTimeoutTask, connectTimeout);
        }
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * @param byCaller false when the printer dropped the link, which then reconnects if
     *                 auto-connect is on
     */
    public void disconnect(boolean byCaller) {
        // Cancelled first, so the timeout task cannot fire on a link that is being torn down.
        handler.removeCallbacks(connectTimeoutTask);
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        // When a read thread exists, it is shut down in place of closing btSocket here; without
        // one, the bare socket is closed directly.
        if (readThread != null) {
            readThread.shutdown();
            readThread = null;
        } else if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e) {
                // A failed close is only logged, and teardown goes on.
                Logger.error("close: " + e);
            }
        }
        btSocket = null;
        setConnectState(false);
        setConnecting(false);
        // Message 64 is sent only for a drop the caller did not ask for (handleCmdQ passes false),
        // and only while auto-connect is on.
        if (!byCaller && reconnectEnabled) {
            handler.sendEmptyMessage(64);
        }
    }

    void attachSocket(BluetoothSocket socket) {
        readThread = new BluetoothReadThread(socket, handler);
        readThread.start();
    }

    BluetoothDevice getRemoteDevice() {
        return reconnectDevice;
    }

    /**
     * @return 1 when the device's name starts with an entry of the server list, else 0
     */
    int getDeviceBrand() {
        // A null name matches no prefix and gives 0; with the list ["AB"], the name "AB-01" gives
        // 1.
        String name = reconnectDevice.getName();
        for (String prefix : serverList) {
            if (name != null && name.startsWith(prefix)) {
                return 1;
            }
        }
        return 0;
    }

    public void setServerList(List<String> list) {
        serverList = list;
    }

    /**
     * Brand 0: asks for the device's details; once serial number, version and model are in, the
     * licence server checks the device.
     */
    void startBtProtocol() {
        // Without a read thread there is nowhere to write, so the whole handshake is skipped.
        if (readThread == null) {
            return;
        }
        // Handshake frames always use the mode 0 layout.
        mode = 0;
        // Clearing the bits lets each new connection post a fresh device check.
        details = 0;
        btDevice = new BtDevice(reconnectDevice.getName(), reconnectDevice.getAddress(), null);
        // Eight requests with empty payloads, written in this order; each one takes the next
        // frameIndex.
        for (byte cmd : new byte[]{Command.CMD_0A, Command.CMD_04, Command.CMD_30, Command.CMD_10,
                Command.CMD_36, Command.CMD_1F, Command.CMD_2D, Command.CMD_34}) {
            writeBytes(frame(cmd, new byte[0], mode));
        }
    }

    void onIbangConnected() {
        // Mode 1 switches frame() and toRows to their longer layouts; this path sends no detail
        // requests.
        btDevice = new BtDevice(reconnectDevice.getName(), "P2");
        mode = 1;
    }

    static void handleResponseCode(LanlavoBluetoothManager manager, int code) {
        // Only code 1 counts as connected: it cancels the connect timeout, marks the link up and
        // ends connecting. Any other code is ignored here.
        if (code == 1) {
            manager.handler.removeCallbacks(manager.connectTimeoutTask);
            manager.setConnectState(true);
            manager.setConnecting(false);
            if (manager.listener != null) {
                manager.listener.onBtConnSuccess(manager.getRemoteDevice(), code);
            }
        }
    }

    static void notifyFailure(LanlavoBluetoothManager manager, int code, String message) {
        if (manager.listener != null) {
            manager.listener.onBtConnFailed(code, message);
        }
    }

    static void reconnectTo(LanlavoBluetoothManager manager, BluetoothDevice device) {
        manager.reconnectDevice = device;
        // The device is stored first, so ReconnectScheduler and any later connect use it.
        manager.handler.post(new ReconnectScheduler(manager));
    }

    void prepareReconnect() {
        // ReconnectTask is only posted, so it runs after connect below has already started the new
        // connect thread.
        handler.post(new ReconnectTask(this));
        connect(reconnectDevice);
    }

    void resetSendState() {
        frameIndex = 0;
    }

    void setConnectState(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnect(String address) {
        // True only while connected, and the address must match exactly.
        return connected && reconnectDevice != null && reconnectDevice.getAddress().equals(address);
    }

    void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    boolean isConnecting() {
        return connecting;
    }

    public BluetoothDevice getCurrentDevice() {
        // reconnectDevice stays set after a drop, so this returns null unless the link is up.
        return connected ? reconnectDevice : null;
    }

    public void setAutoConnect(boolean autoConnect) {
        reconnectEnabled = autoConnect;
    }

    public void setDeviceListener(OnBtDeviceListener listener) {
        this.listener = listener;
    }

    public void setStatusListener(OnBtStatusChangeListener listener) {
        statusListener = listener;
    }

    public int getMode() {
        return mode;
    }

    /**
     * @return the frame layout that incoming packets are measured by (PrinterSpecs.getPacketLength)
     */
    public int getPacketSize() {
        // Returns mode itself, so the layout number also serves as the packet size key.
        return mode;
    }

    /**
     * No firmware image is served to update a printer with, so there is nothing to send.
     */
    public void startOta() {
        Logger.info("OTA: no firmware to send");
    }

    // ---- replies and notices ----

    private static byte[] payload(byte[] frame) {
        // mode 1 frames (first byte 07) carry one byte more before the length
        int start = 5 + PrinterSpecs.isReadyStatus(frame);
        // The payload starts after the header: 5 bytes in mode 0 (02, cmd, index and two length
        // bytes), to which isReadyStatus adds the extra byte. The two bytes just before start hold
        // the payload length.
        return ByteUtils.copyOfRange(frame, start, ByteUtils.readShort(frame, start - 2));
    }

    private static String text(byte[] frame) {
        // trim also drops NUL and other control padding at either end.
        return new String(payload(frame), StandardCharsets.US_ASCII).trim();
    }

    private void gotDetail(int bit) {
        // Bits are ORed in, so a repeated reply changes nothing.
        details |= bit;
        // An equality test rather than a mask: once CHECK_SENT is set, details is 15 and never
        // equals 7 again, so each handshake posts at most one check. Example: SN then model gives
        // 1|4 = 5, and version then makes 7.
        if (details == (GOT_SN | GOT_VERSION | GOT_MODEL)) {
            details |= CHECK_SENT;
            DeviceRequest request = new DeviceRequest();
            request.setDevice_name(btDevice.getDevName());
            request.setDevice_address(btDevice.getDevMac());
            request.setDevice_sn(btDevice.getDevSN());
            request.setDevice_version(ByteUtils.formatVersion(btDevice.getDevVersion()));
            request.setDevice_type(btDevice.getDevModel());
            HttpClient.getInstance().postRequest("DeviceCheck", request, new ServerResponseListener(this));
        }
    }

    void handleCmdS(byte[] frame) {
        btDevice.setDevSN(text(frame));
        gotDetail(GOT_SN);
    }

    void handleCmdF(byte[] frame) {
        btDevice.setDevVersion(payload(frame));
        gotDetail(GOT_VERSION);
    }

    void handleCmdM(byte[] frame) {
        btDevice.setDevModel(text(frame));
        // The print width in dots is the model's bytes per line times 8, which toRows divides back
        // by 8.
        TextureLimit.setPrintWidth(PrinterSpecs.getLineBytes(btDevice.getDevModel()) * 8);
        gotDetail(GOT_MODEL);
    }

    void handleCmdE(byte[] frame) {
        // The first payload byte, read unsigned as 0 to 255.
        btDevice.setDevBattery(payload(frame)[0] & 0xff);
    }

    void handleCmdP(byte[] frame) {
        btDevice.setDevPowerDownTime(payload(frame));
    }

    void handleCmdC(byte[] frame) {
        btDevice.setDevCountryName(text(frame));
    }

    void handleCmdH(byte[] frame) {
        btDevice.setDevDensity(payload(frame)[0] & 0xff);
    }

    void handleCmdI(byte[] frame) {
        btDevice.setDevGuid(text(frame));
    }

    void handleCmdJ() {
        // A page-done notice; CallbackNotifier runs later on the main looper.
        handler.post(new CallbackNotifier(this));
    }

    void handleCmdQ() {
        // Treated as a drop, so auto-connect may reconnect.
        disconnect(false);
    }

    void handleCmdW(byte[] frame) {
        // Status bytes 0 to 5 each post their own notifier; any other value is ignored.
        switch (payload(frame)[0]) {
            case 0:
                handler.post(new StatusIdleNotifier(this));
                break;
            case 1:
                handler.post(new StatusNotifierMinus1(this));
                break;
            case 2:
                handler.post(new StatusNotifierMinus2(this));
                break;
            case 3:
                handler.post(new StatusNotifierMinus3(this));
                break;
            case 4:
                handler.post(new StatusNotifierMinus4(this));
                break;
            case 5:
                handler.post(new StatusNotifierMinus5(this));
                break;
        }
    }

    // ---- printing ----

    public void setCopies(int copies) {
        this.copies = copies;
    }

    /**
     * @return the job, or null when there is no link to print on (message 52)
     */
    private PrintJob newJob(Context context, OnBtDeviceListener jobListener, int copies) {
        // A non-null job listener also replaces the manager's listener for all later callbacks.
        if (jobListener != null) {
            listener = jobListener;
        }
        if (!isConnected()) {
            // Message 52 is sent and no job is made, so the callers send nothing.
            handler.sendEmptyMessage(52);
            return null;
        }
        // A new job replaces callbackNotifier, so only the latest job is told when a page is done.
        callbackNotifier = new PrintJob(context, listener);
        // Copies are stored on the manager, so they apply to every later sendBytes until changed.
        setCopies(copies);
        return callbackNotifier;
    }

    public void sendImage(Context context, Bitmap bitmap, Dialog dialog, OnBtDeviceListener jobListener, int copies) {
        PrintJob job = newJob(context, jobListener, copies);
        if (job != null) {
            DialogTask task = new GrayscaleTask(context, bitmap);
            // The callback gets this job and the mode as it stands now, not as it is when the task
            // finishes.
            task.setCallback(new BitmapLoadCallback(this, job, mode));
            task.execute();
        }
    }

    public void sendText(Context context, Bitmap bitmap, Dialog dialog, OnBtDeviceListener jobListener, int copies) {
        PrintJob job = newJob(context, jobListener, copies);
        if (job != null) {
            DialogTask task = new BinaryTask(context, bitmap);
            task.setCallback(new BitmapResultCallback(this, job, mode));
            task.execute();
        }
    }

    void sendBitmap(Bitmap bitmap, PrintJob job, int mode) {
        if (bitmap == null) {
            // A failed conversion arrives as a null bitmap and gives message 49 in place of a
            // send.
            handler.sendEmptyMessage(49);
            return;
        }
        byte[] rows = toRows(bitmap, mode);
        DialogTask task = new CompressTask(job.context, rows, true);
        // The callback also gets the uncompressed rows, so their length is still known after
        // compression.
        task.setCallback(new SendDataCallback(this, rows, mode));
        task.execute();
    }

    /**
     * One bit a pixel, most significant first, 1 for a dark pixel; print width / 8 bytes a row,
     * and in mode 1 a leading byte more.
     */
    static byte[] toRows(Bitmap bitmap, int mode) {
        // Depends on TextureLimit's width, which handleCmdM sets from the printer model.
        int lineBytes = TextureLimit.getPrintWidth() / 8;
        int rowBytes = lineBytes + (mode == 1 ? 1 : 0);
        // start is 1 in mode 1 and 0 in mode 0, so the extra leading byte of each mode 1 row stays
        // zero.
        int start = rowBytes - lineBytes;
        // Wider bitmaps are clipped to the print width, and narrower ones leave the right-hand
        // bytes zero (white). A width of 384 gives 48 bytes a row, or 49 in mode 1.
        int width = Math.min(bitmap.getWidth(), lineBytes * 8);
        byte[] rows = new byte[rowBytes * bitmap.getHeight()];
        int[] pixels = new int[width];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = pixels[x];
                // Integer luma weighted 0.299, 0.587 and 0.114: rgb(50,50,50) gives 50 and prints
                // dark, while rgb(210,210,210) gives 210 and stays blank.
                int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                // Pixels with alpha of 127 or less stay blank whatever their colour.
                if (Color.alpha(p) > 127 && gray < 128) {
                    // Pixel x goes into byte x/8 at bit 7 - x%8, so x = 10 sets 0x20 in the second
                    // byte of the row.
                    rows[y * rowBytes + start + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return rows;
    }

    /**
     * @param compressed the compressed rows
     * @param rawLength  the length of the rows before compression, leading the first payload
     * @param maxPayload the largest payload of one frame
     * @return CMD_00 frames
     */
    byte[] encodeData(byte[] compressed, int rawLength, int maxPayload, int mode) {
        // The raw length goes in front, then the joined stream is cut into maxPayload chunks; a
        // 1004-byte stream with maxPayload 512 gives payloads of 512 and 492.
        byte[] stream = ByteUtils.concat(ByteUtils.toIntBytes(rawLength), compressed);
        byte[] frames = new byte[0];
        for (int i = 0; i < stream.length; i += maxPayload) {
            byte[] part = ByteUtils.copyOfRange(stream, i, Math.min(maxPayload, stream.length - i));
            // Each chunk becomes its own frame and takes the next frameIndex.
            frames = ByteUtils.concat(frames, frame(Command.CMD_00, part, mode));
        }
        return frames;
    }

    /**
     * mode 0: 02 | cmd | index | length | payload | CRC32 | 03;
     * mode 1: 07 | cmd | index | 00 | length | payload | CRC32 | 03 (little-endian numbers)
     */
    byte[] frame(byte cmd, byte[] payload, int mode) {
        // The CRC covers the payload only, not the header.
        CRC32 crc = new CRC32();
        crc.update(payload);
        // Header and trailer add 10 bytes in mode 0 (1+1+1+2+4+1) and 11 in mode 1, so an empty
        // payload gives a 10-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(payload.length + (mode == 1 ? 11 : 10)).order(ByteOrder.LITTLE_ENDIAN);
        // The first byte comes from PrinterSpecs.getPrintMode(), not from the mode argument;
        // frameIndex goes up on every frame built, handshake frames included.
        buffer.put((byte) PrinterSpecs.getPrintMode()).put(cmd).put((byte) frameIndex++);
        if (mode == 1) {
            buffer.put((byte) 0);
        }
        // The CRC is written little-endian, the same as the length.
        buffer.putShort((short) payload.length).put(payload).putInt((int) crc.getValue()).put((byte) 3);
        return buffer.array();
    }

    /**
     * Writes the frames once a copy.
     */
    void sendBytes(byte[] frames) {
        // copies is read now, so a later setCopies does not change this send.
        handler.post(new RepeatSendTask(this, copies, frames));
    }

    void writeBytes(byte[] bytes) {
        // No reader means no link: message 52 is sent and nothing is written.
        if (readThread == null) {
            handler.sendEmptyMessage(52);
            return;
        }
        UploadManager.getInstance().upload(readThread, bytes);
    }

    public void setDensity(int density) {
        // Density goes out as a single byte, so only its low 8 bits are sent.
        writeBytes(frame(Command.CMD_18, new byte[]{(byte) density}, mode));
        // SendFinishNotifier is posted as soon as the write is handed on, not on a printer reply.
        handler.post(new SendFinishNotifier(this));
    }

    public void selfTest() {
        // An empty-payload request; like every write, it sends message 52 when there is no link.
        writeBytes(frame(Command.CMD_1B, new byte[0], mode));
    }
}
