/*
 * Generic single-method callback, so a lambda can receive any result type T.
 */
package com.ez.basertc;

/**
 * Hands a result to the caller, on the caller's thread.
 */
public interface RTCCallBack<T> {
    void invoke(T result);
}
