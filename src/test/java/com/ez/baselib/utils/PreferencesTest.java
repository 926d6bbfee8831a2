/*
 * Robolectric tests of the preference helpers: the stored host, and the encrypted entry store of
 * SPUtils.
 */
package com.ez.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void anEmptyHostStoresTheDefaultHost() {
        Context context = RuntimeEnvironment.getApplication();
        // Saving an empty host must leave a non-empty host to read back.
        AppSpUtils.saveHost(context, "");
        assertFalse(AppSpUtils.getHost(context).isEmpty());
    }

    @Test
    public void encryptedEntriesAreFoundOnlyThroughTheirId() {
        SPUtils.init(RuntimeEnvironment.getApplication());
        SPUtils sp = SPUtils.getInstance();
        // saveDate stores the value under its id so that only getDataWithAes reads it back; the
        // plain string getter finds nothing there, and ids that were never saved give null.
        sp.saveDate("device-key", "secret value");
        assertEquals("secret value", sp.getDataWithAes("device-key"));
        assertNull(sp.getStringValue("device-key", null));
        assertNull(sp.getDataWithAes("other-key"));
        assertNull(sp.getDataWithAes(""));
    }
}
