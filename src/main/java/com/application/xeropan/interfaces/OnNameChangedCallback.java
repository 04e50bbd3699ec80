/*
 * Callback that receives the new name string once it has changed.
 */
package com.application.xeropan.interfaces;

public interface OnNameChangedCallback {
    void onNameChanged(String name);
}
