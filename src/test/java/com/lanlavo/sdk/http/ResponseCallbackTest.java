/*
 * Checks how ResponseCallback turns an HTTP exchange into onSuccess or onFailure. Each test queues
 * one reply on a MockWebServer and sends a real OkHttp call to /ClientCheck. It then reads back a
 * single string built from the callback: "success:" plus the data, or the error number and
 * message.
 */
package com.lanlavo.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.network.callback.OnServerDataListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Each branch of ResponseCallback, against a local server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The queue holds one answer; poll returns null if no callback fires within ten seconds, and
     * null then fails the assertion.
     */
    private String answer(MockResponse response) throws Exception {
        server.enqueue(response);
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        Request request = new Request.Builder().url(server.url("/ClientCheck")).build();
        new OkHttpClient().newCall(request).enqueue(new ResponseCallback(HttpClient.getInstance(),
                new OnServerDataListener<Object>() {
                    @Override
                    public void onSuccess(BaseRespEntity<Object> s) {
                        answers.add("success:" + s.data);
                    }

                    @Override
                    public void onFailure(int errno, String errmsg) {
                        answers.add(errno + ":" + errmsg);
                    }
                }));
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void codeOneIsSuccess() throws Exception {
        // A code of 1 in the JSON body is expected to reach onSuccess, with the data array printed
        // as a list.
        assertEquals("success:[P2-]", answer(new MockResponse().setBody("{\"code\":1,\"data\":[\"P2-\"]}")));
    }

    @Test
    public void otherCodesPassTheServersMessage() throws Exception {
        // Any other code becomes the error number, with the message taken from the "result" field.
        assertEquals("3:unknown app", answer(new MockResponse().setBody("{\"code\":3,\"result\":\"unknown app\"}")));
    }

    @Test
    public void emptyOrUnreadableReplyIsServerError() throws Exception {
        // An empty body and a body that is not JSON are both expected to give -998.
        assertEquals("-998:Server error", answer(new MockResponse().setBody("")));
        assertEquals("-998:Server error", answer(new MockResponse().setBody("<html>")));
    }

    @Test
    public void httpStatusIsTheCode() throws Exception {
        // For a non-2xx status the status code itself is the error number, followed by the reason
        // phrase.
        assertEquals("500:Http error: Server Error", answer(new MockResponse().setResponseCode(500)));
    }

    @Test
    public void networkFailureIsMinus997() throws Exception {
        // Starting and then stopping the server leaves a URL with nothing listening, so the call
        // fails on the network and the expected -997 carries the exception text after the prefix.
        server.start();
        server.shutdown();
        String answer = answer(new MockResponse());
        assertTrue(answer, answer.startsWith("-997:Server error: "));
    }
}
