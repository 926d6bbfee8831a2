/*
 * Checks that a camera living view takes a wake lock when video starts and releases it when
 * stopped. It uses Robolectric's record of the most recently created wake lock.
 */
package com.oblatix.mediarecoder.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CameraLivingViewTest {

    @Test
    public void videoKeepsTheScreenOnUntilStopped() {
        CameraLivingView view = new CameraLivingView(RuntimeEnvironment.getApplication());
        view.startVideo();
        // The latest lock is the one startVideo created, since nothing else here makes one.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        view.stop();
        assertFalse(lock.isHeld());
    }
}
