/*
 * Plain holder of everything needed to join a meeting: identity and room values, server addresses
 * with ports, audio adaptation, debug file paths and the public key with its version. It has no
 * logic, so ints left unset stay 0 and texts left unset stay null.
 */
package com.oblatix.videotalk.videomeeting;

/**
 * The parameters of joining a meeting (see BavClientStructureConfluenceParam). stsServer and
 * vcServer are needed; each text must fit its buffer there.
 */
public class VideoMeetingParam {
    public String appId;
    public String userRoomId;
    /** ConstVideoMeeting.AuthType */
    public int authType;
    public int roomId;
    public int clientId;
    public String password;
    public String customerId;
    public String stsServer;
    public int stsPort;
    public String vcServer;
    public int vcPort;
    public String extensions;
    /** JSON of the device's audio adaptation. */
    public String adaptParas;
    public String debugAudioFilePath;
    public String debugVideoFilePath;
    public int iCltType;
    public int publicKeyVersion;
    public String szPublicKey;
}
