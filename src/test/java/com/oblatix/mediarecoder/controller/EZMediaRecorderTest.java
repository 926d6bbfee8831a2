/*
 * Checks the recorder's up-front check: it answers CAMERA_ERROR while no camera is open, NO_ERROR
 * once a camera is open and AVC and AAC encoders are registered, and VIDEO_TYPE_ERROR for a video
 * type no encoder handles. tearDown uninits the camera singleton and clears the shadow cameras so
 * later tests start without an open device.
 */
package com.oblatix.mediarecoder.controller;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodecTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class EZMediaRecorderTest {

    @After
    public void tearDown() {
        CameraHolder.instance().unInit();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void checkAnswersZeroForASupportedSetupAndTheFirstFailingCheckOtherwise() throws Exception {
        EZMediaRecorder recorder = new EZMediaRecorder();
        VideoConfiguration video = new VideoConfiguration.Builder().setSize(640, 480).build();
        AudioConfiguration audio = new AudioConfiguration.Builder().setAec(true).build();
        // Both encoders are registered before the first check, so the only thing that can fail at
        // that point is the camera.
        VideoMediaCodecTest.addEncoder("avc.encoder", "video/avc", "64x64-1920x1920", "1-8160");
        // Null ranges make this a plain audio encoder with no video size limits.
        VideoMediaCodecTest.addEncoder("aac.encoder", "audio/mp4a-latm", null, null);

        assertEquals(EZMediaRecorder.CAMERA_ERROR, recorder.check(video, audio));

        Camera.CameraInfo info = new Camera.CameraInfo();
        // A default CameraInfo is enough for the holder to open id 0.
        ShadowCamera.addCameraInfo(0, info);
        CameraHolder holder = CameraHolder.instance();
        holder.init(RuntimeEnvironment.getApplication());
        holder.setSurfaceTexture(new SurfaceTexture(0));
        holder.openCamera();
        assertEquals(EZMediaRecorder.NO_ERROR, recorder.check(video, audio));

        VideoConfiguration vp8 = new VideoConfiguration.Builder().setMime("video/x-vnd.on2.vp8").build();
        // No VP8 encoder is registered, so even with the camera open the check stops at the video
        // type.
        assertEquals(EZMediaRecorder.VIDEO_TYPE_ERROR, recorder.check(vp8, audio));
    }
}
