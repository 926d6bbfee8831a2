/*
 * Probes whether the microphone can capture with the configured settings before real recording
 * starts.
 */
package com.oblatix.mediarecoder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;

public class AudioUtils {
    private static final String TAG = "AudioUtils";

    /**
     * Tries to record once from the microphone with the configured frequency and channels.
     */
    public static boolean checkMicSupport(AudioConfiguration audioConfiguration) {
        // Any channelCount other than 1 is treated as stereo.
        int channel = audioConfiguration.channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int bufferSize = AudioRecord.getMinBufferSize(audioConfiguration.frequency, channel, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for unsupported rate or channel settings.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfiguration.frequency, channel,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder can be created yet stay uninitialised, for example when the microphone is
            // unavailable.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            audioRecord.startRecording();
            // One buffer-sized read is enough; negative results are AudioRecord error codes.
            return audioRecord.read(new byte[bufferSize], 0, bufferSize) >= 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "checkMicSupport " + e);
            return false;
        } finally {
            // Runs on every path so the microphone is freed for the real capture.
            if (audioRecord != null) {
                try {
                    // stop throws IllegalStateException when recording never started, e.g. after
                    // the state check failed.
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                audioRecord.release();
            }
        }
    }
}
