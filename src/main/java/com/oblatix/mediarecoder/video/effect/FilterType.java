/*
 * Filter choices passed through MyRenderer.setFilter to IBeautify.onFilter; getValue gives the NN
 * in the asset names.
 */
package com.oblatix.mediarecoder.video.effect;

/**
 * Colour filters. Every value but FILTER_NULL names the assets
 * effectfilter/normalfilter/60000NN.glsl and 60000NN_image_1.png, NN being the value.
 */
public enum FilterType {
    FILTER_NULL(0),
    FILTER_WARM(1);

    private final int value;

    FilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
