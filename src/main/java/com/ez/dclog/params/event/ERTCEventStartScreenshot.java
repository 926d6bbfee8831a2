/*
 * Factory for the start_screenshot event parameters, which reuse every field and setter of
 * ERTCEventVideoProfile.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the start_screenshot event: the screen encoder settings.
 */
public class ERTCEventStartScreenshot extends ERTCEventVideoProfile {
    /**
     * Uses the implicit constructor, which calls the protected one of ERTCEventVideoProfile;
     * inherited setters return an ERTCEventVideoProfile.
     */
    public static ERTCEventStartScreenshot getInstance() {
        return new ERTCEventStartScreenshot();
    }
}
