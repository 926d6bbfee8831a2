/*
 * Blurs the input in one draw by sampling a 3x3 neighbourhood weighted 1-2-1 by 1-2-1, so each
 * pixel is averaged with neighbours one texel away. The texel step is the reciprocal of the size
 * last given to onInputSizeChanged and is uploaded on every draw, so that size must match the
 * input texture.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.smoothness;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.effect.effectfilter.BaseImageFilter;

/**
 * One-pass 3x3 Gaussian blur; the texel offsets (uniforms texelWidthOffset and texelHeightOffset)
 * come from the input size.
 */
public class GaussianBlurFilter extends BaseImageFilter {

    /**
     * Weights total 4 + 4*2 + 4*1 = 16, which is why the sum is divided by 16 and a flat colour
     * passes through unchanged.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform float texelWidthOffset;\n"
            + "uniform float texelHeightOffset;\n"
            + "void main() {\n"
            + "    vec2 dx = vec2(texelWidthOffset, 0.0);\n"
            + "    vec2 dy = vec2(0.0, texelHeightOffset);\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    vec4 sum = texture2D(inputTexture, uv) * 4.0;\n"
            + "    sum += (texture2D(inputTexture, uv - dx) + texture2D(inputTexture, uv + dx)\n"
            + "        + texture2D(inputTexture, uv - dy) + texture2D(inputTexture, uv + dy)) * 2.0;\n"
            + "    sum += texture2D(inputTexture, uv - dx - dy) + texture2D(inputTexture, uv + dx - dy)\n"
            + "        + texture2D(inputTexture, uv - dx + dy) + texture2D(inputTexture, uv + dx + dy);\n"
            + "    gl_FragColor = sum / 16.0;\n"
            + "}\n";

    private int mTexelWidthHandle;
    private int mTexelHeightHandle;

    public GaussianBlurFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT);
    }

    /**
     * Lets a subclass supply its own shaders; they must declare texelWidthOffset and
     * texelHeightOffset, or the lookups return -1 and GL ignores the uploads.
     */
    public GaussianBlurFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mTexelWidthHandle = GLES20.glGetUniformLocation(mProgramHandle, "texelWidthOffset");
        mTexelHeightHandle = GLES20.glGetUniformLocation(mProgramHandle, "texelHeightOffset");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Example: width 720 gives about 0.00139 in texture coordinates, one pixel. A size of 0
        // (never set) sends 0 to avoid dividing by zero; all nine samples then hit the same point
        // and the pass copies the input.
        GLES20.glUniform1f(mTexelWidthHandle, mImageWidth > 0 ? 1.0f / mImageWidth : 0f);
        GLES20.glUniform1f(mTexelHeightHandle, mImageHeight > 0 ? 1.0f / mImageHeight : 0f);
    }
}
