/*
 * Static GLES 2.0 and EGL helpers: data and buffers for a full-screen quad, shader program
 * building, texture and framebuffer creation, and EglCore, which owns one display and context. A
 * typical path creates an EglCore, calls createWindowSurface and makeCurrent, builds programs and
 * textures, then calls drawQuad and swapBuffers per frame. Shader and texture creation report
 * failure as 0, while EglCore's constructor throws RuntimeException.
 */
package com.oblatix.mediarecoder.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.oblatix.mediarecoder.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers shared by the renderers, effects and filters. Every call must run on a thread with a
 * current EGL context.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /** A full-screen quad as a triangle strip. */
    public static final float[] CubeVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** The texture coordinates of {@link #CubeVertices}. */
    public static final float[] TextureVertices = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float in a direct buffer of native byte order, as glVertexAttribPointer
        // needs for client-side arrays; the position is reset so GL reads from the start. Example:
        // the quad's 8 floats take 32 bytes.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /**
     * Compiles and links a program; returns 0 on failure.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A null source or compile error in either shader gives 0 before any program object is
        // made.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // Shaders can be deleted once linked; GL frees them with the program, so only the program
        // must be released later.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            LogUtil.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Compile errors are logged with the shader type constant and GL's info log.
        if (compiled[0] == 0) {
            LogUtil.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Creates a texture of the given target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES) with linear
     * filtering and edge clamping.
     */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Parameters apply to the bound texture, so it is bound first and unbound after, leaving
        // nothing bound to the target.
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // CLAMP_TO_EDGE without mipmaps is what GLES 2 requires for non-power-of-two textures such
        // as camera frames.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    public static int createOESTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Creates a framebuffer with an RGBA texture of the given size attached. Returns
     * {framebuffer, texture}.
     */
    public static int[] createFrameBuffer(int width, int height) {
        int[] frameBuffer = new int[1];
        // Storage is allocated with null data, so the contents are undefined until something is
        // drawn into the framebuffer.
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Unbinding both sends later drawing to the default target until the caller binds this
        // framebuffer itself.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{frameBuffer[0], texture};
    }

    public static void deleteFrameBuffer(int[] frameBuffer) {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            // Deletes the texture id at index 1, matching the {framebuffer, texture} pair
            // createFrameBuffer returns.
            GLES20.glDeleteTextures(1, frameBuffer, 1);
        }
    }

    /**
     * Loads an image from the assets into a 2D texture; returns 0 when it cannot be read.
     */
    public static int createTextureFromAssets(Context context, String assetPath) {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "createTextureFromAssets " + assetPath + ": " + e.getMessage());
            return 0;
        }
        // decodeStream gives null for data it cannot decode, which is reported as 0, like a read
        // failure.
        if (bitmap == null) {
            return 0;
        }
        int texture = createTextureFromBitmap(bitmap);
        // Recycling is possible here because texImage2D has already uploaded the pixels into GL.
        bitmap.recycle();
        return texture;
    }

    /**
     * Uploads at the bitmap's own size with a format taken from the bitmap; the caller keeps
     * ownership of the bitmap.
     */
    public static int createTextureFromBitmap(Bitmap bitmap) {
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * Binds a 2D texture to the given unit and points the sampler uniform at it.
     */
    public static void bindTexture(int uniformLocation, int textureId, int textureUnit) {
        // textureUnit is an index: 0 selects GL_TEXTURE0 and 1 selects GL_TEXTURE1, and the
        // sampler uniform takes that same index, not the enum.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformLocation, textureUnit);
    }

    /**
     * Draws {@link #CubeVertices} with the given buffers into the current target, using the given
     * attribute locations.
     */
    public static void drawQuad(int positionLoc, int textureCoordLoc, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Rewound because glVertexAttribPointer reads client arrays from the buffer's current
        // position.
        vertexBuffer.position(0);
        textureBuffer.position(0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        // Four vertices in a strip form two triangles covering the quad; the attributes are then
        // disabled so the next program starts without them.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
    }

    /**
     * One EGL display and GLES 2 context, with window surfaces (recordable) made on it.
     */
    public static class EglCore {
        /**
         * release() checks the display against this sentinel and resets both fields, so a second
         * release does nothing.
         */
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
        private EGLConfig mConfig;

        public EglCore() {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                throw new RuntimeException("unable to initialize EGL14");
            }
            // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder's
            // input Surface, with 8 bits per RGBA channel and GLES 2 rendering.
            int[] attribList = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // At most one config is requested; zero matches counts as failure, just like a false
            // return.
            if (!EGL14.eglChooseConfig(mDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                throw new RuntimeException("unable to find an EGL config");
            }
            mConfig = configs[0];
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
                throw new RuntimeException("unable to create an EGL context");
            }
        }

        public EGLSurface createWindowSurface(Object surface) {
            // surface may be a Surface or a SurfaceTexture; on failure EGL returns EGL_NO_SURFACE
            // rather than throwing.
            return EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        }

        public EGLSurface createPbufferSurface(int width, int height) {
            // An offscreen surface of the given size, for when the context needs a current surface
            // but no window.
            return EGL14.eglCreatePbufferSurface(mDisplay, mConfig,
                    new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        }

        public boolean makeCurrent(EGLSurface surface) {
            // Binds the context to the surface on the calling thread for both drawing and reading;
            // a context can be current on only one thread at a time.
            return EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext);
        }

        /** The surface's size in pixels, {0, 0} when EGL cannot tell. */
        public int[] querySize(EGLSurface surface) {
            int[] size = new int[2];
            EGL14.eglQuerySurface(mDisplay, surface, EGL14.EGL_WIDTH, size, 0);
            EGL14.eglQuerySurface(mDisplay, surface, EGL14.EGL_HEIGHT, size, 1);
            return size;
        }

        /** Stamps the frame with the time (nanoseconds) and posts it. */
        public boolean swapBuffers(EGLSurface surface, long timeNs) {
            // The presentation time must be set before the swap, since the swap posts the frame
            // with it; an encoder's input surface uses it as the frame timestamp.
            EGLExt.eglPresentationTimeANDROID(mDisplay, surface, timeNs);
            return EGL14.eglSwapBuffers(mDisplay, surface);
        }

        public void releaseSurface(EGLSurface surface) {
            if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mDisplay, surface);
            }
        }

        public void release() {
            if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                // The context is unbound from this thread before it is destroyed; then the
                // thread's EGL state is released and the display terminated.
                EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroyContext(mDisplay, mContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(mDisplay);
            }
            mDisplay = EGL14.EGL_NO_DISPLAY;
            mContext = EGL14.EGL_NO_CONTEXT;
        }
    }
}
