/*
 * Plain Gson model filled from the conferenceInfos object of the info reply; all fields are public
 * and unvalidated, and publicKey is null when the JSON lacks it.
 */
package com.ez.basertc.mode;

/**
 * A room as the platform server describes it: its ids, this client's id in it, and the stream
 * (vtm) and control servers to join it through.
 */
public class EZRtcConferenceInfo {
    public String appId;
    public String strRoomId;
    public int internalRoomId;
    public String roomUUID;
    public int clientId;
    public String vtmIp;
    public int vtmPort;
    public String controlServerIp;
    public int controlServerPort;
    public PublicKey publicKey;

    public static class PublicKey {
        public String key;
        public int version;
    }
}
