/*
 * Final smoothing pass: combines the original frame on unit 0 with a blurred copy on unit 1 and a
 * detail map on unit 2, both given through setBlurTexture before drawing. Per pixel it derives a
 * skin mask from red and a variance from the detail map, then mixes towards the blur by (1 -
 * variance/(variance+0.1)) * skin * intensity. Flat skin areas smooth out while detailed areas
 * keep their texture, and alpha is always written as 1.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.smoothness;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.BaseImageFilter;

/**
 * Mixes the input towards its blur where the blurred detail is low (smooth skin) and keeps edges,
 * scaled by the skin blur intensity (0..1).
 */
public class AdjustFilter extends BaseImageFilter {

    /**
     * Worked numbers: color.r 0.6 and blur.r 0.6 give skin = clamp((0.5 - 0.2) * 4) = 1; a detail
     * average of 0.1 gives 1 - 0.1/0.2 = 0.5, so at intensity 1 the pixel moves halfway to the
     * blur. Red at or below 0.2, or blur red at or below 0.3, gives skin 0 and leaves the pixel as
     * it is.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform sampler2D blurTexture;\n"
            + "uniform sampler2D highPassBlurTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
            + "    vec4 blur = texture2D(blurTexture, textureCoordinate);\n"
            + "    vec4 detail = texture2D(highPassBlurTexture, textureCoordinate);\n"
            + "    float skin = clamp((min(color.r, blur.r - 0.1) - 0.2) * 4.0, 0.0, 1.0);\n"
            + "    float variance = (detail.r + detail.g + detail.b) / 3.0;\n"
            + "    float k = (1.0 - variance / (variance + 0.1)) * skin * intensity;\n"
            + "    gl_FragColor = vec4(mix(color.rgb, blur.rgb, k), 1.0);\n"
            + "}\n";

    private int mBlurTextureHandle;
    private int mHighPassBlurTextureHandle;
    private int mIntensityHandle;
    private int mBlurTexture;
    private int mHighPassBlurTexture;
    private float mIntensity;

    public AdjustFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mBlurTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "blurTexture");
        mHighPassBlurTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "highPassBlurTexture");
        mIntensityHandle = GLES20.glGetUniformLocation(mProgramHandle, "intensity");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Units 1 and 2 are used because drawFrame already holds the main input on unit 0.
        GlUtil.bindTexture(mBlurTextureHandle, mBlurTexture, 1);
        GlUtil.bindTexture(mHighPassBlurTextureHandle, mHighPassBlurTexture, 2);
        GLES20.glUniform1f(mIntensityHandle, mIntensity);
    }

    /**
     * Stores ids only; both textures must still be live when the next draw binds them.
     */
    public void setBlurTexture(int blurTexture, int highPassBlurTexture) {
        mBlurTexture = blurTexture;
        mHighPassBlurTexture = highPassBlurTexture;
    }

    /**
     * 0, the default, makes the mix weight 0 and leaves the input unchanged.
     */
    public void setSkinBlurIntensity(float intensity) {
        mIntensity = intensity;
    }
}
