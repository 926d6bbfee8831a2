/*
 * Drives a camera through the android.hardware.camera2 API on behalf of the ICamera base class.
 * openCamera takes the first entry of mCameraDataList, reads its characteristics, picks preview
 * size, orientation and focus mode, and asks for the device asynchronously. mStateCallback then
 * builds a capture session that targets a preview surface on mTexture and a YUV ImageReader, and
 * mSessionStateCallback starts the repeating preview request. Reader frames are repacked into one
 * reused byte array and handed to mPreviewCb every mPreviewCallbackInterval-th frame. mCameraLock
 * is taken before opening and given back by onOpened or onDisconnected, and closeCamera tears down
 * the session, device, reader and surface in that order.
 */
package com.oblatix.mediarecoder.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.exception.CameraHardwareException;
import com.oblatix.mediarecoder.camera.exception.CameraNotSupportException;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2Impl extends ICamera {
    private static final String TAG = "Camera2Impl";

    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCameraCaptureSession;
    private ImageReader mImageReader;

    private CameraCharacteristics mCharacteristics;
    private Size mPreviewSize;
    /**
     * One permit: openCamera takes it before asking for the device, and onOpened or onDisconnected
     * returns it once the asynchronous open resolves.
     */
    private Semaphore mCameraLock = new Semaphore(1);
    /**
     * Reused between frames and only reallocated when the frame size changes; the same array goes
     * to every callback, so a consumer that keeps it sees it overwritten by the next frame.
     */
    private byte[] mCameraDataNV21;
    private Surface mPreviewSurface;

    /**
     * -1 means no auto-focus mode has been chosen, so createPreviewRequest leaves CONTROL_AF_MODE
     * at the template default; setAutoFocusMode fills it in.
     */
    private int afMode = -1;//自动对焦模式

    Camera2Impl(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Front and back cameras count only if cameraAvailable finds SurfaceTexture output sizes;
     * other facings are added without that test. The front and back lists are prepended after the
     * loop, so with isBackFirst true the order is back, front, other, and with false it is front,
     * back, other. If camera access fails mid-loop the merge is skipped and only the other-facing
     * entries found so far are returned.
     */
    @Override
    List<CameraData> getAllCamerasData(boolean isBackFirst) {
        ArrayList<CameraData> cameraDatas = new ArrayList<>();
        ArrayList<CameraData> frontCameraDatas = new ArrayList<>();
        ArrayList<CameraData> backCameraDatas = new ArrayList<>();
        try {
            String[] supportCameraIds = mCameraManager.getCameraIdList();
            for (String cameraId : supportCameraIds) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                Integer cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that report no lens facing are left out of the list.
                if (cameraDirection != null) {
                    // camera types: 1 front, 2 back, 3 other
                    if (cameraDirection == CameraCharacteristics.LENS_FACING_FRONT) {
                        if (cameraAvailable(characteristics)) {
                            CameraData cameraData = new CameraData(cameraId, 1);
                            frontCameraDatas.add(cameraData);
                        }
                    } else if (cameraDirection == CameraCharacteristics.LENS_FACING_BACK) {
                        if (cameraAvailable(characteristics)) {
                            CameraData cameraData = new CameraData(cameraId, 2);
                            backCameraDatas.add(cameraData);
                        }
                    } else {
                        CameraData cameraData = new CameraData(cameraId, 3);
                        cameraDatas.add(cameraData);
                    }
                }
            }
            if (isBackFirst) {
                cameraDatas.addAll(0, frontCameraDatas);
                cameraDatas.addAll(0, backCameraDatas);
            } else {
                cameraDatas.addAll(0, backCameraDatas);
                cameraDatas.addAll(0, frontCameraDatas);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return cameraDatas;
    }

    /**
     * Must run after mCharacteristics is set, which openCamera does just before. The requested
     * preview size puts the longer configured side first, so a 720x1280 configuration asks for
     * 1280x720.
     */
    @Override
    void initCameraParams() {
        boolean isLandscape = (mConfiguration.orientation != CameraConfiguration.Orientation.PORTRAIT);
        int cameraWidth = Math.max(mConfiguration.height, mConfiguration.width);
        int cameraHeight = Math.min(mConfiguration.height, mConfiguration.width);

        setPreviewFormat();
        setPreviewSize(cameraWidth, cameraHeight);
        mCameraData.hasLight = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        setOrientation(isLandscape);
        setFocusMode();
    }

    @Override
    void setPreviewFormat() {

    }

    /**
     * Keeps only output sizes with exactly the requested aspect ratio, tested by cross-multiplying
     * instead of dividing. For 1280x720, 1920x1080 gives 1920*720 = 1080*1280 = 1,382,400 and is
     * large enough, 640x360 matches but is too small, and 1440x1080 is dropped. The smallest
     * large-enough size under CompareSizesByArea wins, the largest on devices whose brand is
     * meizu; failing that the largest smaller match, and with no match at all the first listed
     * size.
     */
    @Override
    void setPreviewSize(int requestedWidth, int requestedHeight) {
        StreamConfigurationMap map = mCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizeList = map.getOutputSizes(SurfaceTexture.class);
        List<Size> enoughList = new ArrayList<>();
        List<Size> notEnoughList = new ArrayList<>();
        for (Size option : sizeList) {
            if (option.getWidth() * requestedHeight == option.getHeight() * requestedWidth) {
                if (option.getWidth() >= requestedWidth && option.getHeight() >= requestedHeight) {
                    enoughList.add(option);
                } else {
                    notEnoughList.add(option);
                }
            }
        }
        if (enoughList.size() > 0) {
            if (Build.BRAND.equalsIgnoreCase("meizu")) {
                mPreviewSize = Collections.max(enoughList, new CompareSizesByArea());
            } else {
                mPreviewSize = Collections.min(enoughList, new CompareSizesByArea());
            }
        } else if (notEnoughList.size() > 0) {
            mPreviewSize = Collections.max(notEnoughList, new CompareSizesByArea());
        } else {
            mPreviewSize = sizeList[0];
        }

        // mCameraData carries the chosen size out to callers, while createCaptureSession reads
        // mPreviewSize directly.
        mCameraData.cameraWidth = mPreviewSize.getWidth();
        mCameraData.cameraHeight = mPreviewSize.getHeight();

        LogUtil.i(TAG, "initSize set width = " + mCameraData.cameraWidth);
        LogUtil.i(TAG, "initSize set height = " + mCameraData.cameraHeight);

    }

    /**
     * Only the first entry of mCameraDataList is opened. If a device is already open for that same
     * entry the call returns at once; if it is open for another entry, that camera is closed
     * first. The state becomes OPENED as soon as the open request is sent, before mStateCallback
     * delivers the device, so mCameraDevice can still be null in that state.
     */
    @Override
    void openCamera() throws CameraHardwareException, CameraNotSupportException {
        super.openCamera();
        startBackgroundThread();

        CameraData cameraData = mCameraDataList.get(0);
        if (mCameraDevice != null) {
            if (mCameraData == cameraData) {
                return;
            } else {
                closeCamera();
            }
        }
        mCameraData = mCameraDataList.get(0);

        LogUtil.i(TAG, "openCamera() called");
        try {
            if (!mCameraLock.tryAcquire(1000, TimeUnit.MILLISECONDS)) {
                LogUtil.i(TAG, "Time out waiting to lock camera opening.");
                //防止出现异常时，没有释放，这种情况是存在的
                mCameraLock.release();
            }
            // Characteristics must be loaded before initCameraParams, which reads them for sizes,
            // flash, orientation and focus.
            mCharacteristics = mCameraManager.getCameraCharacteristics(mCameraData.cameraID);
            initCameraParams();
            // With a null handler, mStateCallback runs on the calling thread's looper.
            mCameraManager.openCamera(mCameraData.cameraID, mStateCallback, null);
        } catch (CameraAccessException e) {
            LogUtil.e(TAG, "Cannot access the camera." + e.toString());
            mCameraData = null;
            throw new CameraHardwareException(e);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage());
            mCameraData = null;
            throw new CameraHardwareException(e);
        }
        mState = CameraHolder.State.OPENED;
        LogUtil.i(TAG, "openCamera() over");
    }

    @Override
    void closeCamera() {
        LogUtil.i(TAG, "closeCamera() called");
        super.closeCamera();
        try {
            // The session is closed before the device it runs on, and the reader and preview
            // surface it targets are released after both. Runtime errors while closing are only
            // logged, so the state is still cleared below.
            if (null != mCameraCaptureSession) {
                mCameraCaptureSession.close();
                mCameraCaptureSession = null;
            }

            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            if (null != mPreviewSurface) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
            mCharacteristics = null;
        } catch (RuntimeException e) {
            LogUtil.i(TAG, e.getMessage());
        }
        mCameraData = null;
        stopBackgroundThread();
    }

    /**
     * Only records the state: frames already flow once mSessionStateCallback sets the repeating
     * request, and switchCamera requires the PREVIEW state.
     */
    @Override
    void startPreview() {
        mState = CameraHolder.State.PREVIEW;
    }

    /**
     * Only returns the state to OPENED; the repeating request keeps running until closeCamera
     * closes the session.
     */
    @Override
    void stopPreview() {
        mState = CameraHolder.State.OPENED;
    }

    @Override
    void setFocusPoint(int x, int y) {

    }

    @Override
    void changeFocusMode(boolean touchMode) {

    }

    @Override
    void switchFocusMode() {

    }

    @Override
    float cameraZoom(boolean zoomPlus) {
        return 0;
    }

    /**
     * Allowed only in the PREVIEW state. openCamera then opens whatever entry reOrderCameraData
     * has placed first, closing the current device if the entry differs. On failure error 20201 is
     * recorded, the order is changed again and the camera reopened, and the result is false even
     * if the reopen succeeds.
     */
    @Override
    boolean switchCamera() {
        if (mState != CameraHolder.State.PREVIEW) {
            return false;
        }
        try {
            reOrderCameraData();
            openCamera();
            startPreview();
            return true;
        } catch (Exception e) {
            EZMediaRecorder.collectCaptureAndEncodeError(20201);
            reOrderCameraData();
            try {
                openCamera();
                startPreview();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    @Override
    boolean switchLight() {
        return false;
    }

    /**
     * 0 for portrait, 90 for any other orientation.
     */
    @Override
    public int getInitOrientation() {
        return (mConfiguration.orientation == CameraConfiguration.Orientation.PORTRAIT) ? 0 : 90;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    private void startBackgroundThread() {
    }

    private void stopBackgroundThread() {
    }

    /**
     * Called from onOpened. Without a device or a SurfaceTexture in mTexture it returns before
     * creating a session, reader or preview surface, so no frames arrive. The texture's buffers
     * are sized to mPreviewSize so that preview and reader frames share dimensions.
     */
    private void createCaptureSession() {
        try {
            if (null == mCameraDevice || null == mTexture) {
                return;
            }
            LogUtil.i(TAG, "createCaptureSession");
            // This is the output Surface we need to start preview.
            mPreviewSurface = new Surface(mTexture);

            if (mPreviewSize != null) {
                LogUtil.i(TAG, "setDefaultBufferSize " + mPreviewSize.getWidth());
                mTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

                // maxImages is 1, so each image must be closed before the next can be acquired;
                // the listener closes every image it acquires.
                mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.YUV_420_888, 1);
                ImageReader.OnImageAvailableListener previewListener
                        = new ImageReader.OnImageAvailableListener() {

                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Image image = reader.acquireNextImage();
                        if (image == null) {
                            return;
                        }
                        // Frames are counted from 0, and onOpened resets the count; with an
                        // interval of 3, frames 0, 3, 6 and so on reach the callback, and the rest
                        // are only counted and closed.
                        if (mPreviewCb != null
                                && mFrameNum % mPreviewCallbackInterval == 0) {
                            Image.Plane[] planes = image.getPlanes();

                            // The array holds a full luma plane plus half as much chroma: for
                            // 1280x720 that is 1280*720/2*3 = 1,382,400 bytes.
                            if (mCameraDataNV21 == null || mCameraDataNV21.length != (image.getWidth() * image.getHeight() / 2 * 3)) {
                                mCameraDataNV21 = new byte[image.getWidth() * image.getHeight() / 2 * 3];
                            }
                            // Luma fills the first width*height bytes. Plane 2 is written starting
                            // at that offset. Rows are copied one by one from their row stride,
                            // which may be wider than the image; the last chroma row may end
                            // short of the width.
                            int width = image.getWidth();
                            int height = image.getHeight();
                            ByteBuffer luma = planes[0].getBuffer();
                            ByteBuffer chroma = planes[2].getBuffer();
                            for (int row = 0; row < height; row++) {
                                luma.position(row * planes[0].getRowStride());
                                luma.get(mCameraDataNV21, row * width, width);
                                // Only the first half of the rows has a chroma row, since
                                // YUV_420_888 chroma planes have half the height.
                                if (row < height / 2) {
                                    chroma.position(row * planes[2].getRowStride());
                                    chroma.get(mCameraDataNV21, width * height + row * width, Math.min(width, chroma.remaining()));
                                }
                            }

                            // The CameraDevice goes in as the second argument, which
                            // PreviewCallback takes as an Object.
                            mPreviewCb.onPreviewFrame(mCameraDataNV21, mCameraDevice);
                        }
                        mFrameNum++;
                        image.close();
                    }

                };

                mImageReader.setOnImageAvailableListener(previewListener, null);
            }

            List<Surface> surfaceList = new ArrayList<>();
            surfaceList.add(mPreviewSurface);

            if (mImageReader != null)
                surfaceList.add(mImageReader.getSurface());

            // The reader surface is listed only when a preview size was known;
            // createPreviewRequest adds the same surfaces as request targets.
            mCameraDevice.createCaptureSession(surfaceList, mSessionStateCallback, null);
        } catch (CameraAccessException e) {
            LogUtil.e(TAG, "createCaptureSession " + e);
        }
    }

    /**
     * Builds the repeating preview request with the configured fps range and auto-focus mode.
     *
     * @return the request, or null if the camera or preview surface is not ready
     */
    private CaptureRequest createPreviewRequest() {
        if (null == mCameraDevice || null == mPreviewSurface) {
            return null;
        }
        try {
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(mPreviewSurface);

            if (mImageReader != null)
                builder.addTarget(mImageReader.getSurface());

            Range<Integer>[] fpsRange = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (fpsRange != null) {
                // The first advertised range that contains the configured fps is used: for 25 fps
                // and ranges [15,15], [7,30], [30,30] that is [7,30]. With no match the template's
                // own range stays.
                for (Range<Integer> each : fpsRange) {
                    if (mConfiguration.fps >= each.getLower()
                            && mConfiguration.fps <= each.getUpper()) {
                        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, each);
                        break;
                    }
                }
            }
            if (afMode != -1) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            }

            return builder.build();
        } catch (CameraAccessException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * In landscape the sensor orientation is turned back by 90 degrees, so 90 becomes 0 and 270
     * becomes 180; in portrait it is used as is.
     */
    private void setOrientation(boolean isLandscape) {
        if (mCameraData == null) {
            return;
        }
        int orientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (isLandscape) {
            orientation = (orientation + 270) % 360;
        }
        mCameraData.orientation = orientation;
    }

    /**
     * Touch focus counts as supported when the camera allows at least one AF metering region. An
     * auto-focus mode is chosen when touch focus is unsupported or isTouchMode is off; in touch
     * mode afMode keeps its earlier value.
     */
    private void setFocusMode() {
        Integer maxFocus = mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        mCameraData.supportTouchFocus = maxFocus > 0;

        if (!mCameraData.supportTouchFocus) {
            setAutoFocusMode();
        } else {
            if (!isTouchMode) { // 自动对焦状态
                mCameraData.touchFocusMode = false;
                setAutoFocusMode();
            } else {
                mCameraData.touchFocusMode = true;
            }
        }
    }

    /**
     * Prefers continuous-picture focus and otherwise takes the first mode the camera lists; afMode
     * is reset first so that a previous camera's mode does not carry over.
     */
    private void setAutoFocusMode() {
        afMode = -1;
        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        for (int mode : modes) {
            if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                afMode = mode;
                break;
            }
        }

        if (afMode == -1) {
            afMode = modes[0];
        }
    }

    /**
     * A camera counts as usable only if it lists at least one output size for a SurfaceTexture,
     * the kind of target the preview uses.
     */
    private boolean cameraAvailable(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        StreamConfigurationMap map = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizeList = map.getOutputSizes(SurfaceTexture.class);
        return sizeList != null && sizeList.length > 0;
    }

    /**
     * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its
     * state.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        // The lock is returned before anything else so that a pending or later openCamera is not
        // blocked. If the state is INIT by now, the device is closed and not kept. Otherwise the
        // frame counter restarts, the session is requested and listeners are told of success with
        // code 0.
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            mCameraLock.release();
            if (mState == CameraHolder.State.INIT) {
                cameraDevice.close();
                return;
            }

            mCameraDevice = cameraDevice;
            mFrameNum = 0;
            createCaptureSession();
            notifyOpen(0);
        }

        // Returns the lock, closes the device, records error 20154 and drops the reader and the
        // selected camera; the session and preview surface are left for closeCamera.
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            LogUtil.i(TAG, "onDisconnected ");
            mCameraLock.release();
            cameraDevice.close();
            EZMediaRecorder.collectCaptureAndEncodeError(20154);
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            mCameraDevice = null;
            mCameraData = null;
        }

        // Handled as a disconnect, after which listeners receive code 20154 instead of 0.
        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            LogUtil.i(TAG, "onError " + error);
            onDisconnected(cameraDevice);
            notifyOpen(20154);
        }

    };

    /**
     * Begin the preview
     */
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {

        // Keeps the session so that closeCamera can close it, then starts the repeating preview
        // request without a capture callback; if no request could be built, preview never starts.
        @Override
        public void onConfigured(CameraCaptureSession session) {
            mCameraCaptureSession = session;
            try {

                CaptureRequest captureRequest = createPreviewRequest();
                if (captureRequest != null)
                    session.setRepeatingRequest(captureRequest, null, null);
                else
                    LogUtil.e(TAG, "captureRequest is null");
            } catch (CameraAccessException e) {
                LogUtil.e(TAG, "onConfigured " + e.toString());
            }
        }

        // No retry is made, and the device stays open without a session.
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            LogUtil.e(TAG, "onConfigureFailed");
        }
    };
}
