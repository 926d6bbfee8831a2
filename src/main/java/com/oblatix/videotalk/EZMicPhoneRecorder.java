/*
 * Microphone recorder that wraps the base recorder's start and stop with a MediaProcessor.
 * setHandler creates the processor once, bound to the native talk handle and a handler, and start
 * registers it as the codec listener until stop clears it. start returns -1 until setHandler has
 * run. External audio can be fed in: playback PCM only through a SoftAudioController, captured PCM
 * through any controller.
 */
package com.oblatix.videotalk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZAudioRecorder;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.videotalk.custom.SoftAudioController;

/**
 * desc   : 麦克风录制器
 */
public class EZMicPhoneRecorder extends EZAudioRecorder {

    private final AudioManager audioManager;

    private AudioConfiguration audioConfiguration = AudioConfiguration.createDefault();

    private MediaProcessor mediaProcessor;

    public EZMicPhoneRecorder(Context context, IAudioController controller) {
        super(controller);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first call has any effect; later calls return early and keep the first handle,
     * handler and mode.
     */
    public void setHandler(long handle, Handler handler, int mode, boolean calcAudioLevel) {
        if (mediaProcessor != null) {
            return;
        }
        mediaProcessor = new MediaProcessor(mode, handler);
        mediaProcessor.setTalkHandle(handle);
        mediaProcessor.setCalcAudioLevel(calcAudioLevel);
    }

    @Override
    public void setAudioConfig(AudioConfiguration audioConfig) {
        super.setAudioConfig(audioConfig);
        // Kept alongside the base class's copy of the configuration.
        this.audioConfiguration = audioConfig;
    }

    private void chooseVoiceMode() {

    }


    /**
     * The codec listener is set before the null check, so without a processor it is set to null
     * and start returns -1 without recording. With a processor, onStartBefore and onStartOver
     * bracket the base start, and the base result code is returned.
     */
    @Override
    public synchronized int start() {
        setOnCodecListener(mediaProcessor);
        if (mediaProcessor != null) {
            // 开始
            mediaProcessor.onStartBefore();
            chooseVoiceMode();
            int code = super.start();
            mediaProcessor.onStartOver();
            return code;
        } else {
            return -1;
        }

    }

    @Override
    public synchronized void stop() {
        // The listener is cleared before the base stop, so no further encoded data reaches the
        // processor while it stops.
        setOnCodecListener(null);
        super.stop();
        if (mediaProcessor != null) {
            mediaProcessor.onStop();
        }
    }

    /**
     * Ignored until setHandler has created the processor.
     */
    public void setCanPushData(boolean canPushData) {
        if (mediaProcessor != null) {
            mediaProcessor.setCanPushData(canPushData);
        }
    }

    /**
     * 传入外部音频数据
     *
     * @param data
     * @param nDataLen
     */
    public void inputAudioData(byte[] data, int nDataLen) {
        // Any controller other than SoftAudioController ignores this data without notice.
        if (mAudioController instanceof SoftAudioController) {
            ((SoftAudioController) mAudioController).inputAudioData(data, nDataLen);
        }
    }

    /**
     * 传入外部采集的音频数据
     *
     * @param data
     * @param nDataLen
     */
    public void inputCaptureData(byte[] data, int nDataLen) {
        mAudioController.inputCaptureData(data, nDataLen);
    }

}
