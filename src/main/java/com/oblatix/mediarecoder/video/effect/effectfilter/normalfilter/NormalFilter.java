/*
 * Draws each frame with a fragment shader read from an asset file, using a second texture made
 * from an asset image and a float uniform called alpha. The constructor loads the image texture,
 * initProgramHandle looks up both uniform locations, onDrawFrameBegin sets them before each draw,
 * and release deletes the image texture after the base release.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.normalfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GLSLFileUtils;
import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.BaseImageFilter;

public class NormalFilter extends BaseImageFilter {

    private int mInputTexture2Handle;
    private int mLookupImageTexture = -1;

    private int mIntensityHandle;
    private float mIntensity = 1.0f;

    public NormalFilter(Context applicationContext, String texturePath, String filterFilename) {
        super(applicationContext,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GLSLFileUtils.getFileContextFromAssets(applicationContext, filterFilename));
        mLookupImageTexture = GlUtil.createTextureFromAssets(mContext, texturePath);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mInputTexture2Handle = GLES20.glGetUniformLocation(mProgramHandle, "inputTexture2");
        mIntensityHandle = GLES20.glGetUniformLocation(mProgramHandle, "alpha");
        // The intensity goes back to 1.0 whenever the program handles are looked up again, so a
        // value passed to setIntensity before this call is lost.
        mIntensity = 1.0f;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();

        GlUtil.bindTexture(mInputTexture2Handle, mLookupImageTexture, 3);

        // The value given to setIntensity is sent on every frame, so a change shows up on the next
        // draw.
        GLES20.glUniform1f(mIntensityHandle, mIntensity);
    }

    @Override
    public void release() {
        super.release();
        int[] textures = new int[1];
        textures[0] = mLookupImageTexture;
        GLES20.glDeleteTextures(1, textures, 0);
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }
}
