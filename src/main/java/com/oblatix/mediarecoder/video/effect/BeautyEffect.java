/*
 * Runs each camera frame through a chain of GPU passes, where each pass reads the previous pass's
 * texture id and returns its own. The OES pass always runs. While beauty is enabled, optional
 * whitening, smoothing and ruddy passes follow, then one asset-based colour filter. onBeauty and
 * onFilter only store settings. draw creates, frees and swaps the filters on the next frame. The
 * size hooks pass the current size to whichever filters already exist, and release frees every
 * filter, including one still waiting to be swapped in.
 */
package com.oblatix.mediarecoder.video.effect;

import android.content.Context;

import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.OESFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.RuddyFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.SmoothnessFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.WhitenessFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.normalfilter.NormalFilter;

import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * 美颜效果类
 */
public class BeautyEffect extends Effect implements IBeautify {
    private Context mContext;

    private OESFilter oesFilter;
    private WhitenessFilter whitenessFilter;
    /**
     * Null until the first onBeauty. draw reads it only while enable is true, and enable is set
     * only together with it, so it is never read while null.
     */
    private BeautyParams beautyParams;
    private boolean enable;
    private SmoothnessFilter mSmoothnessFilter;
    private RuddyFilter mRuddyFilter;
    private NormalFilter normalFilter;
    /**
     * Strength set by onFilter. It is given to the current colour filter on every frame that
     * filter is drawn.
     */
    private float intensity;
    /**
     * Colour filter built for a newly requested type; it becomes normalFilter on the following
     * frame. It stays null when the new type is FILTER_NULL or null.
     */
    private NormalFilter newNormalFilter;
    /**
     * Set on the frame a new type is seen, so that the next draw releases the old colour filter
     * and installs newNormalFilter.
     */
    private boolean delayReleaseFilter;
    private FilterType lastFilterType = FilterType.FILTER_NULL;
    private FilterType newFilterType = FilterType.FILTER_NULL;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    /**
     * Last id returned by draw, kept for getEffectedTextureId; it is 0 before the first draw.
     */
    private int outputTexture;

