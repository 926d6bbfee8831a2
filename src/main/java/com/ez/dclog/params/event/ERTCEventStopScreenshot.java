/*
 * Holder for the stop_screenshot event, which carries no data.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the stop_screenshot event: none.
 */
public class ERTCEventStopScreenshot {
    /**
     * Private, so instances come only from getInstance.
     */
    private ERTCEventStopScreenshot() {
    }

    public static ERTCEventStopScreenshot getInstance() {
        return new ERTCEventStopScreenshot();
    }
}
