/*
 * Registered through registerAudioDevicesStateEvent; each method is one device change, and none
 * has a default, so implementers write all six.
 */
package com.ez.basertc.utils.audiorouter;

/**
 * Audio device events of the custom audio router.
 */
public interface EZRouterEvent {
    void onBluetoothDevice();

    void onBluetoothChangeError();

    void onHeadSetPlug();

    void onBothHeadSetAndBluetooth();

    void onDevicesNone();

    void onAudioBecomingNoisy();
}
