package com.oblatix.mediarecoder;

/**
 * Error codes raised by capture and encoding through EZMediaRecorder.collectCaptureAndEncodeError.
 */
public interface CaptureAndEncodeErrorConstants {
    /** the camera video pipeline failed and must be restarted */
    int VIDEO_PIPELINE_RESTART = 30252;
}
