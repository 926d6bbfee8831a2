/*
 * Chainable parameters of a device event, its type and name. The constructor is protected, not
 * private, so ERTCEventCloseDevice can extend the class and reuse both setters.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the open_device event (device type 1 camera, 2 microphone, 3 speaker).
 */
public class ERTCEventOpenDevice {
    private int deviceType;
    private String deviceName;

    protected ERTCEventOpenDevice() {
    }

    public static ERTCEventOpenDevice getInstance() {
        return new ERTCEventOpenDevice();
    }

    public ERTCEventOpenDevice setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public ERTCEventOpenDevice setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
