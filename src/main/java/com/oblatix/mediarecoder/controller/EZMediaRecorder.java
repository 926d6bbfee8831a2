/*
 * Checks whether the device and the given video and audio configurations can be used for
 * recording, and carries a process-wide error listener. check runs its tests in a fixed order:
 * platform version, echo-cancellation settings, camera state, codec availability, codec
 * configuration and microphone. It returns the code of the first test that fails, or NO_ERROR. The
 * listener and the hard-encode flag are static, so every instance shares them.
 */
package com.oblatix.mediarecoder.controller;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;

import com.oblatix.mediarecoder.audio.AudioUtils;
import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.mediacodec.AudioMediaCodec;
import com.oblatix.mediarecoder.mediacodec.MediaCodecHelper;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodec;
import com.oblatix.mediarecoder.utils.LogUtil;

public class EZMediaRecorder {
    private static final String TAG = "EZMediaRecorder";

    public static final int NO_ERROR = 0;   //可用
    public static final int VIDEO_TYPE_ERROR = 1;   //视频类型错误
    public static final int AUDIO_TYPE_ERROR = 2;   //音频类型错误
    public static final int VIDEO_CONFIGURATION_ERROR = 3;  //视频编码器配置错误
    public static final int AUDIO_CONFIGURATION_ERROR = 4;  //音频编码器配置错误
    public static final int CAMERA_ERROR = 5;   //相机错误
    public static final int AUDIO_ERROR = 6;    //音频采集错误
    public static final int AUDIO_AEC_ERROR = 7;    //音频回声消除错误
    public static final int SDK_VERSION_ERROR = 8;  //SDK版本错误

    public static boolean mIsHardEncode = true;
    /**
     * Static, so setting it replaces the listener for all callers; collectCaptureAndEncodeError
     * does nothing while it is null.
     */
    private static OnCaptureAndEncodeErrorListener mOnCaptureAndEncodeErrorListener;

    public static void setOnErrorListener(OnCaptureAndEncodeErrorListener listener) {
        EZMediaRecorder.mOnCaptureAndEncodeErrorListener = listener;
    }

    public static void collectCaptureAndEncodeError(int error) {
        if (mOnCaptureAndEncodeErrorListener != null) {
            mOnCaptureAndEncodeErrorListener.onError(error);
        }
    }

    public int check(VideoConfiguration videoConfiguration, AudioConfiguration audioConfiguration) {
        // JELLY_BEAN_MR2 is API level 18; any lower version fails before every other test.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LogUtil.w(TAG, "Android sdk version error");
            return SDK_VERSION_ERROR;
        }

        if (!checkAec(audioConfiguration)) {
            LogUtil.w(TAG, "Doesn't support audio aec");
            return AUDIO_AEC_ERROR;
        }

        // Camera state is read from the CameraHolder singleton, so the camera must already be
        // opened there before check is called.
        if (!isCameraOpen()) {
            LogUtil.w(TAG, "The camera have not open");
            return CAMERA_ERROR;
        }

        MediaCodecInfo videoCodecInfo = MediaCodecHelper.selectCodec(videoConfiguration.mime);
        if (videoCodecInfo == null) {
            LogUtil.w(TAG, "Video type error");
            return VIDEO_TYPE_ERROR;
        }

        MediaCodecInfo audioCodecInfo = MediaCodecHelper.selectCodec(audioConfiguration.mime);
        if (audioCodecInfo == null) {
            LogUtil.w(TAG, "Audio type error");
            return AUDIO_TYPE_ERROR;
        }

        // A null encoder built from this configuration is reported as a configuration error,
        // separate from the missing-type error above.
        MediaCodec videoMediaCodec = VideoMediaCodec.getVideoMediaCodec(videoConfiguration, false);
        if (videoMediaCodec == null) {
            LogUtil.w(TAG, "Video mediacodec configuration error");
            return VIDEO_CONFIGURATION_ERROR;
        }

        MediaCodec audioMediaCodec = AudioMediaCodec.getAudioMediaCodec(audioConfiguration);
        if (audioMediaCodec == null) {
            LogUtil.w(TAG, "Audio mediacodec configuration error");
            return AUDIO_CONFIGURATION_ERROR;
        }

        if (!AudioUtils.checkMicSupport(audioConfiguration)) {
            LogUtil.w(TAG, "Can not record the audio");
            // Only the microphone failure is also sent to the error listener, with its own code,
            // alongside the returned AUDIO_ERROR.
            collectCaptureAndEncodeError(10150);
            return AUDIO_ERROR;
        }

        return NO_ERROR;
    }

    private boolean checkAec(AudioConfiguration audioConfiguration) {
        // When echo cancellation is requested, only 8000 Hz or 16000 Hz mono input passes. For
        // example, aec with 44100 Hz, or with 16000 Hz stereo, makes check return AUDIO_AEC_ERROR.
        // Without aec, any frequency and channel count pass.
        if (audioConfiguration.aec) {
            if (audioConfiguration.frequency != 8000 && audioConfiguration.frequency != 16000) {
                return false;
            }

            if (audioConfiguration.channelCount != 1) {
                return false;
            }

            return true;
        }

        return true;
    }

    private boolean isCameraOpen() {
        // Any state other than INIT counts as open.
        return CameraHolder.instance().getState() != CameraHolder.State.INIT;
    }

    public interface OnCaptureAndEncodeErrorListener {
        public void onError(int error);
    }
}
