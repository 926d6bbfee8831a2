/*
 * Single-method callback, so apps can pass a lambda taking the boolean.
 */
package com.ez.basertc;

/**
 * Tells whether the screen share was granted and started.
 */
public interface OnApplyResultListener {
    void onResult(boolean success);
}
