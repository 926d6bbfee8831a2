/*
 * Keeps one process-wide camera implementation behind a lazily created singleton and forwards the
 * app's camera calls to it. mCameraType selects Camera1Impl or Camera2Impl. The configuration,
 * listener, preview callback and interval are stored in the holder so that each new
 * implementation, whether built by init or a later setCameraType, gets the same settings. Until
 * init succeeds the camera calls do nothing or return defaults such as State.INIT, 0 or -1. unInit
 * closes the camera and discards the singleton, so the next instance() starts with no saved
 * settings.
 */
package com.oblatix.mediarecoder.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.oblatix.mediarecoder.camera.exception.CameraDisabledException;
import com.oblatix.mediarecoder.camera.exception.CameraHardwareException;
import com.oblatix.mediarecoder.camera.exception.CameraNotSupportException;
import com.oblatix.mediarecoder.camera.exception.NoCameraException;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.util.List;

public class CameraHolder {
    private static final String TAG = "CameraHolder";
    /**
     * INIT before opening, OPENED once an open has been requested, PREVIEW after startPreview; the
     * holder also reports INIT when it has no implementation.
     */
    public enum State {
        INIT, OPENED, PREVIEW;
    }


    public interface PreviewCallback {
        /**
         *
         * @param data 数据
         * @param camera 第一个参数为数据，第二个参数在api<21时需要用到，如果用Object接受，在api<21中强转为camera即可，api>21中强转为CameraDevice时，获得camera handler
         */
        void onPreviewFrame(byte[] data, Object camera);
    }
    private static CameraHolder sHolder;

    /**
     * Synchronized so that concurrent first calls share one holder.
     */
    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private ICamera cameraImpl;

    private Context mContext;
    // 1 selects the Camera1 implementation, anything else Camera2
    private int mCameraType = 1;

    /**
     * Before init only the type is recorded. After init the current implementation is stopped and
     * closed, and a new one of the chosen type replaces it, with the saved configuration, preview
     * callback and interval.
     */
    public void setCameraType(int cameraType) {
        if (mCameraType == cameraType) {
            return;
        }
        mCameraType = cameraType;
        if (cameraImpl != null) {
            cameraImpl.stopPreview();
            cameraImpl.closeCamera();
        }
        if (mContext != null) {
            cameraImpl = (mCameraType == 1) ? new Camera1Impl() : new Camera2Impl(mContext);
            cameraImpl.setCameraListener(mCameraListener);
            if (mCameraConfiguration != null) {
                cameraImpl.setConfiguration(mCameraConfiguration);
            }
            cameraImpl.setPreviewCallback(mPreviewCallback);
            cameraImpl.setPreviewCallbackInterval(mPreviewCallbackInterval);
        }
    }

    private CameraHolder() {
    }

    private CameraConfiguration mCameraConfiguration;
    private CameraListener mCameraListener;
    private PreviewCallback mPreviewCallback;
    /**
     * 1 means every frame; Camera2Impl passes on only frames whose count is a multiple of this
     * value.
     */
    private int mPreviewCallbackInterval = 1;

