/*
 * Reads a vertex shader and a fragment shader from two asset files and hands them to Effect. It
 * adds nothing else, so drawing and sizing come entirely from Effect.
 */
package com.oblatix.mediarecoder.video.effect;

import android.content.Context;

import com.oblatix.mediarecoder.video.GLSLFileUtils;

/**
 * 空效果类
 */
public class NullEffect extends Effect {
    private static final String NULL_EFFECT_VERTEX = "effectfilter/vertex_oes_input.glsl";
    private static final String NULL_EFFECT_FRAGMENT = "effectfilter/fragment_oes_input.glsl";

    public NullEffect(Context context) {
        String vertexShader = GLSLFileUtils.getFileContextFromAssets(context, NULL_EFFECT_VERTEX);
        String fragmentShader = GLSLFileUtils.getFileContextFromAssets(context, NULL_EFFECT_FRAGMENT);
        setShader(vertexShader, fragmentShader);
    }
}
