/*
 * Drives the legacy android.hardware.Camera API for a recorder. It lists cameras into an ordered
 * list, opens the first entry and configures it with NV21 format, a frame-rate range, the nearest
 * preview size, orientation and a focus mode. It then streams the preview to a SurfaceTexture and
 * to a frame-skipping callback. mState moves from OPENED (openCamera) to PREVIEW (startPreview)
 * and back (stopPreview); focus, zoom, torch and camera switching act only in PREVIEW.
 * mCameraDevice and mCameraData are set and cleared together, including by the driver error
 * callback.
 */
package com.oblatix.mediarecoder.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.oblatix.mediarecoder.blacklist.BlackListHelper;
import com.oblatix.mediarecoder.camera.exception.CameraHardwareException;
import com.oblatix.mediarecoder.camera.exception.CameraNotSupportException;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Camera1Impl extends ICamera {

    private static final String TAG = "Camera1Impl";
    /**
     * Side lengths of the touch-focus square in the camera's -1000..1000 focus coordinate space.
     */
    private static final int FOCUS_WIDTH = 80;
    private static final int FOCUS_HEIGHT = 80;
    /**
     * Null whenever no camera is held; most methods check it and return early.
     */
    private Camera mCameraDevice;

    @Override
    public List<CameraData> getAllCamerasData(boolean isBackFirst) {

        List<CameraData> allList = new ArrayList<>();
        List<CameraData> frontList = new ArrayList<>();
        List<CameraData> backList = new ArrayList<>();

        // One CameraInfo is reused, since getCameraInfo overwrites it on each call.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int num = Camera.getNumberOfCameras();
        for (int i = 0; i < num; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                CameraData cameraData = new CameraData(String.valueOf(i), 1);
                frontList.add(cameraData);
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                CameraData cameraData = new CameraData(String.valueOf(i), 2);
                backList.add(cameraData);
            }
        }

        if (isBackFirst) {
            allList.addAll(backList);
            allList.addAll(frontList);
        } else {
            allList.addAll(frontList);
            allList.addAll(backList);
        }

        return allList;
    }


    @Override
    public void initCameraParams() {
        if (mCameraDevice != null) {
            boolean isLandscape = mConfiguration.orientation != CameraConfiguration.Orientation.PORTRAIT;
            // Camera preview sizes are listed long side first, so a 720x1280 portrait
            // configuration asks for 1280x720.
            int width = Math.max(mConfiguration.height, mConfiguration.width);
            int height = Math.min(mConfiguration.height, mConfiguration.width);

            setPreviewFormat();
            // Frame-rate and size failures are only logged, so orientation and focus are still set
            // up.
            try {
                setPreviewFps();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setPreviewSize(width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCameraData.hasLight = supportFlash();
            setOrientation(isLandscape);
            setFocusMode();
        }

    }

    @Override
    public void setPreviewFormat() {
        if (mCameraDevice != null) {
            Camera.Parameters parameters = mCameraDevice.getParameters();
            // NV21 is the layout the preview callback bytes then arrive in.
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCameraDevice.setParameters(parameters);
        }
    }

    /**
     * 设置摄像头的采集帧数
     */
    public void setPreviewFps() {
        if (mCameraDevice == null) {
            return;
        }

        int fps = mConfiguration.fps;

        // Devices on the fps blacklist are held at 15 fps whatever the configuration asks.
        if (BlackListHelper.deviceInFpsBlacklisted()) {
            LogUtil.i(TAG, "Device in fps setting black list, so set the camera fps 15");
            fps = 15;
        }

        Camera.Parameters p = mCameraDevice.getParameters();
        // The single frame rate is committed first; the same Parameters object is reused below, so
        // it is written again with the range.
        p.setPreviewFrameRate(fps);
        LogUtil.i("fcw", "setPreviewFrameRate fps is : " + fps);
        mCameraDevice.setParameters(p);

        List<int[]> rangeList = p.getSupportedPreviewFpsRange();
        for (int i = 0; i < rangeList.size(); i++) {
            LogUtil.i("fcw", "rangList" + i + "support rate is " + rangeList.get(i)[0] + "" + "   " + rangeList.get(i)[1]);
        }

        // Ranges use fps times 1000; adaptPreviewFps scales fps to match.
        int params[] = adaptPreviewFps(fps, p.getSupportedPreviewFpsRange());
        p.setPreviewFpsRange(params[0], params[1]);
        mCameraDevice.setParameters(p);

        // Parameters are read back only to log the rate the driver kept.
        Camera.Parameters parameters = mCameraDevice.getParameters();
        int previewFrameRate = parameters.getPreviewFrameRate();
        LogUtil.i("fcw", "getPreviewFrameRate is :" + previewFrameRate);
    }

    @Override
    public void setPreviewSize(int width, int height) throws CameraNotSupportException {
        if (mCameraDevice == null) {
            return;
        }

        Camera.Size size = getOptimalPreviewSize(width, height);
        if (size == null) {
            throw new CameraNotSupportException();
        }

        mCameraData.cameraWidth = size.width;
        mCameraData.cameraHeight = size.height;
        LogUtil.i(TAG, "Camera Width: " + size.width + "    Height: " + size.height);
        try {
            Camera.Parameters parameters = mCameraDevice.getParameters();
            parameters.setPreviewSize(size.width, size.height);
            mCameraDevice.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture st) {
        super.setSurfaceTexture(st);
        if (mState == CameraHolder.State.PREVIEW && mCameraDevice != null && mTexture != null) {
            try {
                mCameraDevice.setPreviewTexture(mTexture);
            } catch (IOException e) {
                closeCamera();
            }
        }
    }

    @Override
    public void openCamera() throws CameraHardwareException, CameraNotSupportException {
        super.openCamera();
        // 打开默认的camera
        CameraData target = mCameraDataList.get(0);
        if (mCameraDevice != null && mCameraData == target) {
            return;
        } else if (mCameraDevice != null) {
            closeCamera();
        }

        try {
            LogUtil.i(TAG, "openCamera ...");
            // cameraID holds the API index written by getAllCamerasData, so parsing it gives back
            // the index Camera.open needs.
            mCameraDevice = Camera.open(Integer.parseInt(target.cameraID));
            mCameraData = target;
            // On a driver error the device is stopped and released and both fields are cleared, so
            // later calls see null and return early.
            mCameraDevice.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int i, Camera camera) {
                    LogUtil.e(TAG, "onError " + i);
                    EZMediaRecorder.collectCaptureAndEncodeError(20154);
                    mCameraDevice.stopPreview();
                    mCameraDevice.release();
                    mCameraDevice = null;
                    mCameraData = null;
                }
            });
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "fail to connect Camera");
            EZMediaRecorder.collectCaptureAndEncodeError(20150);
            notifyOpen(20150);
            throw new CameraHardwareException(e);
        }

        if (mCameraDevice == null) {
            mCameraData = null;
            throw new CameraNotSupportException();
        }

        // checkPreviewSize only reports a mismatch and does not throw. An exception from
        // configuration releases the device and clears both fields before rethrowing, so no
        // half-configured camera is kept.
        try {
            checkPreviewSize();
            initCameraParams();
        } catch (Exception e) {
            e.printStackTrace();
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraData = null;
            EZMediaRecorder.collectCaptureAndEncodeError(20152);
            notifyOpen(20152);
            throw new CameraNotSupportException();
        }

        // OPENED is set only after configuration succeeds; mFrameNum restarts so frame skipping
        // counts from this camera's first frame.
        mState = CameraHolder.State.OPENED;
        mFrameNum = 0;
        notifyOpen(0);
    }

    @Override
    public void closeCamera() {
        if (mState == CameraHolder.State.PREVIEW) {
            stopPreview();
        }

        if (mState != CameraHolder.State.OPENED) {
            return;
        }

        if (mCameraDevice == null) {
            return;
        }
        LogUtil.i(TAG, "releaseCamera ...");

        mCameraDevice.setErrorCallback(null);
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraData = null;
        super.closeCamera();
    }

    @Override
    public void startPreview() throws CameraHardwareException {
        if (mState != CameraHolder.State.OPENED) {
            return;
        }

        if (mCameraDevice == null) {
            return;
        }

        if (mTexture == null) {
            return;
        }

        try {
            mCameraDevice.setPreviewTexture(mTexture);
            // The same throttled callback that setPreviewCallback installs.
            if (mPreviewCb != null) {
                setPreviewCallback(mPreviewCb);
            }
            // PREVIEW is set only once the driver has started the preview.
            mCameraDevice.startPreview();
            mState = CameraHolder.State.PREVIEW;
        } catch (Exception e) {
            closeCamera();
            e.printStackTrace();
            EZMediaRecorder.collectCaptureAndEncodeError(20151);
            throw new CameraHardwareException(e);
        }
    }

    @Override
    public void stopPreview() {

        if (mState != CameraHolder.State.PREVIEW) {
            return;
        }

        if (mCameraDevice == null) {
            return;
        }
        try {
            mCameraDevice.setPreviewCallback(null);
            Camera.Parameters parameters = mCameraDevice.getParameters();
            if (parameters != null) {
                if (parameters.getFlashMode() != null) {
                    if (!parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
            }
            mCameraDevice.setParameters(parameters);
            mCameraDevice.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mState = CameraHolder.State.OPENED;
        }
    }

    @Override
    public void setFocusPoint(int x, int y) {
        if (mState != CameraHolder.State.PREVIEW) {
            return;
        }
        if (mCameraDevice == null) {
            return;
        }

        if (x < -1000 || x > 1000 || y < -1000 || y > 1000) {
            LogUtil.w(TAG, "setFocusPoint: values are not ideal " + "x= " + x + " " + "y= " + y);
            return;
        }

        Camera.Parameters parameters = mCameraDevice.getParameters();
        if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> listFocus = new ArrayList<>();
            // The area spans 80 units right and down from the point, moved back inside 1000 for a
            // point above 920. 1000 is the highest area weight.
            int left = Math.min(x, 1000 - FOCUS_WIDTH);
            int top = Math.min(y, 1000 - FOCUS_HEIGHT);
            // Example: x=950, y=100 gives left=920, top=100 and the rect 920,100 to 1000,180.
            Camera.Area focusArea = new Camera.Area(new Rect(left, top, left + FOCUS_WIDTH, top + FOCUS_HEIGHT), 1000);
            listFocus.add(focusArea);
            parameters.setFocusAreas(listFocus);
            try {
                mCameraDevice.setParameters(parameters);
            } catch (Exception e) {
                // rect组合后的区域是错误的，或者超出了（-1000，-1000，1000，1000）的区域
            }
        } else {
            LogUtil.w(TAG, "Not support Touch focus mode");
        }
    }

    @Override
    public void changeFocusMode(boolean isTouchMode) {
        if (mState != CameraHolder.State.PREVIEW || mCameraDevice == null || mCameraData == null) {
            return;
        }

        this.isTouchMode = isTouchMode;
        mCameraData.touchFocusMode = isTouchMode;
        if (isTouchMode) {
            setTouchFocusMode();
        } else {
            setAutoFocusMode();
        }
    }

    @Override
    public void switchFocusMode() {
        this.changeFocusMode(!isTouchMode);
    }

    @Override
    public float cameraZoom(boolean isZoomIn) {
        if (mState != CameraHolder.State.PREVIEW || mCameraDevice == null || mCameraData == null) {
            return -1;
        }

        Camera.Parameters parameters = mCameraDevice.getParameters();
        if (isZoomIn) {
            parameters.setZoom(Math.min(parameters.getZoom() + 1, parameters.getMaxZoom()));
        } else {
            parameters.setZoom(Math.max(parameters.getZoom() - 1, 0));
        }
        mCameraDevice.setParameters(parameters);
        // Returns zoom as a fraction of the maximum, e.g. 3 of 30 gives 0.1; 0 without zoom.
        return parameters.getMaxZoom() == 0 ? 0 : (float) parameters.getZoom() / parameters.getMaxZoom();
    }

    @Override
    public boolean switchCamera() {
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
    public boolean switchLight() {
        if (mState != CameraHolder.State.PREVIEW || mCameraDevice == null || mCameraData == null) {
            return false;
        }
        if (!mCameraData.hasLight) {
            return false;
        }

        Camera.Parameters parameters = mCameraDevice.getParameters();
        if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        try {
            mCameraDevice.setParameters(parameters);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setPreviewCallback(final CameraHolder.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        if (mCameraDevice != null && cb != null) {
            mCameraDevice.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (mPreviewCb != null) {
                        if (mFrameNum % mPreviewCallbackInterval == 0) {
                            mPreviewCb.onPreviewFrame(data, camera);
                        }
                    }
                    mFrameNum++;
                }
            });
        } else if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(null);
        }
    }

    /**
     * 调整fps
     *
     * @param fps       要设置的fps
     * @param fpsRanges 摄像头支持的fps范围
     * @return 最佳fps范围
     */
    private int[] adaptPreviewFps(int fps, List<int[]> fpsRanges) {
        fps *= 1000;
        int bestRangeIndex = 0;

        // Only ranges that contain fps are scored. If none contains fps, the first range is
        // returned. An empty list throws at the return.
        int diff = Integer.MAX_VALUE;
        for (int[] range : fpsRanges) {
            if (range[0] <= fps && range[1] >= fps) {
                int d = Math.abs(range[0] - fps) + Math.abs(range[1] - fps);
                if (d < diff) {
                    diff = d;
                    // int[] has no equals override, so indexOf finds this exact array object.
                    bestRangeIndex = fpsRanges.indexOf(range);
                }
            }
        }

        return fpsRanges.get(bestRangeIndex);
    }

    /**
     * 根据传入的宽度，获取最佳的适配尺寸
     *
     * @param w 宽度
     * @param h 高度
     * @return 最佳预览尺寸
     */
    private Camera.Size getOptimalPreviewSize(int w, int h) {
        double minWDiff = Double.MAX_VALUE;
        double minHDiff = Double.MAX_VALUE;

        Camera.Size optimalSize = null;
        List<Camera.Size> sizes = mCameraDevice.getParameters().getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - w) < minWDiff) {
                minWDiff = Math.abs(size.width - w);
            }
        }

        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - w) == minWDiff && (Math.abs(size.height - h) < minHDiff)) {
                optimalSize = size;
                minHDiff = Math.abs(size.height - h);
            }
        }

        return optimalSize;
    }

    /**
     * hasLight means torch support, because switchLight uses FLASH_MODE_TORCH; a null mode list
     * counts as no flash.
     */
    private boolean supportFlash() {
        if (mCameraDevice == null) {
            return false;
        }
        Camera.Parameters params = mCameraDevice.getParameters();
        final List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            return false;
        }

        for (String flashMode : flashModes) {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                return true;
            }
        }
        return false;
    }

    private void setOrientation(boolean isLandscape) {
        if (mCameraData == null || mCameraDevice == null) {
            return;
        }

        // Portrait uses the camera's display orientation unchanged.
        int orient = getDisplayOrientation(Integer.parseInt(mCameraData.cameraID));
        if (isLandscape) {
            // In landscape the display rotation is reduced by 90, within 0..359. For a back camera
            // mounted at 90 this gives 0.
            orient = (orient + 270) % 360;
        }
        // The angle is stored in mCameraData as well as applied to the device.
        mCameraData.orientation = orient;
        mCameraDevice.setDisplayOrientation(orient);
    }

    /**
     * If touch focus is unsupported or not requested, continuous auto focus is set. If touch is
     * requested, only the flag is recorded and the focus mode stays as the driver has it until
     * changeFocusMode runs.
     */
    private void setFocusMode() {
        mCameraData.supportTouchFocus = supportTouchFocus(mCameraDevice);
        if (!mCameraData.supportTouchFocus) {
            setAutoFocusMode();
        } else if (!isTouchMode) {
            mCameraData.touchFocusMode = false;
            setAutoFocusMode();
        } else {
            mCameraData.touchFocusMode = true;
        }

    }

    /**
     * Uses only the camera's mount angle, not the screen rotation. A front camera is mirrored, so
     * its angle is negated: 270 gives 90, and 0 stays 0. A back camera returns its mount angle,
     * e.g. 90.
     */
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation % 360);
            result = (360 - result) % 360;
        } else {
            result = (info.orientation + 360) % 360;
        }
        return result;
    }

    private boolean supportTouchFocus(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // A nonzero count of focus areas is taken to mean tap-to-focus works.
            return !(parameters.getMaxNumFocusAreas() == 0);
        }
        return false;
    }

    /**
     * Prefers continuous-picture focus and falls back to the first supported mode. Errors,
     * including a null device, are only logged.
     */
    private void setAutoFocusMode() {
        try {
            Camera.Parameters param = mCameraDevice.getParameters();
            List<String> focusModes = param.getSupportedFocusModes();
            if (focusModes.size() > 0 && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCameraDevice.setParameters(param);
            } else if (focusModes.size() > 0) {
                param.setFocusMode(focusModes.get(0));
                mCameraDevice.setParameters(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers FOCUS_MODE_AUTO and falls back to the first supported mode; errors are only logged.
     */
    private void setTouchFocusMode() {
        try {
            Camera.Parameters param = mCameraDevice.getParameters();
            List<String> focusModes = param.getSupportedFocusModes();
            if (focusModes.size() > 0 && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCameraDevice.setParameters(param);
            } else if (focusModes.size() > 0) {
                param.setFocusMode(focusModes.get(0));
                mCameraDevice.setParameters(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the configured size exists exactly: landscape compares directly and portrait
     * with the sides swapped, so a 720x1280 portrait configuration matches a 1280x720 size. A miss
     * only reports an error code; openCamera goes on and setPreviewSize picks the nearest size.
     */
    private void checkPreviewSize() {
        int cameraWidth = this.mConfiguration.width;
        int cameraHeight = this.mConfiguration.height;
        if (mCameraDevice != null) {
            List<Camera.Size> previewSizeList = mCameraDevice.getParameters().getSupportedPreviewSizes();
            for (Camera.Size size : previewSizeList) {
                if (mConfiguration.orientation == CameraConfiguration.Orientation.LANDSCAPE) {
                    boolean ret = cameraWidth == size.width && cameraHeight == size.height;
                    if (ret) {
                        return;
                    }
                }

                if (mConfiguration.orientation == CameraConfiguration.Orientation.PORTRAIT) {
                    boolean ret = cameraWidth == size.height && cameraHeight == size.width;
                    if (ret) {
                        return;
                    }
                }
            }
            EZMediaRecorder.collectCaptureAndEncodeError(20101);
        }
    }

}
