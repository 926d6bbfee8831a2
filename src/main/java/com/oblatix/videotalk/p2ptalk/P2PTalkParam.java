/*
 * Plain Java holder of a P2P talk's room, client and text settings; it carries no behavior or
 * checks of its own.
 */
package com.oblatix.videotalk.p2ptalk;

/**
 * The parameters of a P2P talk (see StructureRtcP2PParam). Every text is needed, an empty one
 * included; secretKey holds 40 characters.
 */
public class P2PTalkParam {
    public int roomId;
    public int clientId;
    public String password;
    public String secretKey;
    public String customerId;
    public String extensions;
    public String debugFilePath;
}
