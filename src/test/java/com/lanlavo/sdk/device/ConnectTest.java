/*
 * Drives LanlavoBluetoothManager through Robolectric's Bluetooth shadows: discovery broadcasts,
 * adapter state, bonded devices, connecting, timeouts, reconnects, disconnects and frame reads.
 * Each test gets a fresh Link, which clears the manager singleton and puts a Recorder in as the
 * device listener, so the callbacks show up as short words in link.events. Work the manager posts
 * to the main looper only runs when a test idles that looper, either directly or through
 * Link.await. A connect is complete only once a StubPrinter is attached to the manager's new
 * socket to answer it.
 */
package com.lanlavo.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanlavo.sdk.btclient.btcomm.ByteUtils;
import com.lanlavo.sdk.socket.BluetoothReadThread;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import app.texture.TextureLimit;
import printer.StubPrinter;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * A field initialiser, so JUnit's new instance for each test also gets a new manager.
     */
    private final Link link = new Link();
    private final LanlavoBluetoothManager manager = link.manager;

    /**
     * Sends the same ACTION_FOUND broadcast, with device and RSSI extras, that the system sends
     * during discovery.
     */
    private static void found(Context context, BluetoothDevice device, short rssi) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
    }

    @Test
    public void discoveryListsEachDeviceOnceThenTimesOut() {
        Context context = RuntimeEnvironment.getApplication();
        manager.registerReceiver(context);
        // The unit is seconds, which is why the looper is later moved on by five seconds.
        manager.setDiscoveryTimeout(5);
        manager.startDiscovery();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice first = Link.device("00:11:22:33:44:01", "P1-01");
        found(context, first, (short) -40);
        found(context, Link.device("00:11:22:33:44:02", "P1-02"), (short) -60);
        // The first device is found again with a new RSSI; the list is expected to stay at two
        // entries and no third found event to fire.
        found(context, first, (short) -42);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, manager.getDevices().size());
        // The entry at index 1 is the second device, so its -60 shows that the list keeps the
        // order in which devices were first found.
        assertEquals(-60, manager.getDevices().get(1).getRssi());
        assertEquals("[found:1, found:2]", link.events.events.toString());

        // Moving the looper clock on by the five-second timeout is expected to report
        // discoveryTimeout and to stop discovery on the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(link.events.has("discoveryTimeout"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The receiver stays registered on the application context until it is removed here.
        manager.unregisterReceiver(context);
    }

    @Test
    public void phoneBluetoothStateReachesTheStatusListener() {
        Context context = RuntimeEnvironment.getApplication();
        final StringBuilder states = new StringBuilder();
        manager.setStatusListener((code, message) -> states.append(code).append(' ').append(message));
        manager.registerReceiver(context);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is expected to get the STATE_OFF code followed by the manager's fixed
        // message for that state.
        assertEquals(BluetoothAdapter.STATE_OFF + " 蓝牙已关闭", states.toString());
        manager.unregisterReceiver(context);
    }

    @Test
    public void initSwitchesBluetoothOnAndFindsABoundDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, so the next assertion shows that initBluetooth switched it on.
        shadowOf(adapter).setEnabled(false);
        manager.initBluetooth(RuntimeEnvironment.getApplication());
        assertTrue(adapter.isEnabled());
        // There are no bonded devices yet, so null is expected; once the adapter returns one, that
        // device is expected.
        assertNull(manager.getBoundDevice());
        BluetoothDevice bound = Link.device("00:11:22:33:44:00", "P1-00");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bound));
        assertEquals(bound, manager.getBoundDevice());
    }

    @Test
    public void brand1DeviceConnectsWithoutHandshake() throws Exception {
        // connectBrand1 sets the server list to "P2-" and names the device "P2-" plus
        // address.substring(15), here "P2-55", so the name matches the list.
        link.connectBrand1("00:11:22:33:44:55");
        assertTrue(link.events.has("connected:1"));
        assertTrue(manager.isConnect("00:11:22:33:44:55"));
        assertFalse(manager.isConnect("00:11:22:33:44:56"));
        // A brand-1 link is expected to use mode 1, a print width of 576 and the model reported by
        // the printer.
        assertEquals(1, manager.getMode());
        assertEquals(576, TextureLimit.getPrintWidth());
        assertEquals("P2", manager.btDevice.getDevModel());
        manager.disconnect(true);
    }

    @Test
    public void brand0DetailsAreStoredThenTheLicenceServerRefuses() throws Exception {
        StubPrinter printer = new StubPrinter("SN0042", new byte[]{1, 4, 2}, "P2");
        printer.battery = 96;
        printer.guid = "G-7";
        link.connect(Link.device("00:11:22:33:44:66", "LP-66"), printer);
        Link.await(() -> link.events.has("connFailed:-997"));

        assertEquals(0, manager.getMode());
        assertEquals("SN0042", manager.btDevice.getDevSN());
        assertArrayEquals(new byte[]{1, 4, 2}, manager.btDevice.getDevVersion());
        assertEquals("P2", manager.btDevice.getDevModel());
        assertEquals(576, TextureLimit.getPrintWidth());
        // The GUID comes in later than the other details, so it is awaited on its own.
        Link.await(() -> "G-7".equals(manager.btDevice.getDevGuid()));
        assertEquals(100, manager.btDevice.getDevBattery());
        assertEquals("CN", manager.btDevice.getDevCountryName());
        assertEquals(75, manager.btDevice.getDevDensity());
        // After the refusal the manager must be disconnected, with its socket cleared, and it must
        // not have reported a connection.
        assertFalse(manager.isConnected());
        assertFalse(link.events.has("connected:1"));
        assertNull(manager.btSocket);
    }

    @Test
    public void failedConnectIsReportedAndItsRetriesEnd() throws Exception {
        BluetoothDevice device = Link.device("00:11:22:33:44:DD", "LP-DD");
        // Every attempt fails: the device's socket is closed.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        manager.connect(device);
        Link.await(() -> link.events.has("sendFailed:-12"));
        // The failures are counted after one wait and counted again after a second; an unchanged
        // count shows the retries have stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int failures = link.events.count("sendFailed:-12");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failures, link.events.count("sendFailed:-12"));
        assertFalse(manager.isConnecting());
        // The closed socket stays with the shared Robolectric device state, so it is reset here
        // and later connects in this run get a fresh socket.
        ShadowBluetoothDevice.reset();
    }

    @Test
    public void silentDeviceTimesOut() throws Exception {
        // The timeout is in milliseconds. No printer is attached to the socket, so nothing
        // answers, and moving the looper on by 1000 ms is expected to fire connTimeout and drop
        // the socket.
        manager.setConnectTimeout(1000);
        manager.connect(Link.device("00:11:22:33:44:77", "LP-77"));
        Link.await(() -> manager.btSocket != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(link.events.has("connTimeout"));
        assertFalse(manager.isConnected());
        assertNull(manager.btSocket);
    }

    @Test
    public void statusNoticesReachTheListener() throws Exception {
        StubPrinter printer = link.connectBrand1("00:11:22:33:44:88");
        printer.sendStatus(0);
        printer.sendStatus(3);
        // A printer status of 3 is expected to reach the listener as -3, and after the status of 0
        // that was sent first.
        Link.await(() -> link.events.has("status:-3"));
        assertTrue(link.events.events.indexOf("status:0") < link.events.events.indexOf("status:-3"));
        manager.disconnect(true);
    }

    @Test
    public void droppedLinkReconnectsWithAutoConnect() throws Exception {
        StubPrinter printer = link.connectBrand1("00:11:22:33:44:99");
        manager.setAutoConnect(true);
        // The old socket is kept so the reconnect can be detected by identity.
        final Object first = manager.btSocket;
        // With autoConnect on, a dropped link is expected to make the manager open a new socket by
        // itself.
        printer.sendDrop();
        Link.await(() -> manager.btSocket != null && manager.btSocket != first);
        StubPrinter again = new StubPrinter();
        again.mode = 1;
        // A fresh mode-1 printer has to answer on the new socket before the second connected event
        // can fire.
        again.attach(manager.btSocket);
        Link.await(() -> link.events.count("connected:1") == 2);
        assertTrue(manager.isConnect("00:11:22:33:44:99"));
        manager.setAutoConnect(false);
        manager.disconnect(true);
    }

    @Test
    public void disconnectLeavesNothingConnected() throws Exception {
        link.connectBrand1("00:11:22:33:44:AA");
        manager.disconnect(true);
        assertFalse(manager.isConnected());
        assertFalse(manager.isConnect("00:11:22:33:44:AA"));
        assertNull(manager.getCurrentDevice());
        assertNull(manager.btSocket);
    }

    @Test
    public void frameArrivingInPiecesIsJoined() throws Exception {
        link.connectBrand1("00:11:22:33:44:BB");
        // A mode-1 frame is built with the manager's own encoder, so the reader gets bytes laid
        // out as it expects.
        byte[] frame = manager.frame(com.lanlavo.sdk.btclient.btcomm.BtProtocol.Command.CMD_0D, new byte[]{2}, 1);
        ShadowBluetoothSocket pipes = Shadow.extract(manager.btSocket);
        OutputStream toPhone = pipes.getInputStreamFeeder();
        // Cut points 0, 3, 5 and the frame length send bytes 0–2, then 3–4, then the rest, with
        // pauses in between, so the reader sees partial reads; status -2 only arrives if the
        // reader joins them.
        int[] cuts = {0, 3, 5, frame.length};
        for (int i = 0; i + 1 < cuts.length; i++) {
            toPhone.write(frame, cuts[i], cuts[i + 1] - cuts[i]);
            toPhone.flush();
            Thread.sleep(200);
        }
        Link.await(() -> link.events.has("status:-2"));
        manager.disconnect(true);
        // The second part returned by ByteUtils.split for offset 1 and length 3 over five bytes is
        // expected to be just {5}.
        assertArrayEquals(new byte[]{5}, ByteUtils.split(new byte[]{1, 2, 3, 4, 5}, 1, 3)[1]);
    }

    @Test
    public void readThreadEndsCleanlyAtEndOfStream() throws Exception {
        BluetoothSocket socket = Link.device("00:11:22:33:44:CC", "LP-CC").createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.connect();
        // The reader is built directly on a connected socket and the manager's handler, without
        // going through connect.
        BluetoothReadThread reader = new BluetoothReadThread(socket, manager.handler);
        final Throwable[] died = {null};
        // Any exception that kills the thread is stored so the test can check that none did.
        reader.setUncaughtExceptionHandler((thread, e) -> died[0] = e);
        reader.start();
        OutputStream toPhone = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
        // Two bytes begin a frame and the stream is then closed, so the reader meets end of stream
        // in the middle of a frame; it must exit within five seconds without an exception.
        toPhone.write(new byte[]{2, 0x0D});
        toPhone.close();
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertNull(died[0]);
    }
}
