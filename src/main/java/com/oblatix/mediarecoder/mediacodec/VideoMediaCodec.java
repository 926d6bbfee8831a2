/*
 * Builds and configures Android MediaCodec video encoders from a VideoConfiguration.
 * getVideoMediaCodec chooses an H.265 or H.264 encoder by the configured mime type and computes
 * the encoded size with getVideoCodecSize. On Lollipop or later it fits that size to the encoder's
 * supported ranges through adjustSupportSize, then configures surface input with the configured
 * bitrate, frame rate and key-frame interval. All sizes are rounded up to multiples of 16 by
 * getVideoSize. On any exception it reports an error code, stops and releases the codec and
 * returns null, so callers must check for null.
 */
package com.oblatix.mediarecoder.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;

import java.io.IOException;

public class VideoMediaCodec {

    public static final String ENCODER_MIME_H264 = "video/avc";
    public static final String ENCODER_MIME_H265 = "video/hevc";
    public static final int CODEC_TYPE_H264 = 0x00000004;
    public static final int CODEC_TYPE_H265 = 0x00000005;

    /**
     * Matches on mime type alone and returns the platform's encoder name, or null when none
     * matches.
     */
    public static String findEncodeFormat(String mimeType) {
        MediaFormat mf = new MediaFormat();
        mf.setString(MediaFormat.KEY_MIME, mimeType);
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        return mcl.findEncoderForFormat(mf);       //编码avc是video/avc
    }

    /**
     * 获取Google编码器
     */
    public static MediaCodec getVideoMediaCodecByGoogle(VideoConfiguration videoConfiguration) {
        // Same as getVideoMediaCodec with the scanned H.264 encoder choice rather than the
        // platform default for the type.
        return getVideoMediaCodec(videoConfiguration, true);
    }

    /**
     * Returns null rather than throwing when no HEVC encoder is found.
     */
    public static MediaCodec getVideoH265MediaCodec() throws IOException {
        MediaCodec mediaCodec;
        String h265coderName = findEncodeFormat(ENCODER_MIME_H265);
        if (h265coderName != null) {
            mediaCodec = MediaCodec.createByCodecName(h265coderName);
        } else {
            mediaCodec = null;
        }
        return mediaCodec;
    }

