/*
 * Groups the engine's enums and default settings; each enum keeps the int value that is passed on,
 * in its value field.
 */
package com.ez.ezrtc.model;

/**
 * Engine-internal parameters and enums of EZRtc.
 */
public class EZRtcParam {

    /**
     * Join state of the room.
     */
    public enum State {
        INIT,
        JOINING,
        SUCCEED,
        FAILED
    }

    /**
     * Public stream selector: -1 none, 0 main (big) stream, 1 sub (small) stream.
     */
    public enum StreamType {
        /**
         * value is the int passed on for each choice: MAIN 0, SUB 1, NONE -1.
         */
        MAIN(0),
        SUB(1),
        NONE(-1);

        public final int value;

        StreamType(int value) {
            this.value = value;
        }
    }

    /**
     * Stream type of the statistics, as ERTCStreamTypeUtils maps the native one.
     */
    public enum LogStreamType {
        /**
         * Values returned by ERTCStreamTypeUtils.getStreamType are compared against these.
         */
        BIG(1),
        MIN(2),
        SHARE(4);

        public final int value;

        LogStreamType(int value) {
            this.value = value;
        }
    }

    /**
     * Type of a transparent message from the media server.
     */
    public enum TransparentType {
        /**
         * Matched against EZRtcBavClientTransparent.type to choose the callback a message goes to.
         */
        RECONNECT_STATICS(1),
        REMOTE_REJOIN(2),
        SUBSCRIBE_PERMISSION(3),
        SUBSCRIBE_RESULT(4);

        public final int value;

        TransparentType(int value) {
            this.value = value;
        }
    }

    /**
     * Camera capture settings.
     */
    public static class CameraParam {
        public boolean front;
        public boolean portrait;
        public int fps;

        /**
         * Front camera, portrait, 15 fps.
         */
        public static CameraParam createDefault() {
            CameraParam param = new CameraParam();
            param.front = true;
            param.portrait = true;
            param.fps = 15;
            return param;
        }
    }

    /**
     * Video encoder settings; bitrate in bps, ifi the I-frame interval in seconds.
     */
    public static class EncodeParam {
        public int width;
        public int height;
        public int fps;
        public int ifi;
        public int bitrate;

        /**
         * 640x480 at 15 fps with an I-frame every 2 s, i.e. every 30 frames, at 600 kbps.
         */
        public static EncodeParam createDefault() {
            EncodeParam param = new EncodeParam();
            param.width = 640;
            param.height = 480;
            param.fps = 15;
            param.ifi = 2;
            param.bitrate = 600_000;
            return param;
        }
    }

    /**
     * Screen share encoder settings.
     */
    public static class ScreenEncodeParam {
        /**
         * No defaults here: every field is 0 until the caller sets it.
         */
        public int bitrate;
        public int fps;
        public int ifi;
        public int width;
        public int height;
    }
}
