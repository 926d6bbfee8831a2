/*
 * Drives the renderer and the recorders end to end on Robolectric. setUp registers a back camera
 * mounted at 90 and an AVC encoder, hooks the error listener and creates the renderer, whose GL
 * work runs on its own handler thread. Tests post work, call idle() to wait for that thread and
 * frame() to announce a camera frame, then read private fields by reflection to see which
 * surfaces, codecs and effects exist. The cases cover the living view's preview and teardown,
 * camera and screen encoding, start and stop ordering of the screen worker, beauty and filter
 * effects, filter assets and watermark placement.
 */
package com.oblatix.mediarecoder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.video.CameraVideoController;
import com.oblatix.mediarecoder.entity.Watermark;
import com.oblatix.mediarecoder.entity.WatermarkPosition;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodecTest;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.video.effect.BeautyEffect;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.mediarecoder.video.effect.NullEffect;
import com.oblatix.videotalk.EZVideoMeetingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyRendererTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Errors can be reported from the renderer and encoder threads while the test thread reads the
     * list, hence a copy-on-write list.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private MyRenderer renderer;

    /** Collects the formats and buffers that an encoder hands on. */
    private static class Listener implements OnVideoEncodeListener {
        /**
         * Counts down on the first format change so a test can wait until the encoder has produced
         * output.
         */
        final CountDownLatch format = new CountDownLatch(1);
        /**
         * Written on the encoder's thread. It is read only after the latch await, which makes the
         * write visible to the test thread.
         */
        MediaFormat lastFormat;

        @Override
        public void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi, int rotate) {
        }

        @Override
        public void onVideoFormatChanged(MediaFormat f) {
            lastFormat = f;
            format.countDown();
        }

        @Override
        public void onVideoYUV(byte[] data, int width, int height, int rotation, boolean sceneRotate) {
        }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // level 5.1 limits: without a level the encoder takes 99 macroblocks at most (176x144)
        VideoMediaCodecTest.addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, "64x64-1920x1920", "1-8160");
        EZMediaRecorder.setOnErrorListener(errors::add);
        // create is paired with the static destroy in tearDown. Every test starts from a fresh
        // renderer.
        renderer = MyRenderer.create(app);
    }

    @After
    public void tearDown() {
        // The renderer is destroyed before the camera singleton is uninit.
        MyRenderer.destroy();
        CameraHolder.instance().unInit();
        EZMediaRecorder.setOnErrorListener(null);
    }

    /** Waits until the renderer's GL thread has run everything posted so far. */
    private void idle() throws InterruptedException {
        // The handler runs messages in order, so this task counting down means everything posted
        // earlier has run. The assert fails if the thread is stuck for 5 seconds.
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(renderer, "mHandler")).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** A camera frame arrives (Robolectric's SurfaceTexture never signals one itself). */
    private void frame() throws InterruptedException {
        // No texture is passed; the renderer is only told a frame is ready. idle() then waits
        // until whatever that posted to the GL thread has run.
        renderer.onFrameAvailable(null);
        idle();
    }

    private Surface surface() {
        // Each call makes a new Surface over a new texture.
        return new Surface(new SurfaceTexture(0));
    }

    @Test
    public void livingViewShowsCameraReportsFirstFrameAndClosesWithLastConsumer() throws Exception {
        final int[] shown = new int[3];
        // The listener receives the upright width, the height and a region index.
        renderer.setLocalFirstFrameListener((w, h, region) -> {
            shown[0] = w;
            shown[1] = h;
            shown[2] = region;
        });
        CameraLivingView view = new CameraLivingView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setRenderer(renderer);
        // The view's first child is its TextureView. Calling its listener directly does what the
        // system would do when the texture appears or goes away.
        TextureView.SurfaceTextureListener texture = ((TextureView) view.getChildAt(0)).getSurfaceTextureListener();
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.onSurfaceTextureAvailable(surfaceTexture, 640, 480);
        idle();
        // Once the texture is available, the view opens the camera and starts its preview via the
        // renderer thread.
        assertEquals(CameraHolder.State.PREVIEW, CameraHolder.instance().getState());
        // The view's output is registered as local surface 0.
        assertNotNull(renderer.getLocalSurface(0));
        frame();
        int width = CameraHolder.instance().getCameraData().cameraWidth;
        int height = CameraHolder.instance().getCameraData().cameraHeight;
        // The back camera is mounted at 90 degrees: the upright frame is the sensor size turned.
        assertEquals(height, shown[0]);
        assertEquals(width, shown[1]);
        assertEquals(0, shown[2]);

        // The view is left to release the texture, which nothing else holds.
        assertTrue(texture.onSurfaceTextureDestroyed(surfaceTexture));
        idle();
        assertNull(renderer.getLocalSurface(0));
        assertFalse(CameraHolder.instance().getState() == CameraHolder.State.PREVIEW);
    }

    @Test
    public void cameraVideoIsEncodedWithItsConfigurationAndReleasedOnStop() throws Exception {
        CameraVideoController controller = new CameraVideoController(renderer, false);
        EZVideoRecorder recorder = new EZVideoRecorder(controller);
        VideoConfiguration configuration = new VideoConfiguration.Builder().setSize(320, 240).setCodecOnPreview(false).build();
        Listener listener = new Listener();
        recorder.setVideoConfiguration(configuration);
        recorder.setOnCodecListener(listener);
        // Before start there is no encoder, so the bitrate cannot be applied and the call answers
        // false.
        assertFalse(recorder.setVideoBps(500000));

        // Start opens the camera through the renderer's thread. The format is only awaited after
        // one frame has been fed.
        recorder.start();
        idle();
        assertEquals(CameraHolder.State.PREVIEW, CameraHolder.instance().getState());
        frame();
        assertTrue(listener.format.await(5, TimeUnit.SECONDS));
        assertEquals(320, listener.lastFormat.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(240, listener.lastFormat.getInteger(MediaFormat.KEY_HEIGHT));
        // Once the encoder runs, both the bitrate change and a sync-frame request succeed.
        assertTrue(recorder.setVideoBps(500000));
        assertTrue(recorder.requestSyncFrame());

        // The recorder is read before stop so its codec field can still be checked after stop.
        MyRecorder myRecorder = ReflectionHelpers.getField(controller, "mRecorder");
        recorder.stop();
        idle();
        // Stop's release runs on the GL thread. After idle the codec field is null and sync-frame
        // requests are refused.
        assertNull(ReflectionHelpers.getField(myRecorder, "mMediaCodec"));
        assertFalse(recorder.requestSyncFrame());
        // The recorder was the camera's last consumer.
        assertFalse(CameraHolder.instance().getState() == CameraHolder.State.PREVIEW);
        assertFalse(errors.contains(30252));
    }

    @Test
    public void screenIsEncodedUntilStop() throws Exception {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // A 640x480 virtual display at density 160, created with no surface and no flags.
        VirtualDisplay display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE))
                .createVirtualDisplay("screen", 640, 480, 160, null, 0);
        ScreenRecorder recorder = new ScreenRecorder(metrics, display);
        recorder.setVideoConfiguration(new VideoConfiguration.Builder().setSize(640, 480).setFps(30).build());
        Listener listener = new Listener();
        recorder.setOnCodecListener(listener);
        recorder.start();
        assertTrue(listener.format.await(5, TimeUnit.SECONDS));
        assertEquals(640, listener.lastFormat.getInteger(MediaFormat.KEY_WIDTH));

        Object controller = recorder.getVideoController();
        // The encoder thread is taken before stop so it can be joined afterwards. Stop must end it
        // within 5 seconds.
        Thread encoder = ReflectionHelpers.getField(controller, "mScreenVideoEncoder");
        recorder.stop();
        encoder.join(5000);
        assertFalse(encoder.isAlive());
        // The list is passed as the message so a failure shows which codes arrived.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void screenWithoutEncoderReportsAndStartsNothing() throws Exception {
        // There is no display and no HEVC encoder is registered, so encoding cannot start.
        ScreenRecorder recorder = new ScreenRecorder(app.getResources().getDisplayMetrics(), null);
        recorder.setVideoConfiguration(new VideoConfiguration.Builder().setMime(MediaFormat.MIMETYPE_VIDEO_HEVC).build());
        recorder.setOnCodecListener(new Listener());
        recorder.start();
        // Start finishes asynchronously. This polls up to 50 times 100 ms, 5 seconds in all, for
        // the started flag.
        for (int i = 0; i < 50 && !recorder.isStarted(); i++) {
            Thread.sleep(100);
        }
        // The recorder counts as started even though creating the encoder failed with 40151. With
        // no codec, sync-frame requests answer false.
        assertTrue(recorder.isStarted());
        assertTrue(errors.contains(40151));
        assertFalse(recorder.requestSyncFrame());
    }

    @Test
    public void aStartWhileAStopIsQueuedKeepsItsOwnWorker() throws Exception {
        ScreenRecorder recorder = new ScreenRecorder(app.getResources().getDisplayMetrics(), null);
        recorder.start();
        Handler first = ReflectionHelpers.getField(recorder, "mHandler");
        // The first worker is held while the stop is queued behind the hold. stopped is posted
        // after the stop, so its countdown proves the stop has run.
        CountDownLatch held = EZVideoMeetingTest.hold(first);
        CountDownLatch stopped = new CountDownLatch(1);
        recorder.stop();
        first.post(stopped::countDown);
        // This start happens while the first stop is still pending, and it must set up a new
        // handler.
        recorder.start();
        Handler second = ReflectionHelpers.getField(recorder, "mHandler");
        held.countDown();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));

        // The first stop ends its own worker and leaves the second start's worker and handler.
        assertTrue(second == ReflectionHelpers.getField(recorder, "mHandler"));
        first.getLooper().getThread().join(5000);
        assertFalse(first.getLooper().getThread().isAlive());
        // The second stop must end the second worker's thread as well.
        recorder.stop();
        second.getLooper().getThread().join(5000);
        assertFalse(second.getLooper().getThread().isAlive());
    }

    @Test
    public void beautyAndFilterSwitchTheEffect() throws Exception {
        // Gives the renderer a preview surface at index 0 so that frames are drawn.
        renderer.setPreviewSurface(surface(), 0, null);
        BeautyParams params = new BeautyParams();
        params.enable = true;
        params.whitenessIntensity = 0.3f;
        params.smoothnessIntensity = 0.4f;
        params.ruddyIntensity = 0.5f;
        // Beauty and filter are both set before any frame, so the first frame builds the effect
        // with these levels.
        renderer.setBeautyParam(params);
        renderer.setFilter(FilterType.FILTER_WARM, 0.6f);
        frame();
        BeautyEffect effect = ReflectionHelpers.getField(renderer, "mEffect");
        // Filters built on the first beauty frame start at the levels set, not at full strength.
        Object whiteness = ReflectionHelpers.getField(effect, "whitenessFilter");
        assertEquals(0.3f, (float) ReflectionHelpers.getField(whiteness, "alpha"), 0f);
        Object smoothness = ReflectionHelpers.getField(effect, "mSmoothnessFilter");
        Object adjust = ReflectionHelpers.getField(smoothness, "mAdjustFilter");
        assertEquals(0.4f, (float) ReflectionHelpers.getField(adjust, "mIntensity"), 0f);
        assertNotNull(ReflectionHelpers.getField(effect, "newNormalFilter"));
        assertEquals(0.6f, (float) ReflectionHelpers.getField(effect, "intensity"), 0f);

        // A fresh BeautyParams leaves enable unset. Once the GL thread runs, this turns the effect
        // back into NullEffect and releases the beauty filters.
        params = new BeautyParams();
        renderer.setBeautyParam(params);
        idle();
        assertTrue(ReflectionHelpers.getField(renderer, "mEffect") instanceof NullEffect);
        // The released smoothness filter frees its passes too.
        assertNull(ReflectionHelpers.getField(adjust, "mFrameBuffer"));
    }

    @Test
    public void everyFilterHasItsAssets() throws Exception {
        // Every filter type except FILTER_NULL needs a shader that samples inputTexture2 plus a
        // first image asset.
        for (FilterType type : FilterType.values()) {
            if (type == FilterType.FILTER_NULL) {
                continue;
            }
            // The type value is zero-padded to two digits, so a value of 3 gives
            // effectfilter/normalfilter/6000003.
            String name = String.format("effectfilter/normalfilter/60000%02d", type.getValue());
            assertTrue(GLSLFileUtils.getFileContextFromAssets(app, name + ".glsl").contains("inputTexture2"));
            // open throws if the image is missing, which fails the test. The stream is closed
            // straight away.
            app.getAssets().open(name + "_image_1.png").close();
        }
    }

    @Test
    public void watermarkGoesToTheCornerItNames() {
        // A 40x20 bitmap placed in a 640x480 viewport.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Watermark topLeft = new Watermark(bitmap, WatermarkPosition.WATERMARK_ORIENTATION_TOP_LEFT);
        // Viewport terms: x from the left, y from the bottom.
        assertEquals(new Rect(0, 480 - 20, 40, 480), MyRenderer.watermarkRect(topLeft, 640, 480));
        Watermark bottomRight = new Watermark(bitmap, WatermarkPosition.WATERMARK_ORIENTATION_BOTTOM_RIGHT);
        // Bottom right spans x 600..640 and y 0..20, because y counts from the bottom.
        assertEquals(new Rect(640 - 40, 0, 640, 20), MyRenderer.watermarkRect(bottomRight, 640, 480));
    }
}
