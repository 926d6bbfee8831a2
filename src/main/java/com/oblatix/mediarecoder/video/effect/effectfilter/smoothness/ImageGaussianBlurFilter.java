/*
 * Gaussian blur filter whose one-argument constructor reads its vertex and fragment shader sources
 * from fixed asset paths under effectfilter/smoothness. The three-argument constructor passes the
 * caller's shader text unchanged to GaussianBlurFilter.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.smoothness;

import android.content.Context;

import com.oblatix.mediarecoder.video.GLSLFileUtils;

public class ImageGaussianBlurFilter extends GaussianBlurFilter {

    public ImageGaussianBlurFilter(Context context) {
        this(context, GLSLFileUtils.getFileContextFromAssets(context, "effectfilter/smoothness/vertex_image_gaussian_blur.glsl")
                , GLSLFileUtils.getFileContextFromAssets(context, "effectfilter/smoothness/fragment_image_gaussian_blur.glsl"));

    }

    public ImageGaussianBlurFilter(Context context, String vertexStr, String fragmentStr) {
        super(context, vertexStr, fragmentStr);
    }
}
