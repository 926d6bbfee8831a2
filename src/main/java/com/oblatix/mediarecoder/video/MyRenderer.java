/*
 * A process-wide singleton that runs all GL and camera work on one HandleSingleExecutorPool
 * thread. Public setters either write a volatile field or post a task, so regions, recorder slots,
 * the effect and the camera state change only on that thread. Each camera frame posts draw(true):
 * it latches the OES texture, combines the SurfaceTexture matrix with the upright rotation,
 * renders the effect offscreen and lets the texture listener swap the result. It then scales that
 * texture into every preview region and, rate-limited, into each recorder's surface, draining the
 * encoder after every swap. updateCamera opens or closes the camera whenever a consumer comes or
 * goes, and release queues teardown, then stops the thread and waits for it.
 */
package com.oblatix.mediarecoder.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.oblatix.mediarecoder.CaptureAndEncodeErrorConstants;
import com.oblatix.mediarecoder.camera.CameraData;
import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.camera.CameraPreviewListener;
import com.oblatix.mediarecoder.camera.CameraTextureListener;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.entity.Watermark;
import com.oblatix.mediarecoder.entity.WatermarkPosition;
import com.oblatix.mediarecoder.utils.HandleSingleExecutorPool;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.effect.BeautyEffect;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.Effect;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.mediarecoder.video.effect.IBeautify;
import com.oblatix.mediarecoder.video.effect.NullEffect;
import com.oblatix.mediarecoder.video.effect.effectfilter.BaseImageFilter;

import java.nio.FloatBuffer;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide camera renderer. It owns a GL thread with the camera's OES texture and
 * SurfaceTexture; it opens the camera (through {@link CameraHolder}) when its first consumer, a
 * preview surface or a recorder, attaches and closes it when the last one leaves. Each camera frame
 * goes through the effect (NullEffect, or BeautyEffect while beauty is on), the texture hook and the
 * watermark into every preview region's surface and every recorder's input surface.
 */