    public static MediaCodec getVideoH264MediaCodec(boolean isUseGoogle) throws IOException {
        MediaCodec mediaCodec;
        // Takes the first encoder listing video/avc, then replaces it with any later one whose
        // name contains the checked substring. The last such match wins, or the first avc encoder
        // if none match.
        if (isUseGoogle) {
            String codecName = null;
            int codecCount;
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] mediaCodecs = list.getCodecInfos();
            codecCount = mediaCodecs.length;

            for (int i = 0; i < codecCount; i++) {
                MediaCodecInfo codecInfo = mediaCodecs[i];
                if (codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        if (types[j].equalsIgnoreCase(ENCODER_MIME_H264)) {
                            LogUtil.i("VideoMediaCodec", "findGoogleType " + codecInfo.getName());
                            if (codecName == null || codecInfo.getName().contains("google")) {
                                codecName = codecInfo.getName();
                            }
                            // Leaves only this codec's type loop once avc is found; the scan goes
                            // on to the next codec.
                            break;
                        }
                    }
                }
            }
            LogUtil.i("VideoMediaCodec", "createByCodecName " + codecName);
            mediaCodec = MediaCodec.createByCodecName(codecName);
        } else {
            mediaCodec = MediaCodec.createEncoderByType(ENCODER_MIME_H264);
        }
        return mediaCodec;
    }

    public static MediaCodec getVideoMediaCodec(VideoConfiguration videoConfiguration, boolean isUseGoogle) {
        MediaFormat format;
        MediaCodec mediaCodec = null;
        boolean isH265Encode = false;
        VideoCodecSize videoCodecSize = getVideoCodecSize(videoConfiguration);
        LogUtil.i("VideoMediaCodec", "videoConfiguration[" + videoConfiguration + "]mime " + videoConfiguration.mime);
        try {
            // The mime is compared case-insensitively, and any value other than HEVC falls through
            // to H.264.
            if (videoConfiguration.mime.equalsIgnoreCase(ENCODER_MIME_H265)) {
                isH265Encode = true;
                try {
                    mediaCodec = getVideoH265MediaCodec();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                mediaCodec = getVideoH264MediaCodec(isUseGoogle);
            }
            format = MediaFormat.createVideoFormat((isH265Encode ? ENCODER_MIME_H265 : ENCODER_MIME_H264), videoCodecSize.width, videoCodecSize.height);
            // Surface color format means frames arrive through an input Surface rather than byte
            // buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfiguration.bps);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfiguration.fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfiguration.ifi);
            // Under VBR the peak is twice bps, for example 2000000 gives a max-bitrate of 4000000;
            // otherwise the mode is CBR.
            if (videoConfiguration.useVBR) {
                format.setInteger("max-bitrate", videoConfiguration.bps * 2);
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            } else {
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Capabilities are looked up for the configured mime; below API 21 the computed
                // size is used unadjusted.
                MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(videoConfiguration.mime)
                        .getVideoCapabilities();
                adjustSupportSize(videoCapabilities, videoCodecSize);
            }

            // The size is set again because adjustSupportSize may have changed videoCodecSize
            // after the format was created with the earlier values.
            format.setInteger(MediaFormat.KEY_WIDTH, videoCodecSize.width);
            format.setInteger(MediaFormat.KEY_HEIGHT, videoCodecSize.height);

            LogUtil.i("VideoMediaCodec", "size width = " + videoCodecSize.width + " size height = " + videoCodecSize.height);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            EZMediaRecorder.collectCaptureAndEncodeError(40151);
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        return mediaCodec;
    }

    /**
     * Clamps width into the supported range and scales height to match, then does the same for
     * height, using integer division. It then rounds both up to multiples of 16 and finally clamps
     * height to the range allowed for the chosen width. Example: 96x64 with a minimum width of 176
     * gives height 64*176/96 = 117 and width 176, then rounding gives 176x128.
     */
    private static void adjustSupportSize(MediaCodecInfo.VideoCapabilities capabilities, VideoCodecSize videoCodecSize) {
        if (videoCodecSize.width < capabilities.getSupportedWidths().getLower()) {
            videoCodecSize.height = videoCodecSize.height * capabilities.getSupportedWidths().getLower() / videoCodecSize.width;
            videoCodecSize.width = capabilities.getSupportedWidths().getLower();
        } else if (videoCodecSize.width > capabilities.getSupportedWidths().getUpper()) {
            videoCodecSize.height = videoCodecSize.height * capabilities.getSupportedWidths().getUpper() / videoCodecSize.width;
            videoCodecSize.width = capabilities.getSupportedWidths().getUpper();
        }
        if (videoCodecSize.height < capabilities.getSupportedHeights().getLower()) {
            videoCodecSize.width = videoCodecSize.width * capabilities.getSupportedHeights().getLower() / videoCodecSize.height;
            videoCodecSize.height = capabilities.getSupportedHeights().getLower();
        } else if (videoCodecSize.height > capabilities.getSupportedHeights().getUpper()) {
            videoCodecSize.width = videoCodecSize.width * capabilities.getSupportedHeights().getUpper() / videoCodecSize.height;
            videoCodecSize.height = capabilities.getSupportedHeights().getUpper();
        }
        videoCodecSize.height = getVideoSize(videoCodecSize.height);
        videoCodecSize.width = getVideoSize(videoCodecSize.width);
        //确保height值在range范围内，若不在则采用range的边界值
        if (videoCodecSize.height < capabilities.getSupportedHeightsFor(videoCodecSize.width).getLower()) {
            videoCodecSize.height = capabilities.getSupportedHeightsFor(videoCodecSize.width).getLower();
        } else if (videoCodecSize.height > capabilities.getSupportedHeightsFor(videoCodecSize.width).getUpper()) {
            videoCodecSize.height = capabilities.getSupportedHeightsFor(videoCodecSize.width).getUpper();
        }
    }

    /**
     * 向上取整为16的倍数
     *
     * @param size
     * @return
     */
    public static int getVideoSize(int size) {
        // Example: 1080 / 16 = 67.5, ceil 68, giving 1088; 720 stays 720.
        double v = Math.ceil(size / 16.0);
        return (int) (v * 16);
    }

    /**
     * With codecOnPreview and a known preview size, the configured shorter side is kept and the
     * other side follows the preview aspect ratio. Example: 1280x720 with a 1440x1080 preview
     * keeps height 720 and gives width 720*1440/1080 = 960. Otherwise both configured sides are
     * rounded up.
     */
    public static VideoCodecSize getVideoCodecSize(VideoConfiguration videoConfiguration) {
        int width = 0;
        int height = 0;
        VideoCodecSize videoCodecSize = new VideoCodecSize();
        LogUtil.i("VideoMediaCodec", "videoConfiguration.codecOnPreview = " + videoConfiguration.codecOnPreview);
        if (videoConfiguration.codecOnPreview && MyRenderer.sPreviewWidth > 0 && MyRenderer.sPreviewHeight > 0) {
            if (videoConfiguration.width > videoConfiguration.height) {
                height = getVideoSize(videoConfiguration.height);
                // Computed in float so the ratio is not truncated before the cast back to int.
                width = (int) (1.0f * videoConfiguration.height * MyRenderer.sPreviewWidth / MyRenderer.sPreviewHeight);
                width = getVideoSize(width);
            } else {
                width = getVideoSize(videoConfiguration.width);
                height = (int) (1.0f * videoConfiguration.width * MyRenderer.sPreviewHeight / MyRenderer.sPreviewWidth);
                height = getVideoSize(height);
            }
        } else {
            width = getVideoSize(videoConfiguration.width);
            height = getVideoSize(videoConfiguration.height);
        }
        videoCodecSize.width = width;
        videoCodecSize.height = height;
        return videoCodecSize;
    }

    /**
     * Mutable holder that adjustSupportSize changes in place.
     */
    public static class VideoCodecSize {
        public int width;
        public int height;
    }
}
