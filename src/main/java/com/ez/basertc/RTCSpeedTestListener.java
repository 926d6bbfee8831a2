/*
 * Receives a speed test outcome, either a filled SpeedTestResult or an int error code.
 */
package com.ez.basertc;

public interface RTCSpeedTestListener {
    void onSpeedTestResult(RTCConstant.SpeedTestResult result);

    void onError(int errorCode);
}
