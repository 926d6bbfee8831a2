/*
 * Plain holder for a punch-info result: a status code, a byte count and the bytes themselves.
 */
package com.oblatix.videotalk.p2ptalk;

/**
 * The punch info of this end: ret 0 on success, then the first len bytes of it in data.
 */
public class P2PPunchInfoResp {
    public int ret;
    public int len;
    public byte[] data;
}
