/*
 * Checks how the SDK reads its app id, key and secret from manifest metadata for a package
 * registered with the Cordova host. It also checks the licence check: it is expected to fail, and
 * the failure must leave the client unauthorized and Bluetooth start-up refused.
 */
package com.lanlavo.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.lanlavo.sdk.btclient.callback.OnInitStatusListener;

import org.apache.cordova.CordovaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheManifestMetaData() {
        // The package is registered with the host before init, so init can find its metadata.
        CordovaHost.registerApp("com.example.app");
        LanlavoApi.init(context, "com.example.app");
        assertEquals(1001L, ClientConfig.getAppId());
        assertEquals("made-app-key", ClientConfig.getAppKey());
        assertEquals("made-app-secret", ClientConfig.getAppSecret());
        assertEquals("com.example.app", ClientConfig.getPackageName());
    }

    /**
     * An unregistered package has no metadata to read, so init is expected to throw
     * NumberFormatException when it parses the app id.
     */
    @Test(expected = NumberFormatException.class)
    public void unknownPackageHasNoAppId() {
        LanlavoApi.init(context, "com.example.none");
    }

    @Test
    public void licenceCheckIsRefusedAndTheGateStaysShut() throws Exception {
        CordovaHost.registerApp("com.example.app");
        // A capacity of one is enough because the listener is expected to answer once.
        final BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(1);
        LanlavoApi.init(context, "com.example.app", new OnInitStatusListener() {
            @Override
            public void initStatus(boolean isSuccess) {
                answers.add(isSuccess);
            }
        });
        // poll gives null if no answer comes within 20 seconds, and null fails against FALSE, so a
        // silent listener fails this test.
        assertEquals(Boolean.FALSE, answers.poll(20, TimeUnit.SECONDS));
        assertFalse(ClientConfig.isAuthorized());
        // initBT is expected to refuse while the client is not authorized.
        assertFalse(LanlavoApi.initBT(context));
    }
}
