/*
 * Mutable video encoder settings: the builder seeds them, build() copies them into public fields,
 * and callers may overwrite any field afterwards, so a built instance is no snapshot. The defaults
 * describe a 640x480 H.264 stream at 15 fps with an ifi of 2, a bps of 400 * 1024 and a maxBps of
 * 1300 * 1024. VBR is off and the size follows the preview. toString prints every field, with the
 * size as width x height, for logs.
 */
package com.oblatix.mediarecoder.configuration;

/**
 * Video encoder settings. The fields are written by the callers after build().
 */
public class VideoConfiguration {
    public static final int DEFAULT_HEIGHT = 480;
    public static final int DEFAULT_WIDTH = 640;
    public static final int DEFAULT_FPS = 15;
    /**
     * 1300 * 1024 = 1,331,200 bit/s; DEFAULT_MIN_BPS is 400 * 1024 = 409,600 bit/s.
     */
    public static final int DEFAULT_MAX_BPS = 1300 * 1024;
    public static final int DEFAULT_MIN_BPS = 400 * 1024;
    public static final int DEFAULT_IFI = 2;
    public static final String DEFAULT_MIME = "video/avc";

    public int height;
    public int width;
    public int bps;
    public int maxBps;
    public int fps;
    public int ifi;
    public String mime;
    public boolean useVBR;
    /** When set, the encoded size follows the camera preview's aspect ratio. */
    public boolean codecOnPreview;

    private VideoConfiguration(Builder builder) {
        height = builder.height;
        width = builder.width;
        bps = builder.bps;
        maxBps = builder.maxBps;
        fps = builder.fps;
        ifi = builder.ifi;
        mime = builder.mime;
        useVBR = builder.useVBR;
        codecOnPreview = builder.codecOnPreview;
    }

    public static VideoConfiguration createDefault() {
        return new Builder().build();
    }

    @Override
    public String toString() {
        return "VideoConfiguration{" + width + "x" + height + ", bps=" + bps + ", maxBps=" + maxBps + ", fps=" + fps
                + ", ifi=" + ifi + ", mime=" + mime + ", useVBR=" + useVBR + ", codecOnPreview=" + codecOnPreview + "}";
    }

    public static class Builder {
        private int height = DEFAULT_HEIGHT;
        private int width = DEFAULT_WIDTH;
        /**
         * The default target bitrate is the minimum, not the maximum; setBps always replaces both
         * values together.
         */
        private int bps = DEFAULT_MIN_BPS;
        private int maxBps = DEFAULT_MAX_BPS;
        private int fps = DEFAULT_FPS;
        private int ifi = DEFAULT_IFI;
        private String mime = DEFAULT_MIME;
        private boolean useVBR = false;
        private boolean codecOnPreview = true;

        /**
         * Takes width first, unlike CameraConfiguration.Builder.setPreview, which takes height
         * first.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBps(int bps, int maxBps) {
            this.bps = bps;
            this.maxBps = maxBps;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIfi(int ifi) {
            this.ifi = ifi;
            return this;
        }

        public Builder setMime(String mime) {
            this.mime = mime;
            return this;
        }

        public Builder setUseVBR(boolean useVBR) {
            this.useVBR = useVBR;
            return this;
        }

        public Builder setCodecOnPreview(boolean codecOnPreview) {
            this.codecOnPreview = codecOnPreview;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
