/*
 * Chainable holder for a quality check's up and down bitrates, duration and error code, built
 * through getInstance and setters that each return the same object. The three ints default to 0
 * and errorCode to null when their setters are not called.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the start_quality_check event.
 */
public class ERTCEventStartQualityCheck {
    private int checkUpBitrate;
    private int checkDownBitrate;
    private int checkTime;
    private String errorCode;

    private ERTCEventStartQualityCheck() {
    }

    public static ERTCEventStartQualityCheck getInstance() {
        return new ERTCEventStartQualityCheck();
    }

    public ERTCEventStartQualityCheck setCheckUpBitrate(int checkUpBitrate) {
        this.checkUpBitrate = checkUpBitrate;
        return this;
    }

    public ERTCEventStartQualityCheck setCheckDownBitrate(int checkDownBitrate) {
        this.checkDownBitrate = checkDownBitrate;
        return this;
    }

    public ERTCEventStartQualityCheck setCheckTime(int checkTime) {
        this.checkTime = checkTime;
        return this;
    }

    public ERTCEventStartQualityCheck setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
