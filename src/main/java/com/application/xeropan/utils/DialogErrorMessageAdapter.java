package com.application.xeropan.utils;

/** Buttons of an error dialog; both do nothing unless overridden. */
public class DialogErrorMessageAdapter {

    public void onRetry() {
    }

    public void onCancel() {
    }
}
