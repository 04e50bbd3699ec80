/*
 * A callback with one method that takes no arguments and reports that an operation succeeded.
 */
package com.application.xeropan.presentation;

public interface SimpleSuccessCallback {
    void success();
}
