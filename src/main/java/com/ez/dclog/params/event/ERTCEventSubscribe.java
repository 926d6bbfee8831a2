/*
 * Chainable holder of the media type and peer id sent with a subscribe or unsubscribe event.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the subscribe and unsubscribe events.
 */
public class ERTCEventSubscribe {
    private int mediaType;
    private String peerID;

    /**
     * Protected so ERTCEventSwitchStream can extend it; other code gets instances from
     * getInstance.
     */
    protected ERTCEventSubscribe() {
    }

    public static ERTCEventSubscribe getInstance() {
        return new ERTCEventSubscribe();
    }

    /**
     * Setters return this typed as ERTCEventSubscribe, so a chain started on a subclass continues
     * with that type.
     */
    public ERTCEventSubscribe setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public ERTCEventSubscribe setPeerID(String peerID) {
        this.peerID = peerID;
        return this;
    }
}
