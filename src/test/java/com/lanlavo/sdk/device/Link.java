package com.lanlavo.sdk.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.concurrent.Callable;

import printer.StubPrinter;

/** Test helper: a fresh manager, made devices, and a link to the printer stand-in. */
class Link {

    final Recorder events = new Recorder();
    final LanlavoBluetoothManager manager;

    Link() {
        // Clears the singleton so every test starts from a manager with no state left by earlier
        // tests.
        LanlavoBluetoothManager.instance = null;
        manager = LanlavoBluetoothManager.getInstance();
        manager.setDeviceListener(events);
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep. Posted callbacks run on each idle before the check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Connects and attaches the printer to the new socket. */
    StubPrinter connect(BluetoothDevice device, final StubPrinter printer) throws Exception {
        // Compared against the old socket so a socket left from an earlier connect is not taken as
        // the new one.
        final Object before = manager.btSocket;
        manager.connect(device);
        await(() -> manager.btSocket != null && manager.btSocket != before);
        printer.attach(manager.btSocket);
        // Robolectric hands every device one shared socket; the next connect gets a new one.
        ShadowBluetoothDevice.reset();
        return printer;
    }

    /** A brand-1 printer (its name starts with a server list entry), connected. */
    StubPrinter connectBrand1(String address) throws Exception {
        // With "P2-" in the list, names like "P2-55" are brand 1. For "00:11:22:33:44:55",
        // substring(15) is "55".
        manager.setServerList(java.util.Collections.singletonList("P2-"));
        StubPrinter printer = new StubPrinter("SN1", new byte[]{1, 0, 0}, "P2");
        printer.mode = 1;
        connect(device(address, "P2-" + address.substring(15)), printer);
        // Brand 1 has no handshake, so connected follows the socket opening.
        await(() -> manager.isConnected());
        return printer;
    }
}
