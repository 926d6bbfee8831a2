package com.oblatix.videotalk;

import static org.junit.Assert.assertNotNull;

import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.talk.TalkParam;
import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The far side of a talk (a device or a second client), a client of the engine through JNAApi. */
class FarSide implements JNAApi.MsgCallback, PCMCallback, JNAApi.LogCallback {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    final long handle;

    /** Joins room roomId (0 creates one) as a talk client. */
    FarSide(int roomId) {
        TalkParam p = new TalkParam();
        p.m_iRoomId = roomId;
        handle = JNAApi.sJNAApi.ez_talk_create(p.toJNAParam(), this, this);
        JNAApi.sJNAApi.ez_meeting_setPCMCallback(handle, this);
        JNAApi.sJNAApi.ez_talk_start(handle);
    }

    @Override
    public int onMsg(int type, int msg, Pointer data, int len, long user, int clientId) {
        events.add(type + "/" + msg + " " + clientId + (msg == 6 ? " " + data.getString(0) : "")
                + (msg == 13 ? " " + data.getShort(4) : ""));
        return 0;
    }

    @Override
    public void onAudioData(Pointer data, int len) {
        synchronized (pcm) {
            pcm.write(data.getByteArray(0, len), 0, len);
        }
    }

    @Override
    public void onLog(Pointer buff, int len, long user) {
        events.add("log " + buff.getString(0));
    }

    void release() {
        JNAApi.sJNAApi.ez_talk_destroy(handle);
    }

    /** Waits for the first event that starts with prefix (events before it are dropped). */
    static String await(BlockingQueue<String> q, String prefix) throws InterruptedException {
        for (String e; (e = q.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        assertNotNull("no event " + prefix, null);
        return null;
    }
}
