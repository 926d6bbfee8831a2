/*
 * Wraps a native AudioEngine for capture and playback, building and configuring one shared engine
 * lazily through initParam the first time start or startPlay runs. start registers two engine
 * callbacks: level data goes to getAudioLevel and recorded PCM goes to sendAudioData, and both
 * pass on to the OnAudioEncodeListener. It then sets noise suppression and, when captureInner is
 * set, starts recording. The setters for configuration, AEC, AGC, record source, stream type and
 * debug path take effect only when the next engine is created. Any engine failure closes the
 * engine and reports an error code to EZMediaRecorder, so the next start or startPlay builds a
 * fresh engine.
 */
package com.oblatix.videotalk.custom;

import android.content.Context;
import android.text.TextUtils;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.mediaplayer.audio.AudioCodecParam;
import com.mediaplayer.audio.AudioEngine;
import com.mediaplayer.audio.AudioEngineCallBack;
import com.mediaplayer.audio.AudioEngineParam;

import java.io.File;

public class SoftAudioController implements IAudioController{

    private AECParam mAECParam;
    private String debugPath;
    private AudioCodecParam mAudioCodecParamRecoder = null;
    private AudioCodecParam mAudioCodecParamPlayer = null;
    private AudioEngine mAudioEngine = null;
    private OnAudioEncodeListener onAudioEncodeListener;
    private int agcType;//1 仅开启模拟增益，无固定增益；2 仅开启固定增益，无模拟增益；3 开启模拟增益同时开启固定增益；

    private boolean mIsPlaying;

    private boolean mute=false;

    private int audioPlayStreamType=-1;
    private int audioCaptureSource=-1;

    private AudioConfiguration.ANRAlgorithm mAlgorithm=AudioConfiguration.ANRAlgorithm.ANR_ALGORITHM_HIK;
    private String mAnrModelForEZ;

    private AudioConfiguration mAudioConfiguration = AudioConfiguration.createDefault();
    private AGCParam mAGCParam;

    /**
     * Delegates with no debug path and agcType 2, which initParam maps to engine AGC type 1.
     */
    public SoftAudioController(Context context) {
        this(context,null,2);
    }

