/*
 * Robolectric tests of the dc-log pipeline: events and statistics handed to EZDcLogEventPresenter
 * and EZDcLogManager are uploaded to the shared PlatformServer and checked there. Each test gets a
 * fresh random session id, user and room uuid, so received() picks out only its own entries from a
 * server that other tests also post to. The After method holds off the next test until any upload
 * in progress is done.
 */
package com.ez.dclog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ez.dclog.params.event.ERTCEventOpenDevice;
import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;
import com.ez.dclog.statistics.RTCRecvDetailStat;
import com.ez.dclog.statistics.RTCSendDetailStat;
import com.ez.network.BaseRTC;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DcLogTest {
    private Context context;
    private PlatformServer server;
    private String session;

    @Before
    public void enterRoom() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = PlatformServer.shared();
        // The app id is copied into every entry, as the appId assertion checks.
        BaseRTC.getInstance().setAppId("app-1");
        // Points the presenter's uploads at the server's address.
        EZDcLogPresenter.getInstance().init(context, true, server.url());
        // What the engine sets when it enters a room.
        session = UUID.randomUUID().toString();
        EZDcLogManager.sessionId = session;
        EZDcLogManager.userId = "alice";
        EZDcLogManager.roomUuid = "room-uuid";
    }

    @After
    public void awaitUploadEnd() {
        synchronized (EZDcLogPresenter.getInstance()) {
            // doUpload holds this lock until it is done with the batch it sent, so the next test
            // does not touch the caches while it does.
        }
    }

    private List<JsonObject> received(int count) throws InterruptedException {
        // Waits up to 10 s for count entries that carry this test's session id; entries of other
        // tests are ignored.
        return server.awaitLogEntries(e -> e.has("sessionId") && session.equals(e.get("sessionId").getAsString()), count, 10_000);
    }

    @Test
    public void eventsReachTheCollectorWithTheirSession() throws Exception {
        EZDcLogEventPresenter events = EZDcLogEventPresenter.getInstance();
        // submitEvent takes the event type, the elapsed time, an error code or null, and an
        // optional event object whose JSON lands in rtcStats.
        events.submitEvent(context, "open_device", 12, null, ERTCEventOpenDevice.getInstance().setDeviceType(1).setDeviceName("camera"));
        events.submitEvent(context, "join_room", 340, "200404", null);
        // Sends what is cached; received() then waits for it to arrive.
        EZDcLogPresenter.getInstance().upLoadLastAndClose();

        List<JsonObject> got = received(2);
        assertEquals(2, got.size());
        assertEquals("open_device", got.get(0).get("eventType").getAsString());
        assertEquals(12, got.get(0).get("elapseTime").getAsLong());
        assertTrue(got.get(0).get("rtcStats").getAsString().contains("camera"));
        assertEquals("200404", got.get(1).get("errorCode").getAsString());
        // Each entry also carries context: the appId set on BaseRTC, the room uuid from
        // EZDcLogManager and a client type of 204.
        assertEquals("app-1", got.get(1).get("appId").getAsString());
        assertEquals(204, got.get(1).get("clnType").getAsInt());
        assertEquals("room-uuid", got.get(1).get("roomUuid").getAsString());
        // Only uploads that hold both entries are checked: two entries go up without gzip.
        for (PlatformServer.Upload upload : server.uploads()) {
            if (upload.entries.containsAll(got)) {
                assertEquals(false, upload.gzip);
            }
        }
    }

    @Test
    public void anEntryWithFormCharactersArrivesWhole() throws Exception {
        // The name holds a space, a plus, a comma and a percent sign, which form encoding treats
        // specially; it must arrive unchanged.
        String name = "USB cam+mic, 100%";
        EZDcLogEventPresenter.getInstance().submitEvent(context, "open_device", 1, null, ERTCEventOpenDevice.getInstance().setDeviceName(name));
        EZDcLogPresenter.getInstance().upLoadLastAndClose();
        List<JsonObject> got = received(1);
        assertEquals(1, got.size());
        assertTrue(got.get(0).get("rtcStats").getAsString().contains(name));
    }

    @Test
    public void moreThanTenEntriesArriveGzipped() throws Exception {
        // Twelve entries go in one flush: at least one upload of more than ten entries must be
        // gzipped, unlike the two-entry upload above.
        for (int i = 0; i < 12; i++) {
            EZDcLogEventPresenter.getInstance().submitEvent(context, "subscribe", i, null, null);
        }
        EZDcLogPresenter.getInstance().upLoadLastAndClose();
        assertEquals(12, received(12).size());
        boolean gzipped = false;
        for (PlatformServer.Upload upload : server.uploads()) {
            gzipped |= upload.gzip && upload.entries.size() > 10;
        }
        assertTrue(gzipped);
    }

    @Test
    public void anEntrySubmittedDuringAnUploadGoesWithTheLastUpload() throws Exception {
        EZDcLogEventPresenter events = EZDcLogEventPresenter.getInstance();
        // Holding the server's monitor stalls its upload handler, so the first upload stays in
        // flight while the second entry is submitted.
        synchronized (server) {
            events.submitEvent(context, "open_beauty", 1, null, null);
            EZDcLogPresenter.getInstance().upLoadLastAndClose();
            // The collector's thread waits for this lock: the upload is under way.
            long me = Thread.currentThread().getId();
            // Spins until some thread is blocked on a lock that this thread owns, which means the
            // server's handler has reached the monitor.
            while (Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
                    .noneMatch(t -> t.getLockOwnerId() == me)) {
                Thread.onSpinWait();
            }
            // This entry comes in during the first upload and must still go out with the second
            // flush, giving two entries in all.
            events.submitEvent(context, "close_beauty", 1, null, null);
            EZDcLogPresenter.getInstance().upLoadLastAndClose();
        }
        assertEquals(2, received(2).size());
    }

    @Test
    public void anAddressEndingInTheStatisticsEndpointIsPostedToOnce() throws Exception {
        // An address that already ends in either endpoint is posted to as it is, once each, so two
        // entries arrive.
        for (String endpoint : List.of("/statistics.do", "/multistatistics.do")) {
            EZDcLogHttpHelper helper = new EZDcLogHttpHelper();
            helper.init(context, server.url() + endpoint);
            assertTrue(endpoint, helper.submit(List.of("{\"sessionId\":\"" + session + "\"}")));
        }
        assertEquals(2, received(2).size());
    }

    @Test
    public void mainStatisticsAndOneDetailPerStreamAndIntervalAreUploaded() throws Exception {
        EZDcLogManager manager = EZDcLogManager.getInstance();
        manager.enable = true;
        manager.interval = 60;
        // newMainStat(3) sets the supplier that the final report carries as 3.
        manager.newMainStat(3);
        manager.startMainStat();
        // A report goes out as it was when it was made.
        manager.onMainStatistics(manager.mainStat);
        // Accumulated sizes are scaled when reported: 500 becomes 500 * 2 * 128 = 128000 and 50
        // becomes 12800, as asserted below.
        manager.setMainStatAccuVideoByte(500);
        manager.setMainStatAccuAudioByte(50);
        // A 1280 x 720 frame counts 1 toward remoteHdVideoTime.
        manager.setMainStatAccuRemoteVideoTime(1280, 720, 1);
        RTCSendDetailStat first = new RTCSendDetailStat();
        first.mediaType = 1;
        // Two send details come from one user and a receive detail from another; the entries with
        // this session are awaited below.
        manager.onDetailStatistics(first, true, false, "alice");
        manager.onDetailStatistics(new RTCSendDetailStat(), true, false, "alice");
        manager.onDetailStatistics(new RTCRecvDetailStat(), false, true, "bob");
        // stopMainStat closes the report and stopUpLoad sends what is pending, so both reports can
        // be awaited by their shared beginTime.
        manager.stopMainStat();
        manager.stopUpLoad();

        long begin = manager.mainStat.beginTime;
        List<JsonObject> mains = server.awaitLogEntries(e -> e.has("beginTime") && e.get("beginTime").getAsLong() == begin, 2, 10_000);
        assertEquals(0, mains.get(0).get("sendVideoBytes").getAsLong());
        JsonObject main = mains.get(1);
        assertEquals(2, received(2).size());
        assertEquals(session, main.get("sid").getAsString());
        assertEquals("alice", main.get("userId").getAsString());
        assertEquals("room-uuid", main.get("roomId").getAsString());
        // The closed report names the session sid instead of sessionId and the room uuid roomId,
        // and it carries a fixed systemName.
        assertEquals("app_ertc_videoTalk_statistics", main.get("systemName").getAsString());
        assertEquals(3, main.get("supplier").getAsInt());
        assertEquals(500 * 2 * 128, main.get("sendVideoBytes").getAsLong());
        assertEquals(50 * 2 * 128, main.get("sendAudioBytes").getAsLong());
        assertEquals(1, main.get("remoteHdVideoTime").getAsLong());
    }

    @Test
    public void qualityStatsReachTheListenerOncePerTick() throws Exception {
        EZDcLogManager manager = EZDcLogManager.getInstance();
        // Counts down once per listener callback: one local audio report and one remote video
        // report.
        CountDownLatch latch = new CountDownLatch(2);
        ERTCLocalAudioStats audio = new ERTCLocalAudioStats();
        ERTCRemoteVideoStats video = new ERTCRemoteVideoStats();
        Object[] seen = new Object[2];
        manager.setRtcStatsListener(new RTCStatsListener() {
            @Override
            public void onLocalAudioStats(ERTCLocalAudioStats stats) {
                seen[0] = stats;
                latch.countDown();
            }

            @Override
            public void onRemoteVideoStats(ERTCRemoteVideoStats stats) {
                seen[1] = stats;
                latch.countDown();
            }
        });
        // The stats are placed directly, and assertSame below shows that these very objects reach
        // the listener.
        manager.ertcLocalAudioStats = audio;
        manager.ertcRemoteVideoStats.put("bob", video);
        // A short interval of 20 lets the ticks arrive within the 5-second wait.
        manager.setQualityInterval(20);
        manager.startQualityStats();
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Stopping clears what was stored: the local audio stats become null and the remote map
        // empties.
        manager.stopQualityStats();
        manager.setRtcStatsListener(null);
        assertSame(audio, seen[0]);
        assertSame(video, seen[1]);
        assertNull(manager.ertcLocalAudioStats);
        assertTrue(manager.ertcRemoteVideoStats.isEmpty());
    }
}
