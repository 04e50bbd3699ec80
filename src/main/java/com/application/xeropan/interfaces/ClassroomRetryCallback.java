/*
 * Callback with a single method, invoked when a retry is requested.
 */
package com.application.xeropan.interfaces;

public interface ClassroomRetryCallback {
    void onRetryRequest();
}
