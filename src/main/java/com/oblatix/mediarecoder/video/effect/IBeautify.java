/*
 * Receives beauty settings and a colour filter choice with its intensity for a video effect.
 */
package com.oblatix.mediarecoder.video.effect;

/**
 * An effect that takes beauty levels and a colour filter.
 */
public interface IBeautify {

    void onBeauty(BeautyParams beautyParams);

    void onFilter(FilterType type, float intensity);
}