    /**
     * Kept like the configuration, so that an implementation created later reports to it too.
     */
    public void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
        if (cameraImpl != null) {
            cameraImpl.setCameraListener(listener);
        }
    }


    public int getInitOrientation() {
        return cameraImpl != null ? cameraImpl.getInitOrientation() : 0;
    }

    /**
     * Does nothing once an implementation exists, so the context from the first successful call is
     * kept. It fails before building anything if device policy disables cameras, and after
     * building if the implementation finds no camera; the list is fetched front-first here only to
     * check that it is not empty.
     */
    public void init(Context context) throws CameraDisabledException, NoCameraException {
        if (cameraImpl != null) {
            return;
        }
        mContext = context.getApplicationContext();
        final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks whether any device administrator has disabled the camera.
        if (dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        LogUtil.i(TAG, "init mCameraType = " + mCameraType);
        cameraImpl = (mCameraType == 1) ? new Camera1Impl() : new Camera2Impl(context);
        if (mCameraConfiguration != null) {
            cameraImpl.setConfiguration(mCameraConfiguration);
        }
        cameraImpl.setCameraListener(mCameraListener);
        cameraImpl.setPreviewCallback(mPreviewCallback);
        cameraImpl.setPreviewCallbackInterval(mPreviewCallbackInterval);
        List<CameraData> cameraDataList = cameraImpl.getAllCamerasData(false);
        if (cameraDataList.size() == 0) {
            // Dropped again, so that a later init checks again instead of returning early.
            cameraImpl = null;
            throw new NoCameraException();
        }
    }

    /**
     * Stops and closes before dropping both the implementation and the singleton; a holder
     * reference kept by a caller is then no longer the one instance() returns.
     */
    public void unInit() {
        if (cameraImpl != null) {
            cameraImpl.stopPreview();
            cameraImpl.closeCamera();
        }
        cameraImpl = null;
        sHolder = null;
    }

    public void reset() {
        if (cameraImpl != null) {
            cameraImpl.reset();
        }
    }

    public CameraData getCameraData() {
        return cameraImpl != null ? cameraImpl.getCameraData() : null;
    }

    public boolean isLandscape() {
        return cameraImpl != null && cameraImpl.isLandscape();
    }

    /**
     * openCamera, startPreview, stopPreview and closeCamera synchronize on the holder, so no two
     * of these four run at once on the same holder.
     */
    public synchronized void openCamera() throws CameraHardwareException, CameraNotSupportException {
        if (cameraImpl != null)
            cameraImpl.openCamera();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (cameraImpl != null) {
            cameraImpl.setSurfaceTexture(surfaceTexture);
        }
    }

    public State getState() {
        return this.cameraImpl != null ? this.cameraImpl.getState() : State.INIT;
    }

    /**
     * The configuration is saved even before init, and init or setCameraType pass it on to the new
     * implementation.
     */
    public void setConfiguration(CameraConfiguration configuration) {
        mCameraConfiguration = configuration;
        if (cameraImpl != null) {
            cameraImpl.setConfiguration(configuration);
        }
    }

    public synchronized void startPreview() throws CameraHardwareException {
        if (cameraImpl != null)
            cameraImpl.startPreview();
    }

    public synchronized void stopPreview() {
        if (cameraImpl != null)
            cameraImpl.stopPreview();
    }

    public synchronized void closeCamera() {
        if (cameraImpl != null) {
            cameraImpl.closeCamera();
        }
    }

    public void release() {
        if (cameraImpl != null) {
            cameraImpl.release();
        }
    }

    public void setFocusPoint(int touchX, int touchY) {
        if (cameraImpl != null) {
            cameraImpl.setFocusPoint(touchX, touchY);
        }
    }

    public boolean doAutofocus(Camera.AutoFocusCallback callback) {
        return true;
    }

    public void changeFocusMode(boolean isTouchFocus) {
        if (cameraImpl != null) {
            cameraImpl.changeFocusMode(isTouchFocus);
        }
    }

    public void switchFocusMode() {
        if (cameraImpl != null) {
            cameraImpl.switchFocusMode();
        }
    }

    /**
     * -1 signals that no implementation exists.
     */
    public float cameraZoom(boolean zoomPlus) {
        return cameraImpl != null ? cameraImpl.cameraZoom(zoomPlus) : -1;
    }

    public boolean switchCamera() {
        return cameraImpl != null && cameraImpl.switchCamera();
    }

    public boolean switchLight() {
        return cameraImpl != null && cameraImpl.switchLight();
    }

    /**
     * Stored first so that an implementation created later receives the same interval.
     */
    public void setPreviewCallbackInterval(int interval) {
        mPreviewCallbackInterval = interval;
        if (this.cameraImpl != null) {
            this.cameraImpl.setPreviewCallbackInterval(interval);
        }
    }

    /**
     * Stored first so that an implementation created later delivers frames to the same callback.
     */
    public void setPreviewCallback(PreviewCallback callback) {
        mPreviewCallback = callback;
        if (this.cameraImpl != null) {
            this.cameraImpl.setPreviewCallback(callback);
        }
    }
}
