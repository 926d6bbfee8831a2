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
    public void storedValuesAreReadBackAndMissingOnesGiveTheirDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, AppSpUtils.getAudioCodeType(context));
        assertEquals("", AppSpUtils.getToken(context));

        AppSpUtils.saveHost(context, "http://127.0.0.1:8080");
        AppSpUtils.setAppId(context, "app-1");
        AppSpUtils.setToken(context, "token-1");
        AppSpUtils.setAudioCodeType(context, 3);
        assertEquals("http://127.0.0.1:8080", AppSpUtils.getHost(context));
        assertEquals("app-1", AppSpUtils.getAppId(context));
        assertEquals("token-1", AppSpUtils.getToken(context));
        assertEquals(3, AppSpUtils.getAudioCodeType(context));

        NetLineConfigUtils.setNetGroupLineId(context, NetLineConfigUtils.LINE_GROUP_ID_INSIDE);
        NetLineConfigUtils.saveNetLineId(context, 7);
        assertEquals(NetLineConfigUtils.LINE_GROUP_ID_INSIDE, NetLineConfigUtils.getNetGroupLineId(context));
        assertEquals(7, NetLineConfigUtils.getNetLineId(context));
        assertEquals(NetLineConfigUtils.LINE_GROUP_ID_INSIDE, SPUtils.getInstance().getIntValue("KEY_NET_LINE_GROUP_DEFAULT", 1));
    }

    @Test
    public void anEmptyHostStoresTheDefaultHost() {
        Context context = RuntimeEnvironment.getApplication();
        AppSpUtils.saveHost(context, "");
        assertFalse(AppSpUtils.getHost(context).isEmpty());
    }

    @Test
    public void encryptedEntriesAreFoundOnlyThroughTheirId() {
        SPUtils.init(RuntimeEnvironment.getApplication());
        SPUtils sp = SPUtils.getInstance();
        sp.saveDate("device-key", "secret value");
        assertEquals("secret value", sp.getDataWithAes("device-key"));
        assertNull(sp.getStringValue("device-key", null));
        assertNull(sp.getDataWithAes("other-key"));
        assertNull(sp.getDataWithAes(""));
    }
}
