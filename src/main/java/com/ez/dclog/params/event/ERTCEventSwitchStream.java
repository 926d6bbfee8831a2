/*
 * Switch_stream event parameters, built exactly like a subscribe event.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the switch_stream event.
 */
public class ERTCEventSwitchStream extends ERTCEventSubscribe {
    public static ERTCEventSwitchStream getInstance() {
        return new ERTCEventSwitchStream();
    }
}
