/*
 * Shows the camera preview on the inherited mRenderView TextureView and hands its surface to a
 * MyRenderer. The surface is passed whenever one is set and the texture exists, and again on each
 * availability or size change. It is withdrawn with a null surface when the texture is destroyed.
 * Callers can block in waitTextureAvailable() until the texture listener signals readiness through
 * objLock. A screen-bright wake lock is held between startVideo() and stop() or release(). Focus
 * and torch switching are forwarded to CameraHolder.
 */
package com.oblatix.mediarecoder.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;

/**
 * 视频预览类
 */
public class CameraLivingView extends CameraView {

    private MyRenderer myRenderer;

    private PowerManager.WakeLock mWakeLock;
    private volatile boolean isTextureAvailable;
    private static final String TAG = "CameraLivingView";
    /**
     * Monitor shared by waitTextureAvailable() and onSurfaceTextureAvailable() for wait and
     * notify.
     */
    private final Object objLock = new Object();

    public CameraLivingView(Context context) {
        super(context);
        initSurfaceListener();
    }


    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceListener();
    }



    public CameraLivingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceListener();
    }



    public void setRenderer(MyRenderer renderer) {
        this.myRenderer = renderer;
        // An already available texture gets no new availability callback, so the surface is handed
        // over here. Otherwise the listener does it later. The view's context must be an Activity
        // for the cast.
        if (mRenderView.isAvailable()) {
            this.myRenderer.setPreviewSurface(new Surface(mRenderView.getSurfaceTexture()),
                    0, (Activity) mRenderView.getContext());
        }
    }


    public Bitmap capturePicture() {
        // TextureView returns null here when its surface texture is not available.
        return mRenderView.getBitmap();
    }

    public void stop() {
        screenOff();
    }


    public void startVideo() {
        screenOn();
    }


    private void screenOn() {
        // Checking the held state keeps repeated startVideo() calls from stacking acquisitions on
        // a reference-counted lock.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void screenOff() {
        // Releasing only a held lock avoids the exception thrown for releasing a reference-counted
        // lock too many times.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * 阻塞等待 Texture 可用
     * @param timeOut 超时时间: 0:永久阻塞
     */
    public void waitTextureAvailable(long timeOut) {
        if (mRenderView.isAvailable()) {
            return;
        }
        synchronized (objLock) {
            // Rechecked under the lock the listener notifies under, so a texture that becomes
            // ready between the first check and wait() cannot be missed.
            if (mRenderView.isAvailable()) {
                return;
            }
            try {
                // Returns after timeOut milliseconds (for example up to 500 for 500) without
                // saying whether the texture is ready, so callers recheck.
                objLock.wait(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The caller's thread keeps its interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }


    public void switchCamera() {
        // Only refreshes the focus-mode UI through changeFocusModeUI().
        changeFocusModeUI();
    }

    /**
     * 切换对焦模式
     */
    public void switchFocusMode() {
        CameraHolder.instance().switchFocusMode();
        changeFocusModeUI();
    }

    /**
     * 切换闪光灯
     */
    public void switchTorch() {
        CameraHolder.instance().switchLight();
    }

    /**
     * 释放唤醒锁
     */
    public void release() {
        screenOff();
        // With the lock gone, later startVideo() and stop() calls do nothing.
        mWakeLock = null;
    }


    private void initSurfaceListener() {
        LogUtil.i(TAG,"initSurfaceListener");
        mWakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (myRenderer != null) {
                    // A new Surface wraps the texture on each callback.
                    myRenderer.setPreviewSurface(new Surface(surface), 0
                            , (Activity) mRenderView.getContext());
                }
                synchronized (objLock) {
                    isTextureAvailable = true;
                    // Wakes every thread blocked in waitTextureAvailable().
                    objLock.notifyAll();
                }
                LogUtil.i(TAG,"onSurfaceTextureAvailable");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (myRenderer != null) {
                    myRenderer.setPreviewSurface(new Surface(surface), 0
                            , (Activity) mRenderView.getContext());
                }
                LogUtil.i(TAG,"onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                isTextureAvailable = false;
                if (myRenderer != null) {
                    // A null surface and context withdraw the preview target from the renderer.
                    myRenderer.setPreviewSurface(null, 0, null);
                }
                LogUtil.i(TAG,"onSurfaceTextureDestroyed");
                // Returning true lets the view release the SurfaceTexture, which nothing else holds;
                // the renderer's draws to it fail quietly until its surface is dropped.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };


        mRenderView.setSurfaceTextureListener(textureListener);
    }
}
