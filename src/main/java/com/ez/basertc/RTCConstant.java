/*
 * Groups the value types that callers pass to and get from the engine API. The enums carry fixed
 * native values or resolution sizes, and plain holders carry encoder, room entry, engine setup and
 * speed test data. The holders have public mutable fields and no validation, so the engine reads
 * whatever the caller sets.
 */
package com.ez.basertc;

import android.content.Context;

/**
 * Public constants, parameter and result types of the RTC engine API.
 */
public class RTCConstant {

    /**
     * Video resolutions (width x height) with the recommended encoder bitrate in bps.
     */
    public enum ERTCVideoResolution {
        /**
         * Bitrates rise with pixel count: 320x240 (76,800 pixels) gets 200 kbps and 640x480
         * (307,200 pixels) gets 600 kbps.
         */
        ERTCVideoResolution_120_120(120, 120, 80_000),
        ERTCVideoResolution_160_160(160, 160, 100_000),
        ERTCVideoResolution_270_270(270, 270, 200_000),
        ERTCVideoResolution_480_480(480, 480, 350_000),
        ERTCVideoResolution_160_120(160, 120, 80_000),
        ERTCVideoResolution_240_180(240, 180, 120_000),
        ERTCVideoResolution_280_210(280, 210, 150_000),
        ERTCVideoResolution_320_240(320, 240, 200_000),
        ERTCVideoResolution_400_300(400, 300, 300_000),
        ERTCVideoResolution_480_360(480, 360, 400_000),
        ERTCVideoResolution_640_480(640, 480, 600_000),
        ERTCVideoResolution_960_720(960, 720, 1_000_000),
        ERTCVideoResolution_160_90(160, 90, 60_000),
        ERTCVideoResolution_1280_720(1280, 720, 1_200_000);

        private final int width;
        private final int height;
        private final int recommendBitrate;

        ERTCVideoResolution(int width, int height, int recommendBitrate) {
            this.width = width;
            this.height = height;
            this.recommendBitrate = recommendBitrate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getRecommendBitrate() {
            return recommendBitrate;
        }
    }

    /**
     * Encoder parameters; a videoBitrate of 0 or less means the resolution's recommended bitrate.
     */
    public static class ERTCVideoEncParam {
        public ERTCVideoResolution videoResolution;
        /**
         * Frames per second; no range is checked here.
         */
        public int videoFps;
        /**
         * For 1280x720 a value of 0 gives the 1,200,000 bps listed in the enum.
         */
        public int videoBitrate;
    }

    /**
     * Volume of one user, 0..255.
     */
    public static class AudioVolumeInfo {
        public String userId;
        public int volume;

        /**
         * Passing -56 stores 200, because masking keeps only the low eight bits; values already in
         * 0..255 stay unchanged.
         */
        public AudioVolumeInfo(String userId, int volume) {
            this.userId = userId;
            // The engine hands a raw signed byte.
            this.volume = volume & 0xFF;
        }
    }

    /**
     * Audio codec: OPUS at 48 kHz (native audio type 1).
     */
    public enum ErtcAudioCodeType {
        /**
         * The only codec listed; getValue() hands the native code 1.
         */
        OPUS(1);

        private final int value;

        ErtcAudioCodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Room entry through the platform server; the token is the room password.
     */
    public static class EnterParam {
        public String appId;
        public String roomId;
        public String token;
        /**
         * The base enterRoom takes this as the local user of the room.
         */
        public String userId;
    }

    /**
     * Room entry with the server addresses already known.
     */
    public static class EnterMeetingParam {
        public String appId;
        public String userRoomId;
        public String password;
        /**
         * The base enterRoom(EnterMeetingParam) takes the local user id from this field.
         */
        public String customerId;
        public String stsServer;
        public String vcServer;
        public String szPublicKey;
        public String roomUuid;
        public int authType;
        public int roomId;
        public int stsPort;
        public int vcPort;
        public int clientId;
        public int publicKeyVersion;
    }

    /**
     * Passed with enterRoom(EnterParam, Scene); the base class does not read it.
     */
    public enum Scene {
        CALL,
        MEETING
    }

    public static class RTCEngineConfig {
        /**
         * The base init does not read this; it uses only its appId argument.
         */
        public Context context;
        /**
         * null means OPUS.
         */
        public ErtcAudioCodeType audioCodeType;
    }

    /**
     * Delivered through RTCSpeedTestListener.onSpeedTestResult; every field is a plain int that
     * reads 0 when not set.
     */
    public static class SpeedTestResult {
        public int success;
        public int quality;
        public int upLostRate;
        public int downLostRate;
        public int rtt;
        public int availableUpBandwidth;
        public int availableDownBandwidth;
        public int stsConnect;
    }

    /**
     * Native log level, matched by value.
     */
    public enum BavLogLevel {
        /**
         * OFF is 0 and each step adds one, from ERROR at 1 up to TRACE at 5.
         */
        OFF(0),
        ERROR(1),
        WARN(2),
        INFO(3),
        DEBUG(4),
        TRACE(5);

        private final int value;

        BavLogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
