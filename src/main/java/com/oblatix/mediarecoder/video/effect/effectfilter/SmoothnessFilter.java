/*
 * Smooths skin in four passes. It blurs the frame, runs a high-pass on the original against that
 * blur, blurs the high-pass result, then lets the adjust pass combine the original frame with both
 * blurred textures at the level set by setSmoothnessLevel. The three blur-side passes run at
 * mBlurScale of the input size and the adjust pass runs at full size, so size changes and frame
 * buffers must be passed on with the same scaling.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;

import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.AdjustFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.GaussianBlurFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.HighPassFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.ImageGaussianBlurFilter;

import java.nio.FloatBuffer;

/**
 * 磨皮滤镜
 */
public class SmoothnessFilter extends BaseImageFilter {

    private ImageGaussianBlurFilter mImageGaussianBlurFilter;
    private GaussianBlurFilter mGaussianBlurFilter;
    private HighPassFilter mHighPassFilter;
    private AdjustFilter mAdjustFilter;
    //降低一些模糊的位图大小，可以提高效率，但是画面过渡不自然
    private float mBlurScale = 0.5f;

    public SmoothnessFilter(Context context) {
        super(context);
        mImageGaussianBlurFilter = new ImageGaussianBlurFilter(context);
        mHighPassFilter = new HighPassFilter(context);
        mGaussianBlurFilter = new GaussianBlurFilter(context);
        mAdjustFilter = new AdjustFilter(context);
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        // At the default scale of 0.5, a 1280x720 input gives 640x360 blur passes. The int cast
        // truncates, so a height of 721 becomes 360.
        if (mImageGaussianBlurFilter != null) {
            mImageGaussianBlurFilter.onInputSizeChanged((int) (width * mBlurScale), (int) (height * mBlurScale));
        }

        if (mHighPassFilter != null) {
            mHighPassFilter.onInputSizeChanged((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mGaussianBlurFilter != null) {
            mGaussianBlurFilter.onInputSizeChanged((int) (width * mBlurScale), (int) (height * mBlurScale));
        }

        // The adjust pass produces the texture this filter returns, so it keeps the full input
        // size.
        if (mAdjustFilter != null) {
            mAdjustFilter.onInputSizeChanged(width, height);
        }

    }

    @Override
    public void initFrameBuffer(int width, int height) {
        super.initFrameBuffer(width, height);
        // Frame buffer sizes must match the scaled sizes given in onInputSizeChanged, pass for
        // pass.
        if (mImageGaussianBlurFilter != null) {
            mImageGaussianBlurFilter.initFrameBuffer((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mHighPassFilter != null) {
            mHighPassFilter.initFrameBuffer((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mGaussianBlurFilter != null) {
            mGaussianBlurFilter.initFrameBuffer((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mAdjustFilter != null) {
            mAdjustFilter.initFrameBuffer(width, height);
        }
    }

    @Override
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // -1 marks a missing input texture; it is returned unchanged and every pass is skipped.
        if (textureId == -1) {
            return textureId;
        }
        int currentTexture = textureId;
        // Both ids start as the input, so if a blur stage is null, the adjust pass receives the
        // original frame in its place.
        int imageGaussianBlurTextureId = textureId;
        int highPassBlurTextureId = textureId;
        if (mImageGaussianBlurFilter != null) {
            imageGaussianBlurTextureId = mImageGaussianBlurFilter.drawFrameBuffer(currentTexture, vertexBuffer, textureBuffer);
            currentTexture = imageGaussianBlurTextureId;
        }

        // the high-pass pass compares the original frame against the blurred one
        if (mHighPassFilter != null) {
            mHighPassFilter.setBlurTexture(currentTexture);
            currentTexture = mHighPassFilter.drawFrameBuffer(textureId, vertexBuffer, textureBuffer);
        }

        if (mGaussianBlurFilter != null) {
            highPassBlurTextureId = mGaussianBlurFilter.drawFrameBuffer(currentTexture, vertexBuffer, textureBuffer);
            currentTexture = highPassBlurTextureId;
        }

        if (mAdjustFilter != null) {
            mAdjustFilter.setBlurTexture(imageGaussianBlurTextureId, highPassBlurTextureId);
            // The adjust pass draws over the original full-size frame rather than the chained
            // result, with both blurred textures bound as extra inputs.
            currentTexture = mAdjustFilter.drawFrameBuffer(textureId, vertexBuffer, textureBuffer);
        }

        return currentTexture;
    }

    /**
     * Only the adjust pass receives the level; the blur passes are given none here.
     */
    public void setSmoothnessLevel(float blurLevel) {
        if (mAdjustFilter != null) {
            mAdjustFilter.setSkinBlurIntensity(blurLevel);
        }
    }

    @Override
    public void release() {
        super.release();
        // Each pass has its own program and frame buffer.
        if (mImageGaussianBlurFilter != null) {
            mImageGaussianBlurFilter.release();
        }
        if (mHighPassFilter != null) {
            mHighPassFilter.release();
        }
        if (mGaussianBlurFilter != null) {
            mGaussianBlurFilter.release();
        }
        if (mAdjustFilter != null) {
            mAdjustFilter.release();
        }
    }

}
