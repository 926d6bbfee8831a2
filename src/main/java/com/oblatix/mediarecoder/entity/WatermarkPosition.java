/*
 * Integer codes 1 to 4 naming the four corners where a watermark can be placed.
 */
package com.oblatix.mediarecoder.entity;

public class WatermarkPosition {
    public static final int WATERMARK_ORIENTATION_TOP_LEFT = 1;//左上角
    public static final int WATERMARK_ORIENTATION_TOP_RIGHT = 2;//右上角
    public static final int WATERMARK_ORIENTATION_BOTTOM_LEFT = 3;//左下角
    public static final int WATERMARK_ORIENTATION_BOTTOM_RIGHT = 4;//右下角
}
