/* Stand-in for the audio engine com.mediaplayer.audio.AudioEngine, which cannot be had here: capture through
 * Android's AudioRecord in 20 ms frames to the capture and record callbacks, playback of the PCM put in through
 * AudioTrack. The engine's own software 3A (AEC, AGC, ANR models) is not rebuilt: those settings are accepted and
 * have no effect. */
package com.mediaplayer.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioEngine {
    private AudioCodecParam recordParam;
    private AudioCodecParam playParam;
    private AudioEngineCallBack.CaptureDataCallBack captureCallBack;
    private AudioEngineCallBack.RecordDataCallBack recordCallBack;
    private int recordSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int playStreamType = AudioManager.STREAM_VOICE_CALL;
    private String writeDir;
    private FileOutputStream captureFile;
    private volatile AudioRecord record;
    private Thread recordThread;
    private AudioTrack track;

    public AudioEngine(int type) {
    }

    public int open() {
        return 0;
    }

    public void close() {
        stopRecord();
        stopPlay();
    }

    /** type 1: capture parameters, 2: playback parameters. */
    public int setAudioParam(AudioCodecParam param, int type) {
        if (param == null || param.nSampleRate <= 0 || param.nChannel <= 0) {
            return -1;
        }
        if (type == 1) {
            recordParam = param;
        } else if (type == 2) {
            playParam = param;
        } else {
            return -1;
        }
        return 0;
    }

    public int setAudioCallBack(AudioEngineCallBack.CaptureDataCallBack callBack, int type) {
        captureCallBack = callBack;
        return 0;
    }

    public int setAudioCallBack(AudioEngineCallBack.RecordDataCallBack callBack, int type) {
        recordCallBack = callBack;
        return 0;
    }

    public synchronized int startRecord() {
        if (recordParam == null) {
            return -1;
        }
        if (record != null) {
            return 0;
        }
        final int rate = recordParam.nSampleRate;
        final int frame = rate / 50 * recordParam.nChannel * 2;
        int channel = recordParam.nChannel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int min = AudioRecord.getMinBufferSize(rate, channel, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord r = new AudioRecord(recordSource, rate, channel, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frame * 4));
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            return -1;
        }
        r.startRecording();
        record = r;
        openCaptureFile();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[frame];
                long next = System.currentTimeMillis();
                while (record == r) {
                    int n = r.read(buf, 0, frame);
                    if (n <= 0) {
                        break;
                    }
                    deliver(buf, n);
                    // Keeps to real time where a read returns at once.
                    next += n * 1000L / (rate * recordParam.nChannel * 2);
                    long wait = next - System.currentTimeMillis();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }, "AudioEngine-record");
        recordThread.start();
        return 0;
    }

    public void stopRecord() {
        AudioRecord r;
        Thread t;
        synchronized (this) {
            r = record;
            t = recordThread;
            record = null;
            recordThread = null;
        }
        if (r == null) {
            return;
        }
        if (t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        r.stop();
        r.release();
        closeCaptureFile();
    }

    public synchronized int startPlay() {
        if (playParam == null) {
            return -1;
        }
        if (track != null) {
            return 0;
        }
        int channel = playParam.nChannel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int min = AudioTrack.getMinBufferSize(playParam.nSampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack t = new AudioTrack(playStreamType, playParam.nSampleRate, channel, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(min, playParam.nSampleRate / 10), AudioTrack.MODE_STREAM);
        if (t.getState() != AudioTrack.STATE_INITIALIZED) {
            t.release();
            return -1;
        }
        t.play();
        track = t;
        return 0;
    }

    public synchronized void stopPlay() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    /** PCM to play. */
    public synchronized void inputData(byte[] data, int len) {
        if (track != null) {
            track.write(data, 0, len);
        }
    }

    /** PCM captured by the app, in place of the microphone. */
    public void inputRecordData(byte[] data, int len) {
        deliver(data, len);
    }

    public int getAECSessionID() {
        AudioRecord r = record;
        if (r != null) {
            return r.getAudioSessionId();
        }
        synchronized (this) {
            return track != null ? track.getAudioSessionId() : 0;
        }
    }

    public void setSystemAGCEnable(boolean enable) {
    }

    public void setSystemANREnable(boolean enable) {
    }

    public void setRecordSource(int source) {
        recordSource = source;
    }

    public void setPlayStreamType(int type) {
        playStreamType = type;
    }

    /** Writes the captured PCM to dir + "capture.pcm" while recording. */
    public void setWriteFileEx(boolean enable, String dir) {
        writeDir = enable ? dir : null;
    }

    public void setAGCMaxGain(int gain) {
    }

    public void setAnrParam(int type, AudioCodecParam.AnrParam param) {
    }

    public void enable3AEZAlgorithm(int type) {
    }

    public void setEZ3AAlgorithmModel(String path) {
    }

    public void openAGC(int type, boolean open, int level) {
    }

    public void setAgcParam(int type, AudioCodecParam.AgcParam param) {
    }

    public void setAECType(int type) {
    }

    public void setAecParam(AudioEngineParam param) {
    }

    public void setAecConfig(int aecEnable, int aecLevel, int anrEnable, int anrLevel, int refLen) {
    }

    public void changeOutputBitrate(int bps) {
    }

    private void deliver(byte[] buf, int len) {
        byte[] data = new byte[len];
        System.arraycopy(buf, 0, data, 0, len);
        synchronized (this) {
            if (captureFile != null) {
                try {
                    captureFile.write(data);
                } catch (IOException e) {
                    closeCaptureFile();
                }
            }
        }
        if (captureCallBack != null) {
            captureCallBack.onCaptureDataCallBack(data, len);
        }
        if (recordCallBack != null) {
            recordCallBack.onRecordDataCallBack(data, len);
        }
    }

    private synchronized void openCaptureFile() {
        if (writeDir != null) {
            try {
                captureFile = new FileOutputStream(writeDir + "capture.pcm");
            } catch (IOException e) {
                captureFile = null;
            }
        }
    }

    private synchronized void closeCaptureFile() {
        if (captureFile != null) {
            try {
                captureFile.close();
            } catch (IOException ignored) {
            }
            captureFile = null;
        }
    }
}
