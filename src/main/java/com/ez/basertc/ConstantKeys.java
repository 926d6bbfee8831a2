/*
 * Holds process-wide mutable defaults for video encoding: frame rates and resolutions for the big,
 * small and shared-screen streams.
 */
package com.ez.basertc;

import com.ez.basertc.utils.EncoderParamUtils;

public class ConstantKeys {

    // 帧率需先于小流参数初始化，小流参数会读取 videoFpsSmall
    public static int videoFpsBig = 25;
    public static int videoFpsSmall = 15;
    public static int videoFpsShare = 10;
    public static RTCConstant.ERTCVideoResolution resolutionBig = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_640_480;
    /**
     * Also depends on resolutionBig being declared above it; with 640x480 this yields 160x120 at
     * 15 fps.
     */
    public static RTCConstant.ERTCVideoEncParam resolutionSmall = EncoderParamUtils.getDefaultSmallVideoEncoderParam(resolutionBig);
    public static RTCConstant.ERTCVideoResolution resolutionShare = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1280_720;
}
