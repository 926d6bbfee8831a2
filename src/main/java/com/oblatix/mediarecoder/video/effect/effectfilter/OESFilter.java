/*
 * Turns the camera's external OES frame into an ordinary 2D pass. It swaps in shaders that sample
 * a samplerExternalOES and multiply the texture coordinates by a 4x4 matrix. It reports
 * GL_TEXTURE_EXTERNAL_OES so the base drawFrame binds the input to that target, and uploads the
 * matrix on every draw.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Samples the camera's external OES texture through the SurfaceTexture matrix into a 2D texture.
 */
public class OESFilter extends BaseImageFilter {

    private static final String VERTEX = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    textureCoordinate = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    private int mTexMatrixHandle;
    /**
     * Zero-filled by this initializer, which runs after initProgramHandle; the constructor then
     * sets it to identity, which passes coordinates through unchanged.
     */
    private float[] mTexMatrix = new float[16];

    public OESFilter(Context context) {
        super(context, VERTEX, FRAGMENT);
        Matrix.setIdentityM(mTexMatrix, 0);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mTexMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
    }

    @Override
    protected int getTextureType() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, mTexMatrix, 0);
    }

    public void setTransformMatrix(float[] matrix) {
        // Keeps the caller's array itself, not a copy, so later writes into it show at the next
        // draw; it must hold 16 floats in column-major order, as glUniformMatrix4fv reads it with
        // transpose false.
        mTexMatrix = matrix;
    }
}
