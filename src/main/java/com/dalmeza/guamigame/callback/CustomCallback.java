/*
 * Declares a single no-argument callback method, onback, for implementers to supply.
 */
package com.dalmeza.guamigame.callback;

public interface CustomCallback {
    public abstract void onback();
}
