package com.ez.dclog.params.event;

/**
 * Parameters of the start_screenshot event: the screen encoder settings.
 */
public class ERTCEventStartScreenshot extends ERTCEventVideoProfile {
    private static final ERTCEventStartScreenshot INSTANCE = new ERTCEventStartScreenshot();

    public static ERTCEventStartScreenshot getInstance() {
        return INSTANCE;
    }
}
