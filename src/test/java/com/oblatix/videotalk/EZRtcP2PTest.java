/*
 * Runs two EZRtcP2P peers in one process and checks that they meet, that b plays a's audio, and
 * that they leave. The peers swap punch info before either starts, then start in the same room.
 * Each peer's callback writes join and quit events as strings onto its own queue, and the test
 * waits on those strings. Once a peer is released, a second start is refused.
 */
package com.oblatix.videotalk;

import static com.oblatix.videotalk.FarSide.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;
import com.oblatix.videotalk.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class EZRtcP2PTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every call uses room 77, so both peers land in the same room. The client id is appended to
     * the customer id, so client 22 shows up on the other queue as "join 22 " followed by that
     * name.
     */
    private static P2PTalkParam param(int clientId) {
        P2PTalkParam p = new P2PTalkParam();
        p.roomId = 77;
        p.clientId = clientId;
        p.password = "";
        p.secretKey = "0123456789012345678901234567890123456789";
        p.customerId = "王芳" + clientId;
        p.extensions = "";
        p.debugFilePath = "";
        return p;
    }

    private static EZRtcP2P peer(Application app, BlockingQueue<String> events) {
        EZRtcP2P p = new EZRtcP2P(app);
        p.configAV(true, false);
        p.setMsgCallBack(new EZEZRtcP2PCallback() {
            @Override
            public void onJoinRoom(BavClientJoinInfo info) {
                // The customer id arrives as bytes and is turned into a String, so the event can
                // be compared with the text the test waits for.
                events.add("join " + info.m_uClientId + " " + StringUtils.bytes2String(info.m_sCustomId));
            }

            @Override
            public void onQuitRoom(int roomId, int clientId) {
                events.add("quit " + roomId + " " + clientId);
            }
        });
        return p;
    }

    @Test
    public void peersMeetThroughTheirPunchInfoAndLeave() throws Exception {
        EZVideoMeetingTest.Sound sound = new EZVideoMeetingTest.Sound();
        BlockingQueue<String> ea = new LinkedBlockingQueue<>(), eb = new LinkedBlockingQueue<>();
        EZRtcP2P a = peer(app, ea), b = peer(app, eb);
        // b plays what it receives through its own audio engine (the Java echo cancelling path).
        b.setAudioConfiguration(AudioConfiguration.createDefault());
        // The punch info must be swapped before start: b gets a's info from the send role, and a
        // gets b's info from the receive role.
        b.setPeerConnection(a.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.P2P_ROLE_SEND).data);
        a.setPeerConnection(b.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.P2P_ROLE_RECV).data);
        assertEquals(0, a.start(param(11)));
        // A secret key shorter than the 40 bytes the native field holds is copied as it is.
        P2PTalkParam pb = param(22);
        pb.secretKey = "0123456789";
        assertEquals(0, b.start(pb));
        await(ea, "join 22 王芳22");
        await(eb, "join 11 王芳11");
        sound.assertPlayed("b plays the audio frames of a");

        // a stops first, so b's queue gets a quit for room 77 and client 11 while b is still in
        // the room.
        a.stop(21);
        await(eb, "quit 77 11");
        a.release();
        b.stop(21);
        b.release();
        // After release the same peer can no longer start, and the call returns -1 instead of 0.
        assertEquals(-1, a.start(param(11)));
        sound.close();
    }
}
