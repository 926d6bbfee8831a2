package com.ez.dclog.params.event;

/**
 * Parameters of the stop_screenshot event: none.
 */
public class ERTCEventStopScreenshot {
    private static final ERTCEventStopScreenshot INSTANCE = new ERTCEventStopScreenshot();

    private ERTCEventStopScreenshot() {
    }

    public static ERTCEventStopScreenshot getInstance() {
        return INSTANCE;
    }
}
