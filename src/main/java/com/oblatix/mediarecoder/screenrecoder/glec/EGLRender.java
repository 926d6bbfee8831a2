/*
 * Bridges a producer surface to an encoder surface with GLES. start() builds an EGL context on the
 * encoder's surface, an external OES texture, and a SurfaceTexture with its Surface for the
 * producer, then redraws at a fixed interval. Several threads meet on mLock: the producer's frame
 * callbacks set mFrameAvailable, and stop() and forceDraw() set their flags and wake the loop.
 * getDecodeSurface waits on mSetupDone for setup to finish. Run start() on a dedicated thread and
 * fetch the surface from another; after stop(), start() releases every GL object it made.
 */
package com.oblatix.mediarecoder.screenrecoder.glec;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.OESFilter;

import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Copies the frames of a decode surface (the one a VirtualDisplay draws into) onto an encoder's
 * input surface. {@link #start()} runs the render loop on the calling thread until {@link #stop()}:
 * every 1/fps second it draws the latest frame scaled to the encoder size, stamps and posts it,
 * then calls {@link onFrameCallBack#onUpdate()} so that the owner drains its encoder.
 */
public class EGLRender implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "EGLRender";
    /**
     * After this wait getDecodeSurface returns whatever surface exists, which is null if setup has
     * not finished.
     */
    private static final long SETUP_TIMEOUT_MS = 3000;

    public interface onFrameCallBack {
        void onUpdate();
    }

    private final Surface mEncoderSurface;
    private final int mWidth;
    private final int mHeight;
    private final long mFrameIntervalMs;
    private onFrameCallBack mCallBack;

    private final Object mLock = new Object();
    /**
     * Lets getDecodeSurface block until the render thread has made mDecodeSurface.
     */
    private final CountDownLatch mSetupDone = new CountDownLatch(1);
    private boolean mStop;
    private boolean mFrameAvailable;
    /**
     * Set by forceDraw to end the timed wait early; cleared on every pass together with
     * mFrameAvailable.
     */
    private boolean mForceDraw;

    private SurfaceTexture mSurfaceTexture;
    private Surface mDecodeSurface;
    private final float[] mTexMatrix = new float[16];

    public EGLRender(Surface encoderInput, int width, int height, int fps) {
        mEncoderSurface = encoderInput;
        mWidth = width;
        mHeight = height;
        // Integer division: fps 15 gives 66 ms, and fps 0 or below is treated as 1, which gives
        // 1000 ms.
        mFrameIntervalMs = 1000 / Math.max(fps, 1);
    }

    public void setCallBack(onFrameCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Blocks until {@link #stop()}.
     */
    public void start() {
        GlUtil.EglCore eglCore = null;
        EGLSurface eglSurface = null;
        OESFilter drawer = null;
        int texture = 0;
        try {
            eglCore = new GlUtil.EglCore();
            eglSurface = eglCore.createWindowSurface(mEncoderSurface);
            eglCore.makeCurrent(eglSurface);
            texture = GlUtil.createOESTexture();
            drawer = new OESFilter(null);
            mSurfaceTexture = new SurfaceTexture(texture);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
            mDecodeSurface = new Surface(mSurfaceTexture);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "EGL setup failed " + e.getMessage());
            // With mStop set, the loop below breaks on its first pass, so the null drawer and zero
            // texture are never drawn with, and cleanup releases only what was made.
            mStop = true;
        }
        // Counted down after the try, so a waiting getDecodeSurface wakes on success and failure
        // alike instead of waiting the full timeout.
        mSetupDone.countDown();

        FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(GlUtil.CubeVertices);
        FloatBuffer textureBuffer = GlUtil.createFloatBuffer(GlUtil.TextureVertices);
        // next is the earliest time for the following draw; starting at now makes the first frame
        // draw without waiting.
        long next = System.currentTimeMillis();
        while (true) {
            boolean newFrame;
            synchronized (mLock) {
                long wait = next - System.currentTimeMillis();
                // Recomputes the remaining time after each wake, because notifyAll and spurious
                // wakeups return early; stop or forceDraw cut the wait short.
                while (!mStop && !mForceDraw && wait > 0) {
                    try {
                        mLock.wait(wait);
                    } catch (InterruptedException e) {
                        // An interrupt is handled like stop().
                        mStop = true;
                    }
                    wait = next - System.currentTimeMillis();
                }
                if (mStop) {
                    break;
                }
                // Both flags are read and cleared under the lock, so a frame signalled during the
                // draw below is kept for the next pass.
                newFrame = mFrameAvailable;
                mFrameAvailable = false;
                mForceDraw = false;
            }
            // Set before drawing, so drawing time is taken out of the next wait: with a 66 ms
            // interval and 5 ms of drawing, the loop then waits about 61 ms.
            next = System.currentTimeMillis() + mFrameIntervalMs;
            // Without a new frame the old texture is drawn again, so the encoder still gets one
            // frame per interval and forceDraw repeats the last image.
            if (newFrame) {
                mSurfaceTexture.updateTexImage();
            }
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
            drawer.setTransformMatrix(mTexMatrix);
            GLES20.glViewport(0, 0, mWidth, mHeight);
            drawer.drawFrame(texture, vertexBuffer, textureBuffer);
            // Frames are stamped with System.nanoTime at swap time, not with the producer's own
            // timestamp.
            eglCore.swapBuffers(eglSurface, System.nanoTime());
            // Called after every posted frame on the render thread, so the owner drains the
            // encoder in step with drawing.
            if (mCallBack != null) {
                mCallBack.onUpdate();
            }
        }

        // Cleanup runs on the render thread that owns the context, in roughly reverse order of
        // creation, before the EGL context itself is destroyed.
        if (drawer != null) {
            drawer.release();
        }
        if (mDecodeSurface != null) {
            mDecodeSurface.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        if (eglCore != null) {
            eglCore.releaseSurface(eglSurface);
            eglCore.release();
        }
    }

    public void stop() {
        synchronized (mLock) {
            mStop = true;
            mLock.notifyAll();
        }
    }

    /**
     * The surface to draw the frames into, sized width x height; waits for the render thread to
     * set it up, and is null when that failed or timed out.
     */
    public Surface getDecodeSurface(int width, int height) {
        try {
            mSetupDone.await(SETUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        if (mSurfaceTexture != null) {
            // Resizes only the producer's buffer to the size it will draw at; the frame is still
            // scaled to the encoder's mWidth x mHeight viewport.
            mSurfaceTexture.setDefaultBufferSize(width, height);
        }
        return mDecodeSurface;
    }

    /**
     * Draws the last frame again now, so that a requested key frame comes out at once.
     */
    public void forceDraw() {
        synchronized (mLock) {
            mForceDraw = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mLock) {
            // Only flags the frame, with no notify: updateTexImage must run on the render thread
            // with the context current, so the loop picks it up when its current wait ends.
            mFrameAvailable = true;
        }
    }
}
