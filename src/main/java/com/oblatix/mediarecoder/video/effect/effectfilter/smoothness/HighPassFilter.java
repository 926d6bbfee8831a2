/*
 * Produces a detail map for smoothing. It reads the original on unit 0 and its blurred copy on
 * unit 1, given through setBlurTexture, and writes per channel the squared difference times 50,
 * capped at 1. Flat areas where the blur matches come out near 0, edges and texture near 1.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.smoothness;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.BaseImageFilter;

/**
 * Detail of the input against its blur: the squared difference, amplified, per channel.
 */
public class HighPassFilter extends BaseImageFilter {

    /**
     * Example: a difference of 0.1 gives 0.01 * 50 = 0.5; differences of about 0.14 or more
     * saturate at 1.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform sampler2D blurTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
            + "    vec4 blur = texture2D(blurTexture, textureCoordinate);\n"
            + "    vec3 diff = color.rgb - blur.rgb;\n"
            + "    gl_FragColor = vec4(min(diff * diff * 50.0, 1.0), 1.0);\n"
            + "}\n";

    private int mBlurTextureHandle;
    private int mBlurTexture;

    public HighPassFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mBlurTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "blurTexture");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GlUtil.bindTexture(mBlurTextureHandle, mBlurTexture, 1);
    }

    /**
     * Stores the id only; it is bound on unit 1 at each draw, so it must name a live texture by
     * then.
     */
    public void setBlurTexture(int texture) {
        mBlurTexture = texture;
    }
}
