/*
 * Calls native helpers through NativeApi. The speed test reports through a listener as "code
 * result" strings. Those strings go into a blocking queue so the test thread can wait with a
 * timeout. A first run completes with code 0 and a JSON result; a second, longer run is cancelled
 * and reports "1 cancelled". The remaining calls only need to return the expected values.
 */
package com.oblatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.oblatix.sdk.configwifi.mixedconfig.NetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeApiTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * The listener may be called on another thread. The queue hands each result to the test
     * thread, which polls with a timeout.
     */
    private final NetUtil.onSpeedListener listener = (code, result) -> results.add(code + " " + result);

    @Test
    public void speedTestMeasuresOneAtATime() throws Exception {
        NativeApi.setLogPrintEnable(true);
        // Zero means the test started; the result arrives later through the listener.
        assertEquals(0, NativeApi.startSeedTest("bwc", 1, 1, listener));
        String r = results.poll(10, TimeUnit.SECONDS);
        assertTrue(r, r.startsWith("0 "));
        // substring(2) drops the "0 " prefix and leaves the JSON.
        JSONObject json = new JSONObject(r.substring(2));
        assertEquals("bwc", json.getString("name"));
        assertTrue(json.getDouble("clientUpRate") > 0 && json.getDouble("clientDownRate") > 0);

        // A longer run is started and cancelled before it finishes. The cancel arrives as code 1
        // with the text "cancelled".
        assertEquals(0, NativeApi.startSeedTest("bwc", 1, 10, listener));
        NativeApi.cancelSeedTest();
        assertEquals("1 cancelled", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void otherCallsRun() {
        assertTrue(NativeApi.generateWifiConfigWave("home", "secret".getBytes(), new byte[]{4}, 1));
        // Two starts must give distinct handles, and each is stopped on its own.
        long a = NativeApi.startTest(), b = NativeApi.startTest();
        assertNotEquals(a, b);
        NativeApi.stopTest(a);
        NativeApi.stopTest(b);
    }
}
