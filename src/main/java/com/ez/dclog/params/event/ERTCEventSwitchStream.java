package com.ez.dclog.params.event;

/**
 * Parameters of the switch_stream event.
 */
public class ERTCEventSwitchStream extends ERTCEventSubscribe {
    private static final ERTCEventSwitchStream INSTANCE = new ERTCEventSwitchStream();

    public static ERTCEventSwitchStream getInstance() {
        return INSTANCE;
    }
}
