/*
 * Derives the small-stream encoder settings from the big-stream resolution, picking a lower
 * resolution, the current small-stream frame rate and that resolution's recommended bitrate.
 */
package com.ez.basertc.utils;

import com.ez.basertc.ConstantKeys;
import com.ez.basertc.RTCConstant;

public class EncoderParamUtils {


    /**
     * 根据大流分辨率获取小流默认编码参数
     */
    public static RTCConstant.ERTCVideoEncParam getDefaultSmallVideoEncoderParam(RTCConstant.ERTCVideoResolution bigVideoResolution) {
        RTCConstant.ERTCVideoEncParam param = new RTCConstant.ERTCVideoEncParam();
        // A null argument throws NullPointerException here. Square sizes map to 120x120, the
        // listed 4:3 sizes up to 960x720 map to 160x120, and any other value falls to 160x90.
        switch (bigVideoResolution) {
            case ERTCVideoResolution_120_120:
            case ERTCVideoResolution_160_160:
            case ERTCVideoResolution_270_270:
            case ERTCVideoResolution_480_480:
                param.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_120_120;
                break;
            case ERTCVideoResolution_160_120:
            case ERTCVideoResolution_240_180:
            case ERTCVideoResolution_280_210:
            case ERTCVideoResolution_320_240:
            case ERTCVideoResolution_400_300:
            case ERTCVideoResolution_480_360:
            case ERTCVideoResolution_640_480:
            case ERTCVideoResolution_960_720:
                param.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_120;
                break;
            default:
                param.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_90;
        }

        // Read at call time, so during ConstantKeys static initialisation it sees the intended
        // videoFpsSmall only if that field is declared earlier.
        param.videoFps = ConstantKeys.videoFpsSmall;

        param.videoBitrate = param.videoResolution.getRecommendBitrate();

        return param;
    }

}
