/*
 * Chainable holder for the room name and id of a quit; the private constructor leaves getInstance
 * as the only way to make one, and unset fields stay null.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the quit_room event.
 */
public class ERTCEventQuitRoom {
    private String roomName;
    private String roomID;

    private ERTCEventQuitRoom() {
    }

    public static ERTCEventQuitRoom getInstance() {
        return new ERTCEventQuitRoom();
    }

    public ERTCEventQuitRoom setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public ERTCEventQuitRoom setRoomID(String roomID) {
        this.roomID = roomID;
        return this;
    }
}