public class MyRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "MyRenderer";
    /**
     * These three values are the ones accepted by setScaleType.
     */
    private static final int SCALE_FILL = 0;
    private static final int SCALE_FIT = 1;
    private static final int SCALE_CENTER_CROP = 2;

    /** The camera frame's size as drawn (upright), 0 until the camera has opened. */
    public static int sPreviewWidth;
    /**
     * The preview size is written only by updatePreviewSize on the GL thread and read elsewhere
     * without a lock.
     */
    public static int sPreviewHeight;

    /**
     * Guarded by the class lock through the synchronized create and destroy.
     */
    private static MyRenderer sInstance;

    public interface LocalFirstFrameListener {
        void onLocalFirstFrameDisplayed(int width, int height, int regionId);
    }

    /** A recorder slot: the main or the small stream. */
    private static class RecorderSlot {
        MyRecorder recorder;
        EGLSurface surface;
        volatile VideoConfiguration configuration;
        /**
         * 0 means nothing drawn yet, which makes drawRecorder draw the next frame at once.
         */
        long lastFrameNs;
    }

    /** A preview region's window surface. */
    private static class Region {
        EGLSurface surface;
        /**
         * Set after a region's first swap and cleared whenever the camera opens, so the
         * first-frame listener fires again after every reopen.
         */
        boolean shown;
    }

    private final Context mContext;
    private final HandleSingleExecutorPool mThread;
    private final Handler mHandler;
    /**
     * A caller-thread copy of the preview surfaces by region id, so getLocalSurface answers at
     * once without waiting for the GL thread.
     */
    private final Map<Integer, Surface> mSurfaces = new ConcurrentHashMap<>();

    // Settings, written from any thread.
    private volatile int mScaleType = SCALE_FILL;
    private volatile LocalFirstFrameListener mFirstFrameListener;
    private volatile CameraPreviewListener mPreviewListener;
    private volatile CameraTextureListener mTextureListener;

    // GL-thread state.
    private GlUtil.EglCore mEglCore;
    private EGLSurface mPbuffer;
    private int mOesTexture;
    private SurfaceTexture mSurfaceTexture;
    /**
     * mStMatrix comes from the SurfaceTexture, mRotation turns the frame upright, and mTexMatrix
     * is their product, rebuilt on every draw.
     */
    private final float[] mStMatrix = new float[16];
    private final float[] mRotation = new float[16];
    private final float[] mTexMatrix = new float[16];
    private Effect mEffect;
    private BaseImageFilter mDrawer;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    private FloatBuffer mBitmapTextureBuffer;
    /**
     * A TreeMap, so regions are drawn in ascending id order; it is not thread-safe and is touched
     * only on the GL thread.
     */
    private final Map<Integer, Region> mRegions = new TreeMap<>();
    private final RecorderSlot mMain = new RecorderSlot();
    private final RecorderSlot mSmall = new RecorderSlot();
    private boolean mCameraOpen;
    private BeautyParams mBeautyParams;
    private FilterType mFilterType = FilterType.FILTER_NULL;
    private float mFilterIntensity;
    private Watermark mWatermark;
    private int mWatermarkTexture;

    /**
     * Reads the listener on every frame, so the listener can change without registering the
     * callback with the camera again.
     */
    private final CameraHolder.PreviewCallback mPreviewCallback = new CameraHolder.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Object camera) {
            CameraPreviewListener listener = mPreviewListener;
            if (listener != null) {
                listener.onPreviewFrame(data);
            }
        }
    };

    public static synchronized MyRenderer create(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton never holds on to an Activity.
            sInstance = new MyRenderer(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            // After this a later create builds a fresh instance with a new GL thread.
            sInstance.release();
            sInstance = null;
        }
    }

    private MyRenderer(Context context) {
        mContext = context;
        mThread = new HandleSingleExecutorPool(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Posted straight to the handler, because post drops every task while mEglCore is still
        // null.
        mHandler.post(this::initGL);
    }

    private void initGL() {
        try {
            mEglCore = new GlUtil.EglCore();
            // A 1x1 pbuffer keeps a context current when no window surface exists, which the
            // SurfaceTexture, textures and effect passes need.
            mPbuffer = mEglCore.createPbufferSurface(1, 1);
            mEglCore.makeCurrent(mPbuffer);
            mOesTexture = GlUtil.createOESTexture();
            mSurfaceTexture = new SurfaceTexture(mOesTexture);
            // onFrameAvailable only posts a draw, so whichever thread delivers it does no GL work.
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mDrawer = new BaseImageFilter(mContext);
            mEffect = new NullEffect(mContext);
            mVertexBuffer = GlUtil.createFloatBuffer(GlUtil.CubeVertices);
            mTextureBuffer = GlUtil.createFloatBuffer(GlUtil.TextureVertices);
            // Bitmaps are uploaded top row first, so their texture is read upside down.
            mBitmapTextureBuffer = GlUtil.createFloatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
            // Identity until the camera reports its orientation.
            Matrix.setIdentityM(mRotation, 0);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "GL setup failed " + e.getMessage());
            // With mEglCore null every later post becomes a no-op, so nothing renders until the
            // pipeline is restarted.
            mEglCore = null;
            EZMediaRecorder.collectCaptureAndEncodeError(CaptureAndEncodeErrorConstants.VIDEO_PIPELINE_RESTART);
        }
    }

    /** Runs the task on the GL thread once GL is set up; a failure asks for a pipeline restart. */
    private void post(final Runnable task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This check also turns tasks still queued after release into no-ops.
                if (mEglCore == null) {
                    return;
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "render failed " + e);
                    EZMediaRecorder.collectCaptureAndEncodeError(CaptureAndEncodeErrorConstants.VIDEO_PIPELINE_RESTART);
                }
            }
        });
    }

    /**
     * Shows the camera in the surface of a region; a null surface detaches the region.
     */
    public void setPreviewSurface(final Surface surface, final int regionId, Activity activity) {
        if (surface != null) {
            // The map changes at once on the caller's thread, before the GL task below has run.
            mSurfaces.put(regionId, surface);
        } else {
            mSurfaces.remove(regionId);
        }
        post(() -> {
            // A region id reused with a new surface replaces the old window surface, which is
            // released first.
            Region old = mRegions.remove(regionId);
            if (old != null) {
                mEglCore.releaseSurface(old.surface);
            }
            if (surface != null) {
                Region region = new Region();
                region.surface = mEglCore.createWindowSurface(surface);
                mRegions.put(regionId, region);
            }
            // The first region opens the camera and removing the last consumer closes it.
            updateCamera();
        });
    }

    public Surface getLocalSurface(int regionId) {
        return mSurfaces.get(regionId);
    }

    /** 0 fills the surface, 1 fits the frame into it, 2 fills it cropping the frame's centre. */
    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    /** The filter precision/speed mode: one mode is drawn here, so any value is accepted. */
    public int setSensorMode(int mode) {
        LogUtil.i(TAG, "setSensorMode " + mode);
        // The result is always 0.
        return 0;
    }

    public void setLocalFirstFrameListener(LocalFirstFrameListener listener) {
        mFirstFrameListener = listener;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        // Read on the GL thread by drawRecorder for the frame-rate limit, so the slot's field is
        // volatile.
        mMain.configuration = configuration;
    }

    public void setSmallConfiguration(VideoConfiguration configuration) {
        mSmall.configuration = configuration;
    }

    /** Feeds the main stream's recorder; null detaches the current one and releases its codec. */
    public void setRecorder(final MyRecorder recorder) {
        post(() -> attachRecorder(mMain, recorder));
    }

    public void setSmallRecorder(final MyRecorder recorder) {
        post(() -> attachRecorder(mSmall, recorder));
    }

    public void setBeautyParam(final BeautyParams params) {
        post(() -> {
            mBeautyParams = params;
            applyEffect();
        });
    }

    public void setFilter(final FilterType type, final float intensity) {
        post(() -> {
            mFilterType = type;
            mFilterIntensity = intensity;
            applyEffect();
        });
    }

    public void setCameraPreviewListener(final CameraPreviewListener listener) {
        mPreviewListener = listener;
        post(() -> {
            if (mCameraOpen) {
                // When the camera is closed only the field changes, and openCamera registers the
                // callback from it on the next open.
                CameraHolder.instance().setPreviewCallback(listener != null ? mPreviewCallback : null);
            }
        });
    }

    public void setCameraTextureCallback(CameraTextureListener listener) {
        mTextureListener = listener;
    }

    public void setCameraOpenListener(CameraListener listener) {
        // Runs on the caller's thread; it is not posted.
        CameraHolder.instance().setCameraListener(listener);
    }

    public void switchCamera() {
        post(() -> {
            if (mCameraOpen && CameraHolder.instance().switchCamera()) {
                // A switch can change the camera's size and orientation, so the preview size and
                // rotation are recomputed.
                updatePreviewSize();
            }
        });
    }

    /** Draws the last frame again now, into every surface. */
    public void forceDraw() {
        post(() -> draw(false));
    }

    public void setWatermark(final Watermark watermark) {
        post(() -> {
            if (mWatermarkTexture != 0) {
                // The old texture is deleted first; a null watermark or image leaves it at 0,
                // which drawOutput treats as no watermark.
                GLES20.glDeleteTextures(1, new int[]{mWatermarkTexture}, 0);
                mWatermarkTexture = 0;
            }
            mWatermark = watermark;
            if (watermark != null && watermark.markImg != null) {
                mWatermarkTexture = GlUtil.createTextureFromBitmap(watermark.markImg);
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Each frame posts its own draw, and updateTexImage latches whatever frame is newest when
        // the task runs.
        post(() -> draw(true));
    }

    private void attachRecorder(RecorderSlot slot, MyRecorder recorder) {
        // The EGL surface goes before the codec whose input it wraps; passing the attached
        // recorder again releases it and prepares it afresh.
        if (slot.recorder != null) {
            mEglCore.releaseSurface(slot.surface);
            slot.recorder.release();
            slot.recorder = null;
            slot.surface = null;
        }
        if (recorder != null) {
            // The camera opens first, so that an encoder sized on the preview knows its size.
            if (!mCameraOpen) {
                openCamera();
            }
            // If prepare fails the slot stays empty, and updateCamera below may close the camera
            // it just opened.
            if (recorder.prepare()) {
                // The window surface can only be made after prepare, because the encoder's input
                // surface does not exist before then.
                slot.surface = mEglCore.createWindowSurface(recorder.getInputSurface());
                slot.recorder = recorder;
                slot.lastFrameNs = 0;
            }
        }
        updateCamera();
    }

    private void applyEffect() {
        boolean beauty = mBeautyParams != null && mBeautyParams.enable;
        // The effect is replaced only when beauty turns on or off; the new one has size 0 and no
        // program, so the next draw's init builds both.
        if (beauty != mEffect instanceof BeautyEffect) {
            mEffect.release();
            mEffect = beauty ? new BeautyEffect(mContext) : new NullEffect(mContext);
        }
        // Filter settings reach only an IBeautify effect; otherwise they are kept and applied once
        // beauty turns on.
        if (mEffect instanceof IBeautify) {
            ((IBeautify) mEffect).onBeauty(mBeautyParams);
            ((IBeautify) mEffect).onFilter(mFilterType, mFilterIntensity);
        }
    }

    /** Opens the camera while anything consumes frames, closes it when nothing does. */
    private void updateCamera() {
        // The camera is needed while there is any preview region or an attached recorder in either
        // slot.
        boolean needed = !mRegions.isEmpty() || mMain.recorder != null || mSmall.recorder != null;
        if (needed && !mCameraOpen) {
            openCamera();
        } else if (!needed && mCameraOpen) {
            CameraHolder holder = CameraHolder.instance();
            holder.stopPreview();
            holder.closeCamera();
            mCameraOpen = false;
        }
    }

    private void openCamera() {
        CameraHolder holder = CameraHolder.instance();
        try {
            // The texture and callback are set before opening, so the first preview frames already
            // go to the OES texture.
            holder.init(mContext);
            holder.setSurfaceTexture(mSurfaceTexture);
            holder.setPreviewCallback(mPreviewListener != null ? mPreviewCallback : null);
            holder.openCamera();
            holder.startPreview();
        } catch (Exception e) {
            // The camera classes have reported the error.
            LogUtil.e(TAG, "open camera failed " + e);
            // mCameraOpen stays false, so the next updateCamera or recorder attach tries to open
            // again.
            return;
        }
        mCameraOpen = true;
        for (Region region : mRegions.values()) {
            region.shown = false;
        }
        updatePreviewSize();
    }

    private void updatePreviewSize() {
        CameraData data = CameraHolder.instance().getCameraData();
        if (data == null) {
            return;
        }
        // Folds any orientation into 0..359, for example -90 to 270.
        int rotation = (data.orientation % 360 + 360) % 360;
        boolean sideways = rotation == 90 || rotation == 270;
        // For example, a 1280x720 camera at 90 degrees gives a 720x1280 upright preview.
        sPreviewWidth = sideways ? data.cameraHeight : data.cameraWidth;
        sPreviewHeight = sideways ? data.cameraWidth : data.cameraHeight;
        // The frame is turned upright by rotating the texture coordinates around their centre.
        Matrix.setIdentityM(mRotation, 0);
        // Translate, rotate, translate back, so the coordinates turn about (0.5, 0.5) and stay in
        // the 0..1 range.
        Matrix.translateM(mRotation, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(mRotation, 0, rotation, 0f, 0f, 1f);
        Matrix.translateM(mRotation, 0, -0.5f, -0.5f, 0f);
    }

    private void draw(boolean newFrame) {
        // Until the camera is open and sized, frames are not latched and nothing is drawn.
        if (!mCameraOpen || sPreviewWidth <= 0 || sPreviewHeight <= 0) {
            return;
        }
        // The effect pass renders offscreen, so only the pbuffer needs to be current.
        mEglCore.makeCurrent(mPbuffer);
        if (newFrame) {
            // forceDraw skips this and redraws the last latched frame with the last matrix.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mStMatrix);
        }
        // mTexMatrix = mStMatrix × mRotation, so coordinates are rotated upright first and then
        // mapped by the SurfaceTexture transform.
        Matrix.multiplyMM(mTexMatrix, 0, mStMatrix, 0, mRotation, 0);
        // Cheap on every frame; it rebuilds only when the preview size changes, for example after
        // a camera switch.
        mEffect.init(mOesTexture, sPreviewWidth, sPreviewHeight);
        int texture = mEffect.draw(mTexMatrix);
        CameraTextureListener textureListener = mTextureListener;
        if (textureListener != null) {
            // The listener may return a different texture, and that texture is what every output
            // then shows.
            texture = textureListener.onPreviewTexture(texture);
        }
        // One timestamp per frame, so every preview and encoder gets the same presentation time.
        long timeNs = System.nanoTime();
        for (Map.Entry<Integer, Region> entry : mRegions.entrySet()) {
            Region region = entry.getValue();
            // A region whose surface cannot be made current is skipped for this frame only.
            if (!mEglCore.makeCurrent(region.surface)) {
                continue;
            }
            // The size is queried every frame, so a resized view is followed without reattaching
            // it.
            int[] size = mEglCore.querySize(region.surface);
            drawOutput(texture, size[0], size[1], mScaleType);
            mEglCore.swapBuffers(region.surface, timeNs);
            LocalFirstFrameListener listener = mFirstFrameListener;
            if (!region.shown) {
                region.shown = true;
                if (listener != null) {
                    listener.onLocalFirstFrameDisplayed(sPreviewWidth, sPreviewHeight, entry.getKey());
                }
            }
        }
        // A forced redraw ignores the frame-rate limit, so the encoder also gets the redrawn
        // frame.
        drawRecorder(mMain, texture, timeNs, !newFrame);
        drawRecorder(mSmall, texture, timeNs, !newFrame);
        // The pbuffer is made current again so later tasks never run with a window surface bound.
        mEglCore.makeCurrent(mPbuffer);
    }

    /** Draws into the slot's encoder at most at the slot's frame rate, unless forced. */
    private void drawRecorder(RecorderSlot slot, int texture, long timeNs, boolean force) {
        MyRecorder recorder = slot.recorder;
        if (recorder == null || recorder.isPaused()) {
            return;
        }
        VideoConfiguration configuration = slot.configuration;
        // For example, at 15 fps the interval is 66,666,666 ns, so a frame 50 ms after the last
        // one drawn is skipped; a missing configuration or fps of 0 draws every frame.
        if (!force && configuration != null && configuration.fps > 0 && slot.lastFrameNs != 0
                && timeNs - slot.lastFrameNs < 1000000000L / configuration.fps) {
            return;
        }
        // The real draw time is stored, so the next interval counts from this frame.
        slot.lastFrameNs = timeNs;
        mEglCore.makeCurrent(slot.surface);
        // Encoders always get a centre crop at their own input size, whatever scale type the
        // previews use.
        drawOutput(texture, recorder.getWidth(), recorder.getHeight(), SCALE_CENTER_CROP);
        mEglCore.swapBuffers(slot.surface, timeNs);
        // Draining right after each swap keeps the encoder's output from filling up; it runs on
        // the GL thread.
        recorder.drain();
    }

    private void drawOutput(int texture, int width, int height, int scaleType) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int frameWidth = width;
        int frameHeight = height;
        // Fill leaves the viewport at the full output, stretching the frame.
        if (scaleType != SCALE_FILL && width > 0 && height > 0) {
            float scaleX = (float) width / sPreviewWidth;
            float scaleY = (float) height / sPreviewHeight;
            // For example, a 1280x720 output of a 720x1280 preview gives scaleX 1.778 and scaleY
            // 0.5625: fit uses 0.5625 for a 405x720 frame, and crop uses 1.778 for a 1280x2276
            // frame.
            float scale = scaleType == SCALE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
            frameWidth = Math.round(sPreviewWidth * scale);
            frameHeight = Math.round(sPreviewHeight * scale);
        }
        // Centres the frame; cropping gives negative offsets (for example y = -778 above), and GL
        // clips what falls outside.
        GLES20.glViewport((width - frameWidth) / 2, (height - frameHeight) / 2, frameWidth, frameHeight);
        mDrawer.drawFrame(texture, mVertexBuffer, mTextureBuffer);
        // The watermark is placed on the whole output at its bitmap's pixel size, unscaled and
        // independent of the frame's viewport.
        if (mWatermark != null && mWatermarkTexture != 0) {
            Rect rect = watermarkRect(mWatermark, width, height);
            GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Blending lets the bitmap's alpha show the frame through, and the flipped coordinates
            // keep it upright.
            mDrawer.drawFrame(mWatermarkTexture, mVertexBuffer, mBitmapTextureBuffer);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Where the watermark goes in a width x height output, in GL viewport terms: left and top are
     * x and y from the bottom-left corner.
     */
    static Rect watermarkRect(Watermark watermark, int width, int height) {
        // The bitmap's pixel size is used as is, so one watermark covers more of a small output
        // than of a large one.
        int w = watermark.markImg.getWidth();
        int h = watermark.markImg.getHeight();
        boolean left = watermark.orientation == WatermarkPosition.WATERMARK_ORIENTATION_TOP_LEFT
                || watermark.orientation == WatermarkPosition.WATERMARK_ORIENTATION_BOTTOM_LEFT;
        boolean top = watermark.orientation == WatermarkPosition.WATERMARK_ORIENTATION_TOP_LEFT
                || watermark.orientation == WatermarkPosition.WATERMARK_ORIENTATION_TOP_RIGHT;
        // Orientations other than the two left and two top ones fall to the right and bottom; for
        // example, a 200x100 mark at top-right of 1280x720 gives x 1080 and y 620.
        int x = left ? 0 : width - w;
        int y = top ? height - h : 0;
        return new Rect(x, y, x + w, y + h);
    }

    private void release() {
        // The caller-side map is cleared at once, before the GL teardown runs.
        mSurfaces.clear();
        post(() -> {
            for (Region region : mRegions.values()) {
                mEglCore.releaseSurface(region.surface);
            }
            mRegions.clear();
            // Detaching both slots releases their codecs, and once regions and recorders are gone
            // the updateCamera inside closes the camera.
            attachRecorder(mMain, null);
            attachRecorder(mSmall, null);
            mEffect.release();
            mDrawer.release();
            // glDeleteTextures ignores the name 0, so a missing watermark texture does no harm
            // here.
            GLES20.glDeleteTextures(2, new int[]{mOesTexture, mWatermarkTexture}, 0);
            mSurfaceTexture.release();
            mEglCore.releaseSurface(mPbuffer);
            mEglCore.release();
            mEglCore = null;
        });
        // The teardown task is queued before the quit request.
        mThread.quitSafely();
        // The camera is closed once this returns, unless the GL thread itself asked.
        if (Thread.currentThread() != mThread) {
            try {
                // The wait is bounded at 3 seconds, and an interrupt is passed on by restoring the
                // thread's flag.
                mThread.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
