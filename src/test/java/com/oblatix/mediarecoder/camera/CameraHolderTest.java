/*
 * Tests the camera holder singleton against Robolectric's shadow camera. setUp registers a front
 * camera (id 0, mounted at 0) and a back camera (id 1, mounted at 90), and sends recorder errors
 * and open results into lists. Each test configures, inits, attaches a texture, opens and previews
 * in that order, then checks state, device parameters and callbacks. The open Camera is reached by
 * reflection, so the tests read the parameters the holder really applied. tearDown uninits the
 * shared singleton and clears the listener and camera infos, so no test sees another test's
 * cameras.
 */
package com.oblatix.mediarecoder.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraHolderTest {
    /**
     * Codes passed to the static recorder error listener. Tests assert the exact codes that
     * arrive, or that none do.
     */
    private final List<Integer> errors = new ArrayList<>();
    /**
     * One entry per open result, "ok" or "fail " plus the code, so both the count and the order of
     * opens can be checked.
     */
    private final List<String> opens = new ArrayList<>();
    /**
     * The same singleton is used by every test, which is why tearDown must uninit it.
     */
    private CameraHolder holder;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // The listener is static and would outlive this test instance, so tearDown sets it back to
        // null.
        EZMediaRecorder.setOnErrorListener(errors::add);
        holder = CameraHolder.instance();
        holder.setCameraListener(new CameraListener() {
            @Override
            public void onOpenSuccess() {
                opens.add("ok");
            }

            @Override
            public void onOpenFail(int error) {
                opens.add("fail " + error);
            }
        });
    }

    @After
    public void tearDown() {
        // Uninit comes first so the next init starts from a closed holder. The infos are cleared
        // afterwards so camera ids do not pile up across tests.
        holder.unInit();
        EZMediaRecorder.setOnErrorListener(null);
        ShadowCamera.clearCameraInfo();
    }

    /**
     * The id given here is also the camera ID string the holder reports, such as "0" and "1" in
     * the checks below.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens the front camera in landscape with the preview height and width given. */
    private void openAndPreview(int height, int width) throws Exception {
        // The height is passed before the width, so setPreview(480, 640) ends up as width 640 and
        // height 480.
        holder.setConfiguration(new CameraConfiguration.Builder()
                .setOrientation(CameraConfiguration.Orientation.LANDSCAPE)
                .setPreview(height, width).build());
        holder.init(RuntimeEnvironment.getApplication());
        // The texture is attached before openCamera so that startPreview has somewhere to draw.
        holder.setSurfaceTexture(new SurfaceTexture(0));
        holder.openCamera();
        holder.startPreview();
    }

    /**
     * Goes through two private fields, the holder's implementation and its Camera. It returns
     * whichever device is open when called, so after switchCamera it gives the new one.
     */
    private Camera device() throws Exception {
        Field impl = CameraHolder.class.getDeclaredField("cameraImpl");
        impl.setAccessible(true);
        Field device = Camera1Impl.class.getDeclaredField("mCameraDevice");
        device.setAccessible(true);
        return (Camera) device.get(impl.get(holder));
    }

    @Test
    public void openCameraStartsPreviewOfTheConfiguredSize() throws Exception {
        openAndPreview(480, 640);

        assertEquals(CameraHolder.State.PREVIEW, holder.getState());
        assertTrue(shadowOf(device()).isPreviewing());
        CameraData data = holder.getCameraData();
        assertEquals("0", data.cameraID);
        assertEquals(640, data.cameraWidth);
        assertEquals(480, data.cameraHeight);
        assertEquals(640, device().getParameters().getPreviewSize().width);
        // The SDK-wide getter reports width first, so the same preview reads as Size(640, 480).
        assertEquals(new android.util.Size(640, 480), com.oblatix.videotalk.EZGlobalSDK.getCameraResolution());
        // front camera at 0 shows at 0, turned back by 90 in landscape
        assertEquals(270, shadowOf(device()).getDisplayOrientation());
        // A single successful open gives exactly one "ok" and no failure entry.
        assertEquals(List.of("ok"), opens);
        assertTrue(errors.isEmpty());

        // Closing goes back to INIT, not further, so the holder stays initialised for tearDown's
        // unInit.
        holder.closeCamera();
        assertEquals(CameraHolder.State.INIT, holder.getState());
    }

    @Test
    public void aPreviewSizeTheCameraLacksRaises20101() throws Exception {
        // The shadow camera does not offer 1280x720. The holder reports 20101 once but still
        // reaches PREVIEW, so a missing size does not stop the preview.
        openAndPreview(720, 1280);
        assertEquals(List.of(20101), errors);
        assertEquals(CameraHolder.State.PREVIEW, holder.getState());
    }

    @Test
    public void theFpsRangeSetHoldsTheAskedRate() throws Exception {
        // Only the rate is configured and no texture is attached. The fps range is chosen when the
        // camera opens, not when preview starts.
        holder.setConfiguration(new CameraConfiguration.Builder().setFps(24).build());
        holder.init(RuntimeEnvironment.getApplication());
        holder.openCamera();
        // Robolectric's camera offers (15000,15000) and (10000,30000): only the second holds 24 fps.
        int[] range = new int[2];
        device().getParameters().getPreviewFpsRange(range);
        assertArrayEquals(new int[]{10000, 30000}, range);
    }

    @Test
    public void controlsChangeTheCameraParameters() throws Exception {
        openAndPreview(480, 640);
        Camera.Parameters p = device().getParameters();
        // This writes max-zoom 10 into the parameters the holder reads. One zoom-in step then
        // gives zoom index 1 and a ratio of 1/10 = 0.1, and zooming out returns to 0.
        p.set("max-zoom", 10);
        assertEquals(0.1f, holder.cameraZoom(true), 1e-6);
        assertEquals(1, device().getParameters().getZoom());
        assertEquals(0f, holder.cameraZoom(false), 1e-6);

        // The point (100, -200) shows up as an area whose left edge is 100 and bottom is -120, in
        // the camera's -1000..1000 area coordinates.
        holder.setFocusPoint(100, -200);
        assertEquals(100, device().getParameters().getFocusAreas().get(0).rect.left);
        assertEquals(-120, device().getParameters().getFocusAreas().get(0).rect.bottom);

        // The supported modes are set after opening. The first switch picks auto and turns touch
        // focus on; the second goes back to continuous picture.
        shadowOf(p).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_AUTO);
        holder.switchFocusMode();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device().getParameters().getFocusMode());
        assertTrue(holder.getCameraData().touchFocusMode);
        holder.switchFocusMode();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, device().getParameters().getFocusMode());

        // Switching opens camera 1, restarts its preview and fires a second onOpenSuccess.
        assertTrue(holder.switchCamera());
        assertEquals("1", holder.getCameraData().cameraID);
        assertTrue(shadowOf(device()).isPreviewing());
        assertEquals(List.of("ok", "ok"), opens);
    }

    @Test
    public void previewCallbackGetsEveryNthFrame() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        holder.setConfiguration(CameraConfiguration.createDefault());
        holder.init(RuntimeEnvironment.getApplication());
        holder.setPreviewCallback((data, camera) -> frames.add(data));
        // With interval 2, the first frame and then every second one reach the callback: of three
        // frames, frames 1 and 3.
        holder.setPreviewCallbackInterval(2);
        holder.setSurfaceTexture(new SurfaceTexture(0));
        holder.openCamera();
        holder.startPreview();

        byte[][] sent = {new byte[]{1}, new byte[]{2}, new byte[]{3}};
        for (byte[] frame : sent) {
            shadowOf(device()).invokePreviewCallback(frame);
        }
        assertEquals(2, frames.size());
        // Reference comparison shows the callback gets the very buffers the camera delivered.
        assertTrue(frames.get(0) == sent[0] && frames.get(1) == sent[2]);
    }

    @Test
    public void aCameraTypeSwitchedAfterInitKeepsThePreviewCallback() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        holder.init(RuntimeEnvironment.getApplication());
        holder.setPreviewCallback((data, camera) -> frames.add(data));
        holder.setPreviewCallbackInterval(2);
        // The type is switched to 2 and back to 1 after init and after the callback is set. The
        // callback and interval must survive both switches, still giving 2 of 3 frames.
        holder.setCameraType(2);
        holder.setCameraType(1);
        holder.setSurfaceTexture(new SurfaceTexture(0));
        holder.openCamera();
        holder.startPreview();

        for (int i = 0; i < 3; i++) {
            shadowOf(device()).invokePreviewCallback(new byte[]{(byte) i});
        }
        assertEquals(2, frames.size());
    }
}
