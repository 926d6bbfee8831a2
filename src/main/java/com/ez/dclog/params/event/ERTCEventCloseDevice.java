/*
 * Adds no fields; its own getInstance returns this subclass with the inherited device fields
 * unset.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the close_device event.
 */
public class ERTCEventCloseDevice extends ERTCEventOpenDevice {
    public static ERTCEventCloseDevice getInstance() {
        return new ERTCEventCloseDevice();
    }
}
