/*
 * Implementers get one call for a short home press and another for a long one.
 */
package com.cynenex.musiceditor;

/**
 * Callbacks of HomeWatcher.
 */
public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
