package com.ez.dclog.params.event;

/**
 * Parameters of the close_device event.
 */
public class ERTCEventCloseDevice extends ERTCEventOpenDevice {
    private static final ERTCEventCloseDevice INSTANCE = new ERTCEventCloseDevice();

    public static ERTCEventCloseDevice getInstance() {
        return INSTANCE;
    }
}
