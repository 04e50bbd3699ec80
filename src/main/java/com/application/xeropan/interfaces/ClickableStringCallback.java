/*
 * Callback with a single no-argument method for the caller to run.
 */
package com.application.xeropan.interfaces;

public interface ClickableStringCallback {
    void execute();
}
