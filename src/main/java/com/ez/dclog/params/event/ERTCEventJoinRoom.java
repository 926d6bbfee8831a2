/*
 * Builder-style parameters of one room join: getInstance returns a fresh object and each setter
 * returns this, so a join is described in one chained expression. All ten fields are strings, ids
 * and versions included, and stay null when not set. Gson leaves null fields out, so the event
 * JSON has only the keys that were set.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the join_room event.
 */
public class ERTCEventJoinRoom {
    private String roomName;
    private String roomID;
    private String userType;
    private String machineModel;
    private String platform;
    private String osName;
    private String osVersion;
    private String clientVersion;
    private String serialNumbers;
    private String errorCode;

    /**
     * Private, so getInstance is the only way to create one.
     */
    private ERTCEventJoinRoom() {
    }

    public static ERTCEventJoinRoom getInstance() {
        return new ERTCEventJoinRoom();
    }

    public ERTCEventJoinRoom setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public ERTCEventJoinRoom setRoomID(String roomID) {
        this.roomID = roomID;
        return this;
    }

    public ERTCEventJoinRoom setUserType(String userType) {
        this.userType = userType;
        return this;
    }

    public ERTCEventJoinRoom setMachineModel(String machineModel) {
        this.machineModel = machineModel;
        return this;
    }

    public ERTCEventJoinRoom setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public ERTCEventJoinRoom setOsName(String osName) {
        this.osName = osName;
        return this;
    }

    public ERTCEventJoinRoom setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public ERTCEventJoinRoom setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public ERTCEventJoinRoom setSerialNumbers(String serialNumbers) {
        this.serialNumbers = serialNumbers;
        return this;
    }

    public ERTCEventJoinRoom setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