    /**
     * audioType is read only when an engine is created, and anrParam and captureInner are read
     * again by each start, so set this before start for it to reach the engine.
     */
    @Override
    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        mAudioConfiguration = audioConfiguration;
    }

    public SoftAudioController(Context context, String debugPath,int agcType) {

        this.debugPath=debugPath;
        this.agcType = agcType;
    }

    /**
     * Registers the capture-level callback (slot 3) and then the record-data callback (slot 2); if
     * either registration fails, the engine is closed and 10151 is reported before any processing
     * is set up.
     */
    @Override
    public void start() {
        LogUtil.i("SoftAudioController","start ");
        initParam();
        // initParam has reported an engine that failed to open or to take its parameters.
        if (mAudioEngine == null) {
            return;
        }
        if(mAudioEngine.setAudioCallBack(new AudioEngineCallBack.CaptureDataCallBack() {
            @Override
            public void onCaptureDataCallBack(byte[] data, int len) {
                getAudioLevel(data,len);
            }
        }, 3) != 0) {

            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }else {
            if (0 != mAudioEngine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {
                @Override
                public void onRecordDataCallBack(byte[] data, int len) {
                    sendAudioData(data,len);

                }
            }, 2)) {
                closeAudioEngine();
                EZMediaRecorder.collectCaptureAndEncodeError(10151);
                return;
            }
        }

        // These settings are applied on every start, including when initParam reused an already
        // open engine.
        mAudioEngine.setSystemAGCEnable(false);
        mAudioEngine.setAGCMaxGain(6);
        mAudioEngine.setSystemANREnable(true);

        // The EZ branch is reached only after setANRAlgorithm got a non-empty model path, so
        // mAnrModelForEZ is set there; on the default path, ANR parameters are passed only when
        // the configuration carries them.
        if(mAlgorithm==AudioConfiguration.ANRAlgorithm.ANR_ALGORITHM_HIK){
            if(mAudioConfiguration.anrParam!=null){
                AudioCodecParam.AnrParam anrParam=new AudioCodecParam.AnrParam();
                anrParam.anr_inout =mAudioConfiguration.anrParam.inout;
                anrParam.anr_level =mAudioConfiguration.anrParam.level;
                mAudioEngine.setAnrParam(2,anrParam);

                LogUtil.i("SoftAudioController",  "setAnrParam anr_inout " + anrParam.anr_inout);
                LogUtil.i("SoftAudioController",  "setAnrParam anr_level " + anrParam.anr_level);
            }

        }else {
            mAudioEngine.enable3AEZAlgorithm(2);
            mAudioEngine.setEZ3AAlgorithmModel(mAnrModelForEZ);
        }

        // When captureInner is false, no recording starts here; data can be pushed into the engine
        // through inputCaptureData instead.
        if(mAudioConfiguration.captureInner) {
            try {
                int result = mAudioEngine.startRecord();
                if(result!=0){
                    closeAudioEngine();
                    EZMediaRecorder.collectCaptureAndEncodeError(10150);
                    return;
                }
            }catch (IllegalStateException e){
                closeAudioEngine();
                EZMediaRecorder.collectCaptureAndEncodeError(10150);
            }

        }
    }
    /**
     * May create the engine itself if start has not run. A failed startPlay closes the whole
     * engine, which also stops any recording that start began.
     */
    @Override
    public void startPlay(){
        // Repeated calls do nothing until stopPlay or release clears the flag.
        if(mIsPlaying){
            return;
        }
        initParam();
        if (mAudioEngine == null) {
            return;
        }
        int result = mAudioEngine.startPlay();
        if (result != 0) {
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10152);
            return;
        }
        mIsPlaying=true;
    }

    @Override
    public void stopPlay(){
        if(mAudioEngine!=null) {
            mAudioEngine.stopPlay();
        }
        mIsPlaying=false;
    }

    @Override
    public void setAECParam(AECParam param) {
        mAECParam=param;
    }

    @Override
    public void setAGCParam(AGCParam param) {
        mAGCParam=param;
    }

    @Override
    public void setRecordSource(int type) {
        audioCaptureSource=type;
    }

    @Override
    public void setPlayStreamType(int type) {
        audioPlayStreamType=type;
    }

    @Override
    public void setANRAlgorithm(AudioConfiguration.ANRAlgorithm type, String modelPath) {
        if(type== AudioConfiguration.ANRAlgorithm.ANR_ALGORITHM_EZ && !TextUtils.isEmpty(modelPath)){
            mAlgorithm=type;
            mAnrModelForEZ =modelPath;
        }else {
            mAlgorithm= AudioConfiguration.ANRAlgorithm.ANR_ALGORITHM_HIK;
        }
    }

    /**
     * Returns at once if an engine exists, so configuration, AEC and AGC changes made after
     * creation wait until closeAudioEngine clears the field.
     */
    private void initParam() {
        if (mAudioEngine != null) {
            return;
        }
        mAudioCodecParamRecoder = new AudioCodecParam();
        // audioType 1 selects codec 9 at 48000 Hz and 64000 bps; any other value selects codec 6
        // at 16000 Hz and 32000 bps.
        switch (mAudioConfiguration.audioType){
            case 1:
                mAudioCodecParamRecoder.nCodecType = 9;
                mAudioCodecParamRecoder.nSampleRate      = 48000;
                mAudioCodecParamRecoder.nBitRate         = 64000;
                break;
            default:
                mAudioCodecParamRecoder.nCodecType = 6;
                mAudioCodecParamRecoder.nSampleRate      = 16000;
                mAudioCodecParamRecoder.nBitRate         = 32000;
                break;
        }

        mAudioCodecParamRecoder.nBitWidth        = 2;
        mAudioCodecParamRecoder.nChannel         = 1;
        mAudioCodecParamRecoder.nVolume          = 100;



        // Playback mirrors the capture format but uses codec type 0, so with audioType 1 the
        // player also runs at 48000 Hz, 16-bit, mono.
        mAudioCodecParamPlayer = new AudioCodecParam();
        mAudioCodecParamPlayer.nCodecType = 0;
        mAudioCodecParamPlayer.nSampleRate = mAudioCodecParamRecoder.nSampleRate;
        mAudioCodecParamPlayer.nBitWidth = mAudioCodecParamRecoder.nBitWidth;
        mAudioCodecParamPlayer.nChannel = mAudioCodecParamRecoder.nChannel;
        mAudioCodecParamPlayer.nBitRate = mAudioCodecParamRecoder.nBitRate;
        mAudioCodecParamPlayer.nVolume = mAudioCodecParamRecoder.nVolume;



        mAudioEngine = new AudioEngine(3);
        LogUtil.i("SoftAudioController", "openAudioEngine");
        // On failure, closeAudioEngine nulls the field, which tells start and startPlay to stop
        // early.
        if (mAudioEngine.open() != 0) {
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }
        // Each engine creation gets its own dump folder, debugPath/AudioCapture/<current
        // datetime>, and the engine receives it with a trailing slash.
        if (!TextUtils.isEmpty(debugPath)) {
            File audioCaptureFilePath = new File(debugPath + "/AudioCapture/" + LogUtil.getCurrentDatetime());
            if (!audioCaptureFilePath.exists()) {
                audioCaptureFilePath.mkdirs();
            }
            mAudioEngine.setWriteFileEx(true, audioCaptureFilePath.getPath() + "/");
        }
        // The capture format goes to slot 1 and the playback format to slot 2; failures report
        // 10151 and 10152 respectively, matching the codes start and startPlay use.
        if (mAudioEngine.setAudioParam(mAudioCodecParamRecoder, 1) != 0) {
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }
        if (mAudioEngine.setAudioParam(mAudioCodecParamPlayer, 2) != 0) {
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10152);
            return;
        }

        // map the public AGC type to the engine's AGC type
        int agcTypeInner = 0;
        // For example, agcType 1 becomes engine type 2 and 2 becomes 1, while 3 stays 3; any other
        // value leaves 0 and skips AGC entirely, including mAGCParam.
        switch (agcType){
            case 1:
                agcTypeInner = 2;
                break;
            case 2:
                agcTypeInner = 1;
                break;
            case 3:
                agcTypeInner = 3;
                break;

        }
        if(agcTypeInner != 0){
            // AGC is opened at a fixed level of 23; the optional mAGCParam is then applied to the
            // same engine AGC type.
            int nAGCLevel = 23;
            mAudioEngine.openAGC(agcTypeInner,true,nAGCLevel);
            if (mAGCParam != null) {
                LogUtil.i(getClass().getSimpleName(), "set agcParam ... ");
                AudioCodecParam.AgcParam agcParam = new AudioCodecParam.AgcParam();
                agcParam.agc_gain_level = mAGCParam.agc_gain_level;
                agcParam.agc_mode = mAGCParam.agc_mode;
                agcParam.agc_noise_level = mAGCParam.agc_noise_level;
                agcParam.agc_limit_flag = mAGCParam.agc_limit_flag;
                agcParam.agc_max_gain = mAGCParam.agc_max_gain;
                agcParam.agc_begin_first_flag = mAGCParam.agc_begin_first_flag;
                agcParam.agc_silence_level = mAGCParam.agc_silence_level;
                agcParam.agc_speed_level = mAGCParam.agc_speed_level;
                mAudioEngine.setAgcParam(agcTypeInner, agcParam);
            }
        }

        // Software AEC (type 2) is used whenever hardware AEC is not chosen. Band and config
        // values are passed only if setAECParam supplied them.
        if (!supportHardAEC()) {
            LogUtil.i(getClass().getSimpleName(), "use AECTYPE_HIK");
            mAudioEngine.setAECType(2);

            if (mAECParam != null) {
                LogUtil.i(getClass().getSimpleName(), "set aecParam ... ");
                AudioEngineParam param = new AudioEngineParam();
                param.D_LFREQ = mAECParam.mDLFReq;
                param.D_HFREQ = mAECParam.mDHFReq;
                param.P_LFREQ = mAECParam.mPLFReq;
                param.P_HFREQ = mAECParam.mPHFReq;
                param.S_LFREQ = mAECParam.mSLFReq;
                param.S_HFREQ = mAECParam.mSHFReq;
                mAudioEngine.setAecParam(param);
                mAudioEngine.setAecConfig(1, mAECParam.mAECLevel, 1, mAECParam.mANRLevel, mAECParam.mRefLen);
            }
        }
        // -1 is the unset value, which leaves the engine's own default source or stream type.
        if (audioCaptureSource!=-1){
            mAudioEngine.setRecordSource(audioCaptureSource);
        }
        if (audioPlayStreamType!=-1){
            mAudioEngine.setPlayStreamType(audioPlayStreamType);
        }

    }


    /**
     * True only when both captureInner and aec are set in the current configuration.
     */
    private boolean supportHardAEC() {
        boolean result = mAudioConfiguration.captureInner && mAudioConfiguration.aec;
        LogUtil.i("SoftAudioController", "supportHardAEC " + result);
        return result;
    }

    /**
     * Stops recording but keeps the engine and any playback alive, so the next start reuses the
     * same engine without reconfiguring it.
     */
    @Override
    public void stop() {
        LogUtil.i(getClass().getSimpleName(), "mAudioEngine  stopRecord ");
        if(mAudioEngine!=null) {
            mAudioEngine.stopRecord();
        }
    }
    @Override
    public void pause(){

    }
    @Override
    public void resume(){

    }
    /**
     * Muting suppresses only PCM delivery in sendAudioData; level callbacks keep reaching the
     * listener.
     */
    @Override
    public void mute(boolean mute){
        this.mute=mute;
    }

    @Override
    public void release() {
        LogUtil.i("SoftAudioController","release ");
        closeAudioEngine();
    }



    @Override
    public int getSessionId() {
        // -1 when no engine exists, for example before start or after release.
        return mAudioEngine == null ? -1 : mAudioEngine.getAECSessionID();
    }


    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener listener) {
        onAudioEncodeListener = listener;
    }

    /**
     * Not remembered: with no engine the value is dropped, so calling this before start has no
     * effect.
     */
    @Override
    public void setAudioBps(int bps) {
        if(mAudioEngine!=null) {
            mAudioEngine.changeOutputBitrate(bps);
        }
    }

    @Override
    public void inputCaptureData(byte[] data, int len) {
        if(mAudioEngine!=null){
            mAudioEngine.inputRecordData(data,len);
        }
    }

    /**
     * Read only by initParam, so it applies to the next engine created.
     */
    @Override
    public void setDebugPath(String debugPath) {
        this.debugPath = debugPath;

    }
    /**
     * Clearing the field makes the next start or startPlay rebuild the engine through initParam, and
     * clearing the playing flag lets startPlay play again. A second call does nothing.
     */
    private void closeAudioEngine() {
        if (mAudioEngine != null) {
            LogUtil.i("SoftAudioController", "closeAudioEngine");
            mAudioEngine.stopRecord();
            mAudioEngine.stopPlay();
            mAudioEngine.close();
            mAudioEngine = null;
            mIsPlaying = false;
        }
    }

    /**
     * Called from the engine's record-data callback registered in start.
     */
    private void sendAudioData(byte[] data, int length) {
        if(!mute&&onAudioEncodeListener != null){
            onAudioEncodeListener.onAudioPCM(data,length);
        }
    }
    /**
     * Called from the capture-level callback registered in start, regardless of mute.
     */
    private void getAudioLevel(byte[] data, int length) {
        if(onAudioEncodeListener != null){
            onAudioEncodeListener.onAudioLevel(data,length);
        }
    }

    public void inputAudioData(byte[] pData, int nDataLen) {
        // Incoming playback data is dropped unless startPlay has run and neither stopPlay nor
        // release has since.
        if(!mIsPlaying){
            return;
        }
        if (mAudioEngine != null) {
            mAudioEngine.inputData(pData,nDataLen);
        }
    }

}
