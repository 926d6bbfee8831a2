/*
 * Gson model of the info reply: only data is mapped, so meta is dropped, and lineId is an Integer
 * so a missing value stays null rather than 0.
 */
package com.ez.basertc.mode;

/**
 * Reply of POST /api/v3/ertc/info: {"meta": {...}, "data": {...}}.
 */
public class EZRtcInfo {
    public EZRtcInfoData data;

    public static class EZRtcInfoData {
        private EZRtcConferenceInfo conferenceInfos;
        private int clientId;
        private Integer lineId;
        public UploadParam dclogConfig;

        public EZRtcConferenceInfo getConferenceInfos() {
            return conferenceInfos;
        }

        public int getClientId() {
            return clientId;
        }

        public Integer getLineId() {
            return lineId;
        }
    }
}
