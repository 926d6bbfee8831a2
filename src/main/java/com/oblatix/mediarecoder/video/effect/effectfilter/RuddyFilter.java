/*
 * Applies a warm tint in one pass: each pixel is scaled per channel by 1.12, 1.0 and 0.94, red is
 * lifted by 0.03, the result is clamped to 0..1, and then it is blended with the original by the
 * level sent as intensity.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Warms the skin tones: raises red and lowers blue a little, scaled by the ruddy level (0..1).
 */
public class RuddyFilter extends BaseImageFilter {

    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
            + "    vec3 ruddy = clamp(color.rgb * vec3(1.12, 1.0, 0.94) + vec3(0.03, 0.0, 0.0), 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, ruddy, intensity), color.a);\n"
            + "}\n";

    private int mIntensityHandle;
    private float mRuddyLevel;

    public RuddyFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mIntensityHandle = GLES20.glGetUniformLocation(mProgramHandle, "intensity");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES20.glUniform1f(mIntensityHandle, mRuddyLevel);
    }

    /**
     * Level 0, the default, leaves the image unchanged and 1 gives the full tint; the value is not
     * clamped. Example: red 0.5 becomes 0.59 fully tinted and 0.545 at level 0.5.
     */
    public void setRuddyLevel(float level) {
        mRuddyLevel = level;
    }
}
