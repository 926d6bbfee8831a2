/*
 * Robolectric tests of EzRtcAPI and ErtcAPI against the shared PlatformServer, which the stored
 * host is pointed at before each test. They cover the conference lookup, how server errors and
 * unreadable replies become BaseException codes, and whether speed-test tickets and RTC tokens are
 * the ones the server issued.
 */
package com.ez.ezrtc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.mode.EZRtcInfo;
import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.ertcengine.api.ErtcAPI;
import com.ez.ertcengine.model.TokenInfo;
import com.ez.ezrtc.model.EZRtcSpeedTestInfo;
import com.ez.network.BaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformApiTest {
    private Context context;
    private PlatformServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // app-1 is registered, so lookups for it succeed, while an unknown app gets 200404 below.
        server = PlatformServer.shared().addApp("app-1");
        AppSpUtils.saveHost(context, server.url());
    }

    @Test
    public void conferenceInfoGivesTheRoomAndOneClientIdPerUser() throws Exception {
        EZRtcInfo.EZRtcInfoData alice = EzRtcAPI.getInstance().queryConferenceInfo(context, "app-1", "room-a", "alice", null);
        EZRtcConferenceInfo room = alice.getConferenceInfos();
        assertEquals("room-a", room.strRoomId);
        assertEquals(alice.getClientId(), room.clientId);
        // The reply also carries the dc-log upload address, here the server's own.
        assertEquals(server.url(), alice.dclogConfig.address);
        // The line id derives from the group line id as group * 10 + 1; group 3, for example,
        // gives 31.
        assertEquals(NetLineConfigUtils.getNetGroupLineId(context) * 10 + 1, NetLineConfigUtils.getNetLineId(context));

        // A second user of the same room shares its internal id and uuid but gets its own client
        // id, and asking again for the first user returns that user's id again.
        EZRtcConferenceInfo bob = EzRtcAPI.getInstance().queryConferenceInfo(context, "app-1", "room-a", "bob", "biz").getConferenceInfos();
        assertEquals(room.internalRoomId, bob.internalRoomId);
        assertEquals(room.roomUUID, bob.roomUUID);
        assertNotEquals(room.clientId, bob.clientId);
        assertEquals(room.clientId, EzRtcAPI.getInstance().queryConferenceInfo(context, "app-1", "room-a", "alice", null).getClientId());
    }

    @Test
    public void serverErrorsAndUnreadableRepliesBecomeBaseExceptions() {
        try {
            EzRtcAPI.getInstance().queryConferenceInfo(context, "unknown-app", "room-a", "alice", null);
            fail();
        } catch (BaseException e) {
            assertEquals(200404, e.getErrorCode());
            assertTrue(e.msg.contains("unknown-app"));
        }
        // A host path with no API behind it gives an unreadable reply, reported as 200001; the
        // finally block restores the host for the next tests.
        AppSpUtils.saveHost(context, server.url() + "/nowhere");
        try {
            EzRtcAPI.getInstance().queryConferenceInfo(context, "app-1", "room-a", "alice", null);
            fail();
        } catch (BaseException e) {
            assertEquals(200001, e.getErrorCode());
        } finally {
            AppSpUtils.saveHost(context, server.url());
        }
    }

    @Test
    public void speedTestInfoAndTokenAreTheOnesIssued() throws Exception {
        EZRtcSpeedTestInfo info = EzRtcAPI.getInstance().querySpeedTestInfo(context);
        // The ticket must be among those the server issued, and vtmPort must be the server's own
        // port.
        assertTrue(server.issuedTickets().contains(info.ticket));
        assertEquals(server.port(), info.vtmPort);

        // The token must likewise be one the server issued.
        TokenInfo token = ErtcAPI.getInstance().getRtcToken(context, "alice", "room-a", "app-token", 3);
        assertTrue(server.issuedTokens().contains(token.token));
    }
}
