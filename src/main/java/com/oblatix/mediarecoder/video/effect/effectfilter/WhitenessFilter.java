/*
 * Whitens skin with a fragment shader from assets that also samples a gray texture and a lookup
 * texture. initProgramHandle finds the uniforms, loads both textures and sets default levels;
 * onDrawFrameBegin binds them before each draw. Only alpha follows the whiteness level.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GLSLFileUtils;
import com.oblatix.mediarecoder.video.GlUtil;

/**
 * 美白滤镜
 */
public class WhitenessFilter extends BaseImageFilter {

    private int grayTextureLoc;
    private int lookupTextureLoc;
    private int levelRangeInvLoc;
    private int levelBlackLoc;
    private int alphaLoc;
    private int mGrayTexture;
    private int mLookupTexture;

    private float levelRangeInv;
    private float levelBlack;
    private float alpha;

    public WhitenessFilter(Context context) {
        // Pairs the inline pass-through vertex shader with the whiteness fragment shader read from
        // assets.
        this(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GLSLFileUtils.getFileContextFromAssets(context, "effectfilter/fragment_whiteness.glsl"));
    }

    public WhitenessFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }


    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        grayTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "grayTexture");
        lookupTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "lookupTexture");
        levelRangeInvLoc = GLES20.glGetUniformLocation(mProgramHandle, "levelRangeInv");
        levelBlackLoc = GLES20.glGetUniformLocation(mProgramHandle, "levelBlack");
        alphaLoc = GLES20.glGetUniformLocation(mProgramHandle, "alpha");
        // Textures are created together with the program, so they belong to the same GL context
        // and are freed in release.
        createTexture();
        levelRangeInv = 1.040816F;
        levelBlack = 0.01960784F;
        // alpha is reset to 1.0 here, so a level set with setWhitenessLevel before this runs is
        // replaced.
        alpha = 1.0f;
    }

    private void createTexture() {
        mGrayTexture = GlUtil.createTextureFromAssets(mContext, "texture/whiteness_skin_gray.png");
        mLookupTexture = GlUtil.createTextureFromAssets(mContext, "texture/whiteness_lookup.png");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // The gray and lookup textures go to units 1 and 2. All five values are re-sent on every
        // frame, so a new alpha shows on the next draw.
        GlUtil.bindTexture(grayTextureLoc, mGrayTexture, 1);
        GlUtil.bindTexture(lookupTextureLoc, mLookupTexture, 2);
        GLES20.glUniform1f(levelRangeInvLoc, levelRangeInv);
        GLES20.glUniform1f(levelBlackLoc, levelBlack);
        GLES20.glUniform1f(alphaLoc, alpha);
    }

    @Override
    public void release() {
        super.release();
        // Both textures are deleted in one call; the stored ids are not reset.
        GLES20.glDeleteTextures(2, new int[]{mGrayTexture, mLookupTexture}, 0);
    }

    public void setWhitenessLevel(float whiteness) {
        // The value is only stored here; it reaches the shader at the next onDrawFrameBegin.
        alpha = whiteness;
    }
}
