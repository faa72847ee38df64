package com.lanlavo.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.lanlavo.sdk.btclient.callback.OnBtDeviceListener;
import com.lanlavo.sdk.btclient.callback.OnInitStatusListener;
import com.lanlavo.sdk.client.LanlavoApi;

import org.apache.cordova.CordovaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What an app does with the SDK, run under Robolectric: init, registerBT, the licence server's
 * answer, then the gated calls. The server can't be reached here, so the gate stays shut and
 * the gated calls do nothing.
 * Run it with: mvn -q test -Dtest=PrintExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CordovaHost.registerApp("com.lanlavo.sdk.example");
        // A one-element array lets the anonymous listener write the result; null means the licence
        // server has not answered yet.
        final Boolean[] licence = {null};
        LanlavoApi.init(app, "com.lanlavo.sdk.example", new OnInitStatusListener() {
            @Override
            public void initStatus(boolean isSuccess) {
                licence[0] = isSuccess;
            }
        });
        LanlavoApi.registerBT(app);
        // Runs the main looper for up to 2000 rounds of 10 ms, about 20 s, and stops as soon as
        // the listener has answered.
        for (int i = 0; i < 2000 && licence[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("licence check answered: " + licence[0]);

        System.out.println("initBT: " + LanlavoApi.initBT(app));
        final boolean[] timedOut = {false};
        LanlavoApi.searchBT(new OnBtDeviceListener() {
            @Override
            public void onDiscoveryTimeout() {
                timedOut[0] = true;
            }
        }, 1);
        // Moves the main looper's clock 2 s ahead, past the 1 s search timeout, so the delayed
        // timeout task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("searchBT for 1 s: discovering " + BluetoothAdapter.getDefaultAdapter().isDiscovering()
                + ", timed out " + timedOut[0]);
        System.out.println("isConnect: " + LanlavoApi.isConnect());
        LanlavoApi.unregisterBT(app);
    }
}