    /**
     * Only the OES pass and the full-screen quad buffers are made here. The other filters are
     * created in draw once their level or type asks for them.
     */
    public BeautyEffect(Context context) {
        mContext = context;
        setShader("attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                "precision mediump float;                                   \nvarying vec2 textureCoordinate;                            \nuniform sampler2D inputTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                          \n");
        oesFilter = new OESFilter(context);
        mVertexBuffer = GlUtil.createFloatBuffer(GlUtil.CubeVertices);
        mTextureBuffer = GlUtil.createFloatBuffer(GlUtil.TextureVertices);
    }

    @Override
    protected void initSize() {
        // Filters that are still null here get their size when draw creates them, because each
        // creation passes mWidth and mHeight.
        super.initSize();
        oesFilter.onInputSizeChanged(mWidth, mHeight);
        if (whitenessFilter != null) {
            whitenessFilter.onInputSizeChanged(mWidth, mHeight);
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.onInputSizeChanged(mWidth, mHeight);
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.onInputSizeChanged(mWidth, mHeight);
        }
        if (normalFilter != null) {
            normalFilter.onInputSizeChanged(mWidth, mHeight);
        }
    }

    @Override
    protected void createEffectTexture() {
        oesFilter.initFrameBuffer(mWidth, mHeight);
        if (whitenessFilter != null) {
            whitenessFilter.initFrameBuffer(mWidth, mHeight);
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.initFrameBuffer(mWidth, mHeight);
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.initFrameBuffer(mWidth, mHeight);
        }
        if (normalFilter != null) {
            normalFilter.initFrameBuffer(mWidth, mHeight);
        }
    }

    @Override
    public int draw(float[] texMatrix) {
        // The matrix is set before the draw so the OES pass samples mTextureId with this frame's
        // transform. Its result feeds every later pass.
        oesFilter.setTransformMatrix(texMatrix);
        int textureId = oesFilter.drawFrameBuffer(mTextureId, mVertexBuffer, mTextureBuffer);
        // When disabled, the frame leaves as the OES output and no filter is created, freed or
        // swapped. A filter type requested in the meantime is applied on the first enabled frame.
        if (enable) {
            // A positive level builds the filter once, with level, size and frame buffer. A level
            // of zero or less frees it, so raising the level later builds a new one. The smoothing
            // and ruddy passes below follow the same rule.
            if (beautyParams.whitenessIntensity > 0) {
                if (whitenessFilter == null) {
                    whitenessFilter = new WhitenessFilter(mContext);
                    whitenessFilter.setWhitenessLevel(beautyParams.whitenessIntensity);
                    whitenessFilter.onInputSizeChanged(mWidth, mHeight);
                    whitenessFilter.initFrameBuffer(mWidth, mHeight);
                    whitenessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                } else {
                    textureId = whitenessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
            } else {
                if (whitenessFilter != null) {
                    whitenessFilter.release();
                    whitenessFilter = null;
                }
            }

            if (beautyParams.smoothnessIntensity > 0) {
                if (mSmoothnessFilter == null) {
                    mSmoothnessFilter = new SmoothnessFilter(mContext);
                    mSmoothnessFilter.setSmoothnessLevel(beautyParams.smoothnessIntensity);
                    mSmoothnessFilter.onInputSizeChanged(mWidth, mHeight);
                    mSmoothnessFilter.initFrameBuffer(mWidth, mHeight);
                    mSmoothnessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                } else {
                    textureId = mSmoothnessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
            } else {
                if (mSmoothnessFilter != null) {
                    mSmoothnessFilter.release();
                    mSmoothnessFilter = null;
                }
            }

            if (beautyParams.ruddyIntensity > 0) {
                if (mRuddyFilter == null) {
                    mRuddyFilter = new RuddyFilter(mContext);
                    mRuddyFilter.setRuddyLevel(beautyParams.ruddyIntensity);
                    mRuddyFilter.onInputSizeChanged(mWidth, mHeight);
                    mRuddyFilter.initFrameBuffer(mWidth, mHeight);
                    mRuddyFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                } else {
                    textureId = mRuddyFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
            } else {
                if (mRuddyFilter != null) {
                    mRuddyFilter.release();
                    mRuddyFilter = null;
                }
            }

            // The swap runs one frame after the type change, releasing the old filter before the
            // pending one takes its place. If the pending one is null, the colour filter is
            // dropped.
            if (delayReleaseFilter) {
                delayReleaseFilter = false;
                if (normalFilter != null) {
                    normalFilter.release();
                }
                normalFilter = newNormalFilter;
                newNormalFilter = null;
            }

            if (normalFilter != null) {
                // Intensity is set every frame, so an onFilter call that keeps the same type still
                // changes the strength on the next frame.
                normalFilter.setIntensity(intensity);
                textureId = normalFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
            }

            // Only the last type stored by onFilter before this frame counts; several calls in
            // between produce one change.
            if (newFilterType != lastFilterType) {
                delayReleaseFilter = true;
                if (newFilterType != null && newFilterType != FilterType.FILTER_NULL) {
                    // The type's value is zero-padded to two digits, so a value of 3 gives
                    // effectfilter/normalfilter/6000003_image_1.png and
                    // effectfilter/normalfilter/6000003.glsl.
                    newNormalFilter = new NormalFilter(mContext, String.format(Locale.CHINA, "effectfilter/normalfilter/60000%02d_image_1.png", newFilterType.getValue()), String.format(Locale.CHINA, "effectfilter/normalfilter/60000%02d.glsl", newFilterType.getValue()));
                    newNormalFilter.onInputSizeChanged(mWidth, mHeight);
                    newNormalFilter.initFrameBuffer(mWidth, mHeight);
                    // Intensity 0 applies to this single draw, whose result is not put into the
                    // chain. The stored intensity applies once the filter is swapped in.
                    newNormalFilter.setIntensity(0f);
                    newNormalFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
                // Recorded even when no filter was built, so FILTER_NULL removes the current
                // filter on the next frame without trying again.
                lastFilterType = newFilterType;
            }
        }
        outputTexture = textureId;
        return textureId;
    }

    @Override
    public int getEffectedTextureId() {
        return outputTexture;
    }

    @Override
    public void onBeauty(BeautyParams beautyParams) {
        // The params must be non-null. A params object with enable false turns off every pass
        // after OES from the next draw on.
        this.beautyParams = beautyParams;
        this.enable = beautyParams.enable;
        // Levels reach the filters that exist now; a filter created later in draw takes them from
        // beautyParams when it is built.
        if (whitenessFilter != null) {
            whitenessFilter.setWhitenessLevel(beautyParams.whitenessIntensity);
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.setSmoothnessLevel(beautyParams.smoothnessIntensity);
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.setRuddyLevel(beautyParams.ruddyIntensity);
        }
    }

    @Override
    public void onFilter(FilterType type, float intensity) {
        // Only stores the request; draw compares the type with lastFilterType and builds the
        // filter on the next frame.
        this.newFilterType = type;
        this.intensity = intensity;
    }

    @Override
    public void release() {
        // Releases every filter that exists, including newNormalFilter while a swap is pending.
        // The fields keep their references afterwards.
        super.release();
        if (oesFilter != null) {
            oesFilter.release();
        }
        if (whitenessFilter != null) {
            whitenessFilter.release();
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.release();
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.release();
        }
        if (normalFilter != null) {
            normalFilter.release();
        }
        if (newNormalFilter != null) {
            newNormalFilter.release();
        }
    }
}
