/*
 * Base for the GL passes that MyRenderer runs on each camera frame. init builds the program once
 * from the shader strings given earlier and recreates the framebuffer whenever the size changes.
 * draw binds that framebuffer, samples the OES texture through the given matrix into it and
 * returns its colour texture, which the renderer then draws into its outputs. release deletes the
 * program and framebuffer. All calls must come from the thread whose GL context is current.
 */
package com.oblatix.mediarecoder.video.effect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GlUtil;

import java.nio.FloatBuffer;

/**
 * A pass that turns the camera's OES texture into a 2D texture of the same size. The renderer
 * calls {@link #init} on its GL thread, then {@link #draw} each frame. The default draw renders
 * the OES input with the shader given to {@link #setShader} (attributes aPosition and
 * aTextureCoord, uniforms uTexMatrix and inputTexture) into the effect's own framebuffer.
 */
public abstract class Effect {
    protected int mWidth;
    protected int mHeight;
    protected int mTextureId;

    private String mVertexShader;
    private String mFragmentShader;
    private int mProgram;
    private int mPositionLoc;
    private int mTextureCoordLoc;
    private int mTexMatrixLoc;
    private int mInputTextureLoc;
    private int[] mFrameBuffer;
    /**
     * Each effect has its own full-screen quad buffers, separate from the renderer's.
     */
    private final FloatBuffer mVertexBuffer = GlUtil.createFloatBuffer(GlUtil.CubeVertices);
    private final FloatBuffer mTextureBuffer = GlUtil.createFloatBuffer(GlUtil.TextureVertices);

    public void setShader(String vertex, String fragment) {
        mVertexShader = vertex;
        mFragmentShader = fragment;
    }

    /**
     * Binds the effect to the OES input and its size; called again when the size changes.
     */
    public void init(int textureId, int width, int height) {
        mTextureId = textureId;
        // setShader must come before the first init; the program is built only once, so later
        // shader changes have no effect while it exists.
        if (mProgram == 0) {
            mProgram = GlUtil.createProgram(mVertexShader, mFragmentShader);
            mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
            mTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
            mTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
            mInputTextureLoc = GLES20.glGetUniformLocation(mProgram, "inputTexture");
        }
        // The first init has mWidth and mHeight at 0, so any real size creates the framebuffer
        // then.
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            initSize();
            createEffectTexture();
        }
    }

    protected void initSize() {
        // Both size hooks are protected, so a subclass can override them to manage its own
        // size-dependent resources.
        GlUtil.deleteFrameBuffer(mFrameBuffer);
        mFrameBuffer = null;
    }

    protected void createEffectTexture() {
        mFrameBuffer = GlUtil.createFrameBuffer(mWidth, mHeight);
    }

    /**
     * Draws the current OES frame, transformed by the SurfaceTexture matrix, and returns the
     * texture that holds the result.
     */
    public int draw(float[] texMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniform1i(mInputTextureLoc, 0);
        GLES20.glUniformMatrix4fv(mTexMatrixLoc, 1, false, texMatrix, 0);
        GlUtil.drawQuad(mPositionLoc, mTextureCoordLoc, mVertexBuffer, mTextureBuffer);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Index 0 is the framebuffer bound above and index 1 its colour texture, which holds this
        // frame's result.
        return mFrameBuffer[1];
    }

    public int getEffectedTextureId() {
        // -1 before the first sized init and after release.
        return mFrameBuffer == null ? -1 : mFrameBuffer[1];
    }

    public void release() {
        GlUtil.deleteFrameBuffer(mFrameBuffer);
        mFrameBuffer = null;
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
