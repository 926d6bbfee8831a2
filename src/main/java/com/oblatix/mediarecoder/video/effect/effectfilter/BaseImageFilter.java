/*
 * Runs one full-screen GL pass. It compiles a shader pair once at construction, looks up its
 * attribute and uniform locations, and draws an input texture either into whatever target is bound
 * or into a framebuffer it owns. Subclasses change the pass by supplying other shaders, overriding
 * initProgramHandle to fetch extra uniform locations (calling super first), getTextureType to pick
 * the input target, and onDrawFrameBegin to set per-draw uniforms. Callers set sizes with
 * onInputSizeChanged and initFrameBuffer before drawFrameBuffer, and call release on the same GL
 * thread when done.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GlUtil;

import java.nio.FloatBuffer;

/**
 * A 2D image pass: draws its input texture through its program into its own framebuffer and
 * returns that framebuffer's texture. Shaders use the attributes aPosition and aTextureCoord, the
 * varying textureCoordinate and the sampler inputTexture on unit 0; subclasses bind more textures
 * on units 1-3 in {@link #onDrawFrameBegin}. Must be built and used on a GL thread.
 */
public class BaseImageFilter {

    protected static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    textureCoordinate = aTextureCoord.xy;\n"
            + "}\n";

    protected static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    protected Context mContext;
    protected String mVertexShader;
    protected String mFragmentShader;
    protected int mProgramHandle;
    protected int mPositionHandle;
    protected int mTextureCoordHandle;
    protected int mInputTextureHandle;
    protected int mImageWidth;
    protected int mImageHeight;
    protected int mFrameWidth;
    protected int mFrameHeight;
    /**
     * Pair from GlUtil.createFrameBuffer: index 0 is bound as the framebuffer and index 1 is
     * returned as its texture; null until initFrameBuffer and again after release.
     */
    private int[] mFrameBuffer;

    public BaseImageFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public BaseImageFilter(Context context, String vertexShader, String fragmentShader) {
        mContext = context;
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        // Called from the constructor, so a subclass override runs before the subclass's field
        // initializers; a handle it stores must go in a field without an initializer, or the
        // initializer would overwrite it.
        initProgramHandle();
    }

    public void initProgramHandle() {
        mProgramHandle = GlUtil.createProgram(mVertexShader, mFragmentShader);
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputTexture");
    }

    /**
     * The base class never reads these values, and changing them does not resize the framebuffer;
     * that needs initFrameBuffer.
     */
    public void onInputSizeChanged(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * The previous pair goes to GlUtil.deleteFrameBuffer before one of the new size is made; the
     * stored size becomes the viewport in drawFrameBuffer.
     */
    public void initFrameBuffer(int width, int height) {
        GlUtil.deleteFrameBuffer(mFrameBuffer);
        mFrameBuffer = GlUtil.createFrameBuffer(width, height);
        mFrameWidth = width;
        mFrameHeight = height;
    }

    /** The texture target of the input: GL_TEXTURE_2D here. */
    protected int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    /** Sets the uniforms of one draw; the program is in use and the input is bound on unit 0. */
    public void onDrawFrameBegin() {
    }

    /**
     * Requires initFrameBuffer first, since mFrameBuffer is null before it. For a 720x1280
     * framebuffer it draws with viewport 0,0,720,1280, rebinds framebuffer 0 so later draws reach
     * the window, and leaves the viewport at the framebuffer size for the caller to reset.
     */
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        drawFrame(textureId, vertexBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBuffer[1];
    }

    /**
     * Draws the input into whatever target and viewport are current (a window surface too).
     */
    public void drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), textureId);
        // Unit 0 carries the input, so subclasses bind their extra textures on units 1 and up.
        GLES20.glUniform1i(mInputTextureHandle, 0);
        // Runs after glUseProgram, because glUniform calls apply to the program in use.
        onDrawFrameBegin();
        GlUtil.drawQuad(mPositionHandle, mTextureCoordHandle, vertexBuffer, textureBuffer);
        // The active unit is set back to 0 because onDrawFrameBegin may leave another unit active
        // after binding extra textures; only unit 0's input is unbound here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), 0);
    }

    public void release() {
        GlUtil.deleteFrameBuffer(mFrameBuffer);
        mFrameBuffer = null;
        // A handle of 0 marks the program as deleted, so a second release does not delete it
        // again.
        if (mProgramHandle != 0) {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
        }
    }
}
