/*
 * Plain holder of integer echo-cancellation settings with no defaults or checks; callers fill the
 * public fields and pass it to IAudioController.setAECParam.
 */
package com.oblatix.mediarecoder.configuration;

/**
 * Software echo cancellation parameters for the audio engine: frequency bands and levels.
 */
public class AECParam {
    public int mDLFReq;
    public int mDHFReq;
    public int mPLFReq;
    public int mPHFReq;
    public int mSLFReq;
    public int mSHFReq;
    public int mAECLevel;
    public int mANRLevel;
    public int mRefLen;
}
