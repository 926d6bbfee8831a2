/*
 * Immutable camera request made through Builder, whose build() copies the builder's current
 * values. A builder can therefore be changed and built again without touching configurations built
 * earlier. The defaults ask for a 720x1280 portrait preview at 15 fps from the front camera with
 * AUTO focus.
 */
package com.oblatix.mediarecoder.configuration;

/**
 * What the camera is asked for: preview size, fps, orientation, focus mode and facing. A portrait
 * configuration has width < height.
 */
public class CameraConfiguration {
    /**
     * Height 1280 with width 720 makes the default configuration portrait, since width < height.
     */
    public static final int DEFAULT_HEIGHT = 1280;
    public static final int DEFAULT_WIDTH = 720;
    public static final int DEFAULT_FPS = 15;

    public enum Facing {
        FRONT, BACK
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public enum FocusMode {
        AUTO
    }

    public final int height;
    public final int width;
    public final int fps;
    public final Facing facing;
    public final Orientation orientation;
    public final FocusMode focusMode;

    private CameraConfiguration(Builder builder) {
        height = builder.height;
        width = builder.width;
        facing = builder.facing;
        fps = builder.fps;
        orientation = builder.orientation;
        focusMode = builder.focusMode;
    }

    public static CameraConfiguration createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private int height = DEFAULT_HEIGHT;
        private int width = DEFAULT_WIDTH;
        private int fps = DEFAULT_FPS;
        private Facing facing = Facing.FRONT;
        private Orientation orientation = Orientation.PORTRAIT;
        /**
         * Final, so every configuration asks for AUTO focus.
         */
        private final FocusMode focusMode = FocusMode.AUTO;

        /** The height comes first, as the callers pass it. */
        public Builder setPreview(int height, int width) {
            // Sizes are stored as given; orientation is set on its own through setOrientation and
            // is not derived from them.
            this.height = height;
            this.width = width;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
