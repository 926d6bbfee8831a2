/*
 * Fixed 256-byte buffers hold each key, and the paired length fields say how many of those bytes
 * are in use.
 */
package com.oblatix.videotalk.bean;

/**
 * An ECDH key pair that NativeAPI.generateECDHKey fills (the key bytes and their lengths, by
 * field name) and NativeAPI.setClientECDHKey takes back.
 */
public class EZEcdhKeyInfo {
    /** The capacity of each key buffer. */
    public static final int KEY_BUFFER_LEN = 256;

    /**
     * Bytes past iPBKeyLen are not part of the key.
     */
    public byte[] szPBKey = new byte[KEY_BUFFER_LEN];
    public int iPBKeyLen;
    public byte[] szPRKey = new byte[KEY_BUFFER_LEN];
    public int iPRKeyLen;
}
