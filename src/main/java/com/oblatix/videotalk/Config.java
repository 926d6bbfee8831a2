package com.oblatix.videotalk;

/**
 * Video talk library version information
 *
 */
public class Config {

    // version of video talk lib
    private static final String SDK_VERSION = "ver_7.5.6";
    private static final String SDK_NAME = "videoTalk";
    /**
     * SDK_DATE is not part of VERSION_INFO, which reads "videoTalk: ver_7.5.6".
     */
    private static final String SDK_DATE = "20241230";
	/** full version info */
	public static final String VERSION_INFO = SDK_NAME + ": " + SDK_VERSION;

}
