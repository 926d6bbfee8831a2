/*
 * Holds the camera state that concrete camera implementations share: the list of available
 * cameras, the active camera, the preview texture, the listener, the preview callback and the
 * configuration. It also declares abstract hooks for hardware work such as preview, zoom, focus
 * and switching. setConfiguration derives the touch-focus and back-first flags, openCamera then
 * fills the camera list lazily using the back-first flag, and closeCamera returns the state to
 * INIT. reset drops the cached list so the next openCamera queries it again, while release
 * restores the texture, flags and configuration to defaults but keeps the list and state.
 */
package com.oblatix.mediarecoder.camera;

import android.graphics.SurfaceTexture;

import com.oblatix.mediarecoder.camera.exception.CameraHardwareException;
import com.oblatix.mediarecoder.camera.exception.CameraNotSupportException;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;

import java.util.List;

/**
 * Interface of camera.
 */
public abstract class ICamera {

    /**
     * Camera data list
     */
    protected List<CameraData> mCameraDataList;
    /**
     * Currently data
     */
    protected CameraData mCameraData;

    protected SurfaceTexture mTexture;
    protected CameraListener mCameraListener;
    protected CameraHolder.PreviewCallback mPreviewCb;

    protected boolean isTouchMode = false;
    protected boolean isBackFirst;
    // 默认配置
    protected CameraConfiguration mConfiguration = CameraConfiguration.createDefault();
    protected CameraHolder.State mState = CameraHolder.State.INIT;

    protected int mPreviewCallbackInterval = 1;
    protected long mFrameNum = 0;

    public void reset() {
        mCameraDataList = null;
    }

    void openCamera() throws CameraHardwareException, CameraNotSupportException {
        // The list is queried only when it is absent or empty, so after a first successful query
        // later opens reuse it until reset clears it.
        if (mCameraDataList == null || mCameraDataList.size() == 0) {
            mCameraDataList = getAllCamerasData(isBackFirst);
        }
    }

    void closeCamera() {
        mState = CameraHolder.State.INIT;
    }

    void release() {
        this.mTexture = null;
        this.isTouchMode = false;
        this.isBackFirst = false;
        // Falls back to a fresh default configuration rather than null, so isLandscape and other
        // readers of mConfiguration still have a value after release.
        this.mConfiguration = CameraConfiguration.createDefault();
    }

    public CameraData getCameraData() {
        return mCameraData;
    }

    public boolean isLandscape() {
        // Any orientation other than PORTRAIT is treated as landscape.
        return mConfiguration.orientation != CameraConfiguration.Orientation.PORTRAIT;
    }

    void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    /** Reports an open: error 0 means success. */
    protected void notifyOpen(int error) {
        if (mCameraListener != null) {
            if (error == 0) {
                mCameraListener.onOpenSuccess();
            } else {
                mCameraListener.onOpenFail(error);
            }
        }
    }

    public void setPreviewCallback(CameraHolder.PreviewCallback previewCb) {
        mPreviewCb = previewCb;
    }

    public CameraHolder.State getState() {
        return this.mState;
    }

    void setSurfaceTexture(SurfaceTexture texture) {
        this.mTexture = texture;
    }

    final void setConfiguration(CameraConfiguration configuration) {
        // Any focus mode other than AUTO turns on touch mode, and any facing other than FRONT
        // makes openCamera prefer back cameras when it builds the list.
        isTouchMode = (configuration.focusMode != CameraConfiguration.FocusMode.AUTO);
        isBackFirst = (configuration.facing != CameraConfiguration.Facing.FRONT);
        this.mConfiguration = configuration;
    }

    protected void reOrderCameraData(){
        if (mCameraData != null && mCameraDataList != null) {
            // Moves the first camera whose facing differs from the active one to the head of the
            // list; for example, [back, front] with back active becomes [front, back]. The loop
            // breaks right after the move, so the iterator never advances over the changed list.
            // Nothing changes when every camera shares the active facing.
            for(CameraData cameraData : mCameraDataList) {
                if (cameraData.cameraFacing != mCameraData.cameraFacing) {
                    mCameraDataList.remove(cameraData);
                    mCameraDataList.add(0, cameraData);
                    break;
                }
            }
        }
    }

    public int getInitOrientation() {
        return 0;
    }

    public void setPreviewCallbackInterval(int previewCallbackInterval) {
        this.mPreviewCallbackInterval = previewCallbackInterval;
    }

    abstract float cameraZoom(boolean zoomIn);

    abstract List<CameraData> getAllCamerasData(boolean isBackFirst);

    abstract void switchFocusMode();

    abstract void changeFocusMode(boolean isTouchMode);

    abstract boolean switchLight();

    abstract boolean switchCamera();

    abstract void initCameraParams();

    abstract void setPreviewSize(final int width, final int height) throws CameraNotSupportException;

    abstract void setPreviewFormat();

    abstract void startPreview() throws CameraHardwareException;

    abstract void stopPreview();

    abstract void setFocusPoint(final int x, final int y);
}
