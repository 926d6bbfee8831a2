/*
 * Wraps Android screen capture into an encoder whose output goes to a MediaProcessor tied to a
 * native talk handle. Calls must follow an order: requestPermission obtains the projection manager
 * and launches the consent screen, then createMediaProjection, given the returned intent, reads
 * the real display size, listens for configuration changes, creates a mirroring virtual display, a
 * ScreenRecorder and its configuration. After that, start and stop drive encoding. displayMetrics
 * and mVideoConfiguration are shared state: rotation swaps their sizes and restart rebuilds the
 * recorder from them.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;

public class EZScreenRecorder {
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay virtualDisplay;
    private WindowManager windowManager;
    /**
     * Filled by getRealMetrics in initRotationListener; its width and height are swapped in place
     * by setPortrait, and restart resizes the display to it.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * True for rotation 0 or 180; setPortrait compares against it to decide whether sizes must be
     * swapped.
     */
    private boolean mPortrait;
    private BroadcastReceiver mOrientationReceiver;
    private Context mContext;

    private ScreenRecorder mScreenRecorder;
    private VideoConfiguration mVideoConfiguration;
    private MediaProcessor mediaProcessor;
    private long nativeHandle;

    public EZScreenRecorder(long nativeHandle, Handler handler) {
        // The processor is created once and outlives every recorder rebuilt by restart; start
        // attaches it to each new recorder as codec listener.
        mediaProcessor = new MediaProcessor(7, handler);
        mediaProcessor.setTalkHandle(nativeHandle);
        this.nativeHandle = nativeHandle;
    }

    public VideoConfiguration setVideoConfiguration(VideoConfiguration config) {
        // Only bitrate, frame interval, mime and fps are taken from config. The size is kept from
        // the current configuration, which createMediaProjection derives from the screen; before it
        // there is none, and config's size stands until createMediaProjection resizes it. VBR is
        // always on and codec-on-preview always off.
        VideoConfiguration current = mVideoConfiguration != null ? mVideoConfiguration : config;
        mVideoConfiguration = new VideoConfiguration.Builder()
                .setBps(config.bps, config.maxBps)
                .setIfi(config.ifi)
                .setSize(current.width, current.height)
                .setUseVBR(true)
                .setMime(config.mime)
                .setFps(config.fps)
                .setCodecOnPreview(false)
                .build();
        if (mScreenRecorder != null) {
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }
        return mVideoConfiguration;
    }

    public boolean requestPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stored because createMediaProjection dereferences it, so requestPermission must have
            // run on this same instance first.
            mMediaProjectionManager = (MediaProjectionManager) activity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, requestCode);
            return true;
        } else {
            // Screen capture needs Lollipop; an error code is reported and false tells the caller
            // no consent screen was launched.
            EZMediaRecorder.collectCaptureAndEncodeError(20303);
            return false;
        }
    }

    public void createMediaProjection(Intent data, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The result code is always passed as RESULT_OK, so this should only be called once the
        // consent result was OK.
        mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
        // The no-argument Handler binds to the calling thread's looper, so the stop callback runs
        // on that thread.
        mMediaProjection.registerCallback(mCallback, new Handler());
        mContext = context.getApplicationContext();
        // Must run before createVirtualDisplay, since it fills displayMetrics, and after mContext
        // is set, since it registers the receiver on mContext.
        initRotationListener(context);
        // The display starts with no surface; its size follows the real screen metrics just read.
        virtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);

        mScreenRecorder = new ScreenRecorder(displayMetrics, virtualDisplay);

        createDefaultConfiguration(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
    }

    public void destroyMediaProjection() {
        if (mMediaProjection != null) {
            LogUtil.i("EZScreenRecorder", "destroyMediaProjection");
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mOrientationReceiver != null) {
            LogUtil.i("EZScreenRecorder", "unregisterReceiver");
            mContext.unregisterReceiver(mOrientationReceiver);
            mOrientationReceiver = null;
        }
    }

    private MediaProjection.Callback mCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            LogUtil.i("EZScreenRecorder", "ScreenRecorder onStop");
            stop();
            EZMediaRecorder.collectCaptureAndEncodeError(20301);
        }
    };

    /**
     * Both sides are scaled by the larger ratio only when both exceed the 1280x720 cap for that
     * orientation, keeping the aspect ratio. Example: portrait 1080x2400 gives ratios 1.5 and
     * 1.875, so 1.875 yields 576x1280. A 1920x700 landscape screen is not scaled, since its height
     * is under 720.
     */
    private void createDefaultConfiguration(int width, int height) {
        float ratio = 1.0f;
        int maxWidthOfScreen = 1280;
        int maxHeightOfScreen = 720;
        if (width > height) {
            if (width > maxWidthOfScreen && height > maxHeightOfScreen) {
                float widthRatio = 1.0f * width / maxWidthOfScreen;
                float heightRatio = 1.0f * height / maxHeightOfScreen;
                ratio = Math.max(widthRatio, heightRatio);
            }
        } else {
            if (width > maxHeightOfScreen && height > maxWidthOfScreen) {
                float widthRatio = 1.0f * width / maxHeightOfScreen;
                float heightRatio = 1.0f * height / maxWidthOfScreen;
                ratio = Math.max(widthRatio, heightRatio);
            }
        }
        // A configuration set earlier by setVideoConfiguration is kept; only its size is
        // overwritten below. Otherwise defaults are 10 fps, interval 4 and 1 MiB to 2 MiB bitrate.
        if (mVideoConfiguration == null) {
            VideoConfiguration.Builder builder = new VideoConfiguration.Builder();
            mVideoConfiguration = builder.setFps(10)
                    .setIfi(4)
                    .setBps(1024 * 1024, 2 * 1024 * 1024)
                    .setCodecOnPreview(false)
                    .build();
        }
        // The int cast truncates, e.g. 1000 / 1.875 = 533.33 becomes 533.
        mVideoConfiguration.width = (int) (width / ratio);
        mVideoConfiguration.height = (int) (height / ratio);
    }

    public int start() {
        // Stays -1 below Lollipop, before createMediaProjection, after stop has cleared the
        // recorder, or when it is already running.
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScreenRecorder != null && !mScreenRecorder.isStarted()) {
                // Set on every start because restart replaces the recorder with one that has no
                // listener.
                mScreenRecorder.setOnCodecListener(mediaProcessor);
                mediaProcessor.onStartBefore();
                mScreenRecorder.start();
                mediaProcessor.onStartOver();
                result = 0;
            }
        }
        return result;
    }

    public void stop() {
        stop(true);
    }

    /**
     * With release false, as restart uses, the display, projection and receiver survive so a new
     * recorder can reuse them.
     */
    private void stop(boolean release) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScreenRecorder != null && mScreenRecorder.isStarted()) {
                mScreenRecorder.stop();
                mediaProcessor.onStop();
                // Cleared only when it was running; afterwards start returns -1 until
                // createMediaProjection builds a new recorder.
                mScreenRecorder = null;
            }
        }
        if (release) {
            if (mOrientationReceiver != null) {
                LogUtil.i("EZScreenRecorder", "unregisterReceiver 111");
                mContext.unregisterReceiver(mOrientationReceiver);
                mOrientationReceiver = null;
            }
            if (virtualDisplay != null) {
                // The surface is detached before release so the display no longer points at it.
                virtualDisplay.setSurface(null);
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mMediaProjection != null) {
                // Unregistered before stopping, so this deliberate stop does not run mCallback,
                // which would call stop again and report error 20301.
                mMediaProjection.unregisterCallback(mCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        }
    }

    public void setCanPushData(boolean canPush) {
        mediaProcessor.setCanPushData(canPush);
    }

    public void requestSyncFrame() {
        if (mScreenRecorder != null) {
            mScreenRecorder.requestSyncFrame();
        }
    }

    public boolean startLocalVideoRecord(String savepath) {
        // False when there is no recorder, without calling the processor.
        return mScreenRecorder != null && mediaProcessor.startLocalVideoRecord(mScreenRecorder, savepath);
    }

    public void stopLocalVideoRecord() {
        mediaProcessor.stopLocalVideoRecord();
    }

    /**
     * Called on every configuration-change broadcast, and restart runs even when the orientation
     * is unchanged.
     */
    private void setPortrait(boolean portrait) {
        if (mVideoConfiguration == null) {
            return;
        }
        // Example: going from portrait to landscape turns a 576x1280 configuration into 1280x576
        // and metrics 1080x2400 into 2400x1080.
        if (mPortrait != portrait) {
            int widthValue = mVideoConfiguration.width;
            mVideoConfiguration.width = mVideoConfiguration.height;
            mVideoConfiguration.height = widthValue;

            widthValue = displayMetrics.widthPixels;
            displayMetrics.widthPixels = displayMetrics.heightPixels;
            displayMetrics.heightPixels = widthValue;
        }
        mPortrait = portrait;

        restart();
    }

    /**
     * Does nothing until both a recorder and a projection exist. The display is detached and
     * resized to the current metrics, then a fresh recorder with the current configuration is
     * made, and started only if the one it replaces was.
     */
    public void restart() {
        if (mScreenRecorder != null && mMediaProjection != null) {
            boolean started = mScreenRecorder.isStarted();
            // If the old recorder was not running, this stops nothing and it is simply replaced
            // below.
            stop(false);
            virtualDisplay.setSurface(null);
            virtualDisplay.resize(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
            mScreenRecorder = new ScreenRecorder(displayMetrics, virtualDisplay);
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);

            if (started) {
                start();
            }
        }
    }

    public boolean setScreenBps(int bps) {
        // False when no recorder exists yet or after stop cleared it.
        return mScreenRecorder != null && mScreenRecorder.setVideoBps(bps);
    }

    private void initRotationListener(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics give the full screen size, including areas taken by system bars.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        mPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // ACTION_CONFIGURATION_CHANGED fires for any configuration change, so the rotation is read
        // again each time.
        mOrientationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int videoRotation = getVideoRotation();
                setPortrait(videoRotation == 0 || videoRotation == 180);
            }
        };
        // Registered on the application context, which is why unregistering always goes through
        // mContext.
        mContext.registerReceiver(mOrientationReceiver, filter);
    }

    /**
     * Maps the display's rotation constant to degrees; ROTATION_0 and any other value give 0.
     */
    private int getVideoRotation() {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        LogUtil.i("EZScreenRecorder", "getVideoRotation = " + rotation);
        switch (rotation) {
            case Surface.ROTATION_90: // 顺时针旋转90
                return 90;
            case Surface.ROTATION_180: // 顺时针旋转180
                return 180;
            case Surface.ROTATION_270: // 顺时针旋转270
                return 270;
        }
        return 0;
    }
}
