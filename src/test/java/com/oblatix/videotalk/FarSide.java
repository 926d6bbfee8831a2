/*
 * Runs one talk client of the native engine through JNAApi for tests. The constructor creates the
 * talk with its callbacks, installs the PCM callback and starts it. The engine then calls back:
 * onMsg and the log lambda turn each event into a string in the events queue, which a test reads
 * with await, and onAudioData appends audio to the pcm buffer. release destroys the native handle
 * when the test is done.
 */
package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.talk.TalkParam;
import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The far side of a talk (a device or a second client), a client of the engine through JNAApi. */
class FarSide {
    /**
     * Filled by the message and log callbacks and drained by await; an event that await passes
     * over while looking for another is gone for later calls.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Chunks are appended in arrival order; writes lock pcm itself, so a reader that locks the
     * same object sees only whole chunks.
     */
    final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    final long handle;
    // One object per callback: JNA gives an object one callback method.
    private final JNAApi.MsgCallback msg = this::onMsg;
    /**
     * Held in fields so the callback objects stay reachable for as long as this FarSide does; JNA
     * does not keep them alive for native code on its own.
     */
    private final PCMCallback pcmCallback = this::onAudioData;
    /**
     * Log lines go to the same queue with a "log " prefix, so await can skip or match them like
     * messages; buff is read as a NUL-terminated string.
     */
    private final JNAApi.LogCallback log = (buff, len, user) -> events.add("log " + buff.getString(0));

    /** Joins room roomId (0 creates one) as a talk client. */
    FarSide(int roomId) {
        TalkParam p = new TalkParam();
        p.m_iRoomId = roomId;
        // The message and log callbacks are bound at create and the PCM callback before start, so
        // audio produced as soon as the talk runs already has a receiver.
        handle = JNAApi.sJNAApi.ez_talk_create(p.toJNAParam(), msg, log);
        JNAApi.sJNAApi.ez_meeting_setPCMCallback(handle, pcmCallback);
        JNAApi.sJNAApi.ez_talk_start(handle);
    }

    /**
     * Formats each message as "type/msg clientId". When msg is 6 it adds data read as a C string,
     * and when msg is 13 the 16-bit value at byte offset 4; for type 1, msg 6, client 2 and data
     * "ab" the event is "1/6 2 ab". For other msg values data is not read.
     */
    private int onMsg(int type, int msg, Pointer data, int len, long user, int clientId) {
        events.add(type + "/" + msg + " " + clientId + (msg == 6 ? " " + data.getString(0) : "")
                + (msg == 13 ? " " + data.getShort(4) : ""));
        return 0;
    }

    private void onAudioData(Pointer data, int len) {
        synchronized (pcm) {
            // Copies the bytes into Java memory before returning, so nothing uses the pointer
            // after the callback.
            pcm.write(data.getByteArray(0, len), 0, len);
        }
    }

    void release() {
        JNAApi.sJNAApi.ez_talk_destroy(handle);
    }

    /** Waits up to 5 s for the first event that starts with prefix (events before it are dropped). */
    static String await(BlockingQueue<String> q, String prefix) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        // The deadline is fixed once, so all polls together wait at most 5 s; after it passes,
        // poll gets a zero or negative timeout and returns null unless an event is already queued.
        long end = System.currentTimeMillis() + 5000;
        for (String e; (e = q.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (e.startsWith(prefix)) {
                return e;
            }
            // Skipped events are kept only for the failure message, which lists them in arrival
            // order.
            seen.append(e).append('\n');
        }
        throw new AssertionError("no event " + prefix + " after:\n" + seen);
    }
}
