package com.lanlavo.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanlavo.sdk.btclient.callback.OnBtDeviceListener;
import com.lanlavo.sdk.btclient.callback.OnInitStatusListener;
import com.lanlavo.sdk.client.LanlavoApi;
import com.lanlavo.sdk.device.LanlavoBluetoothManager;

import org.apache.cordova.CordovaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import printer.StubPrinter;

/**
 * What an app does with the SDK, run under Robolectric: init, registerBT, and the licence
 * server's answer. The server can't be reached here, so the gate stays shut; the rest starts
 * behind it, on LanlavoBluetoothManager, with the printer stand-in.
 * Run it with: mvn -q test -Dtest=PrintExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CordovaHost.registerApp("com.lanlavo.sdk.example");
        final Boolean[] licence = {null};
        LanlavoApi.init(app, "com.lanlavo.sdk.example", new OnInitStatusListener() {
            @Override
            public void initStatus(boolean isSuccess) {
                licence[0] = isSuccess;
            }
        });
        LanlavoApi.registerBT(app);
        waitFor(() -> licence[0] != null);
        System.out.println("licence check answered: " + licence[0] + "; initBT through the gate: " + LanlavoApi.initBT(app));

        // Behind the gate. The server list normally comes with the licence answer; a printer whose
        // name starts with an entry connects without the device check.
        final LanlavoBluetoothManager manager = LanlavoBluetoothManager.getInstance();
        manager.setServerList(Collections.singletonList("P2-"));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("P2-Example");
        // Robolectric gives each connect the same socket, so the printer can take it first.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        final StubPrinter printer = new StubPrinter("SN-EXAMPLE", new byte[]{1, 0, 0}, "P2");
        printer.mode = 1;
        printer.attach(socket);
        final boolean[] printed = {false};
        manager.setDeviceListener(new OnBtDeviceListener() {
            @Override
            public void onBtConnSuccess(BluetoothDevice device, int connId) {
                System.out.println("connected to " + device.getName() + ", code " + connId);
            }

            @Override
            public void onBtDataSendFinish() {
                System.out.println("data sent");
            }

            @Override
            public void onBtPrintFinish() {
                printed[0] = true;
            }
        });
        manager.connect(device);
        waitFor(manager::isConnected);

        Bitmap image = Bitmap.createBitmap(64, 12, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 12; y++) {
                if ((x / 8 + y / 4) % 2 == 0) {
                    image.setPixel(x, y, Color.BLACK);
                }
            }
        }
        manager.sendImage(app, image, null, null, 1);
        waitFor(() -> printed[0]);

        byte[][] rows = printer.prints.get(0);
        // The image was scaled to the print width, 9 times its own; one dot in 9 each way shows it.
        System.out.println("printed " + printer.printCount() + " copy: " + rows.length + " rows of "
                + rows[0].length * 8 + " dots; every 9th dot of every 9th row:");
        for (int y = 4; y < rows.length; y += 9) {
            StringBuilder line = new StringBuilder();
            for (int x = 4; x < rows[y].length * 8; x += 9) {
                line.append((rows[y][x / 8] & (0x80 >> (x % 8))) != 0 ? '#' : '.');
            }
            System.out.println(line);
        }
        manager.disconnect(true);
    }
}
