package com.oblatix.mediarecoder;

/**
 * Error codes raised by capture and encoding through EZMediaRecorder.collectCaptureAndEncodeError.
 */
public interface CaptureAndEncodeErrorConstants {
    /** audio capture */
    int AUDIO_CAPTURE = 10000;
    /** the microphone cannot record, or starting the recording failed */
    int AUDIO_CAPTURE_START_FAILED = 10150;
    /** opening or setting up the audio engine failed */
    int AUDIO_ENGINE_FAILED = 10151;
    /** playing failed, or no microphone permission */
    int AUDIO_CAPTURE_AUTHORIZE_FAILED = 10152;

    /** video capture */
    int VIDEO_CAPTURE = 20000;
    /** the configured preview size is not supported by the camera */
    int CAMERA_PREVIEW_SIZE_NOT_SUPPORTED = 20101;
    int CAMERA_OPEN_FAILED = 20150;
    int CAMERA_START_PREVIEW_FAILED = 20151;
    int CAMERA_SET_PARAMETERS_FAILED = 20152;
    /** no camera permission */
    int VIDEO_CAPTURE_AUTHORIZE_FAILED = 20153;
    /** the camera reported an error or was disconnected */
    int CAMERA_ERROR = 20154;
    int CAMERA_SWITCH_FAILED = 20201;
    /** the media projection stopped */
    int SCREEN_PROJECTION_STOPPED = 20301;
    /** screen capture needs API 21 */
    int SCREEN_CAPTURE_NOT_SUPPORTED = 20303;
    /** VirtualDisplay.setSurface failed */
    int SCREEN_SET_SURFACE_FAILED = 20304;

    /** the camera video pipeline failed and must be restarted */
    int VIDEO_PIPELINE_RESTART = 30252;

    /** the video encoder could not be configured */
    int VIDEO_ENCODER_CONFIG_FAILED = 40151;
}
