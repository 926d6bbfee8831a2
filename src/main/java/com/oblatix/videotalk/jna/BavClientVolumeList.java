/*
 * JNA mapping of fixed-size parallel arrays of client ids and volumes, the count of entries in use
 * and a total, laid over native event data.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The volumes of the speaking clients (event 23): the first m_uClientNum entries of the arrays,
 * and the total volume.
 */
public class BavClientVolumeList extends Structure {
    /** The most clients that one list holds. */
    public static final int MAX_CLIENT_NUM = 16;

    /**
     * Entry i here pairs with entry i of m_sVolume; JNA inlines both arrays, so MAX_CLIENT_NUM
     * fixes the structure's size and must match the native one.
     */
    public int[] m_uClientId = new int[MAX_CLIENT_NUM];
    public byte[] m_sVolume = new byte[MAX_CLIENT_NUM];
    public int m_uClientNum;
    public int m_uTotal;

    public BavClientVolumeList(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sVolume", "m_uClientNum", "m_uTotal");
    }
}
