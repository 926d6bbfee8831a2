/*
 * Registers encoders with Robolectric's codec list and checks how VideoMediaCodec picks and
 * configures one. For a registered type it returns a configured codec whose output format carries
 * the size after the encoder's limits are applied. For a type with no encoder it returns null and
 * sends 40151 to the static error listener. addEncoder is public and static so other tests can set
 * up the same encoders.
 */
package com.oblatix.mediarecoder.mediacodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoMediaCodecTest {

    /** Registers an encoder of mime; a video one with the given size and block-count limits. */
    public static void addEncoder(String name, String mime, String sizeRange, String blockCountRange) {
        // The mime goes into the capability format, which is what a lookup of encoders by type
        // matches against.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // The profile and level are attached only to video entries. Per the setup comment in the
        // renderer test, without a level the encoder accepts only tiny frames.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // These keys carry the video limits. With 16x16 blocks, "1-8160" caps the total at 8160
        // macroblocks, while the size range bounds each side on its own.
        if (sizeRange != null) {
            format.setString("size-range", sizeRange);
            format.setString("block-size", "16x16");
            format.setString("block-count-range", blockCountRange);
        }
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        if (sizeRange != null) {
            // Video entries also get one colour format and the profile level; audio entries get
            // neither.
            caps.setColorFormats(new int[]{0x7F000789}).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level});
        }
        // The codec is added to the shadow's global list, so it stays visible to any later lookup
        // in the same run.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
    }

    @After
    public void tearDown() {
        // Resets the static listener that noFittingEncoderGivesNullAnd40151 installs.
        EZMediaRecorder.setOnErrorListener(null);
    }

    @Test
    public void encoderIsConfiguredForARegisteredTypeAndHeightClampedToItsWidthLimit() throws Exception {
        // 1920 wide allows at most 8160 / 120 blocks = 1088 rows
        addEncoder("avc.encoder", "video/avc", "64x64-1920x1920", "1-8160");
        // The request is square at the encoder's largest side. The width is kept and only the
        // height is cut down by the block-count limit.
        VideoConfiguration config = new VideoConfiguration.Builder().setSize(1920, 1920)
                .setCodecOnPreview(false).build();
        MediaCodec codec = VideoMediaCodec.getVideoMediaCodec(config, false);
        assertNotNull(codec);
        MediaFormat out = codec.getOutputFormat();
        assertEquals(1920, out.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1088, out.getInteger(MediaFormat.KEY_HEIGHT));
        // Releases the configured codec so it does not outlive the test.
        codec.release();
    }

    @Test
    public void noFittingEncoderGivesNullAnd40151() {
        List<Integer> errors = new ArrayList<>();
        EZMediaRecorder.setOnErrorListener(errors::add);
        VideoConfiguration config = VideoConfiguration.createDefault();
        // Replaces the default type with one that has no registered encoder, so the search must
        // fail.
        config.mime = "video/hevc";
        assertNull(VideoMediaCodec.getVideoMediaCodec(config, false));
        assertEquals(List.of(40151), errors);
    }
}
