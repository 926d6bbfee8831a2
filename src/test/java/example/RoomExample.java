/*
 * Runs two SDK engines in one JVM against the shared PlatformServer. join builds an EZRtcImpl,
 * initialises it with the app context and app id, registers a listener and enters the same room,
 * then blocks until that user's own enter-success event. Listener callbacks print each event and
 * append it as "user: event" to received, and await polls that list while idling the main looper.
 * The test checks, in order, that bob sees alice enter, gets her custom message and sees her
 * leave.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCListener;
import com.ez.ezrtc.impl.EZRtcImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.PlatformServer;

/**
 * The README example: what an app does with the SDK. Bob is in room "demo"; Alice enters it,
 * sends Bob a custom message and leaves. Run it with {@code mvn -B -q test -Dtest=RoomExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExample {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so callbacks can add from any thread while await reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** The app's listener: prints what the engine reports to the user. */
    private RTCListener listener(String user) {
        // Every callback reports with the user prefix, so two engines' events share one list and
        // stay apart.
        return new RTCListener() {
            @Override public void onEnterRoomSuccess() { report(user, "entered the room"); }
            @Override public void onRemoteUserEnterRoom(String userId) { report(user, userId + " entered the room"); }
            @Override public void onRemoteUserLeaveRoom(String userId, int reason) { report(user, userId + " left the room"); }
            @Override public void onRecvCustomMsg(String userId, byte[] msg, int size) {
                report(user, "message from " + userId + ": " + new String(msg, 0, size));
            }
            // Errors are only reported, not thrown; the test then fails in await, naming the event
            // it was waiting for.
            @Override public void onError(int errorCode) { report(user, "error " + errorCode); }
        };
    }

    private void report(String user, String event) {
        System.out.println(user + ": " + event);
        received.add(user + ": " + event);
    }

    /** Waits for the event while the app's main looper runs. */
    private void await(String event) throws InterruptedException {
        // 750 rounds with a 20 ms sleep bound the wait at about 15 s, plus the time spent idling.
        for (int i = 0; i < 750 && !received.contains(event); i++) {
            // Runs whatever is queued on the main looper, which the test thread otherwise never
            // drives, so events the SDK posts there reach the listener.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The loop can end by running out of rounds, so the list is checked once more.
        if (!received.contains(event)) throw new AssertionError("no \"" + event + "\"");
    }

    private EZRtcImpl join(String user) throws InterruptedException {
        EZRtcImpl engine = new EZRtcImpl();
        RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
        config.context = app;
        // The same app id is given here and in EnterParam, and it matches the app added to the
        // server in run.
        engine.init(config, "demo-app");
        // Set before enterRoom, so the enter-success event has a listener.
        engine.setRtcListener(listener(user));
        RTCConstant.EnterParam param = new RTCConstant.EnterParam();
        param.appId = "demo-app";
        param.roomId = "demo";
        param.userId = user;
        param.token = "secret";
        engine.enterRoom(param, RTCConstant.Scene.MEETING);
        // join returns only after the enter succeeded, so the second user enters a room the first
        // is already in.
        await(user + ": entered the room");
        return engine;
    }

    @Test
    public void run() throws Exception {
        // The platform-server stand-in, and the SDK pointed at it.
        PlatformServer server = PlatformServer.shared().addApp("demo-app");
        // Stores the server's URL in the app's preferences before any engine is created, so the
        // engines built in join reach it.
        AppSpUtils.saveHost(app, server.url());

        EZRtcImpl bob = join("bob");
        EZRtcImpl alice = join("alice");
        await("bob: alice entered the room");

        alice.sendCustomMsg("hello, bob");
        await("bob: message from alice: hello, bob");

        alice.exitRoom();
        // Alice is destroyed only after bob has seen her leave, so the destroy cannot cut off the
        // exit.
        await("bob: alice left the room");
        alice.destroy();
        bob.exitRoom();
        bob.destroy();
    }
}
