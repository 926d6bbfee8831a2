/*
 * One constant per route passed to switchRouter, plus UN_KNOW.
 */
package com.ez.basertc.utils.audiorouter;

/**
 * Where call audio is played.
 */
public enum EZAudioRouterMenu {
    UN_KNOW,
    SPEAKER,
    BLUETOOTH,
    HEADSET
}
