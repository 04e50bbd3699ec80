/*
 * Immutable holder of an error dialog's text, its type and the adapter whose onRetry or onCancel
 * handle the buttons. All three are set in the constructor and only read back.
 */
package com.application.xeropan.utils;

/** Text, kind and retry/cancel handler of an error dialog (shown by XActivity.handleError). */
public class DialogMessage {

    /**
     * ERROR is the only kind.
     */
    public enum DialogType { ERROR }

    private final String message;
    private final DialogType type;
    private final DialogErrorMessageAdapter adapter;

    public DialogMessage(String message, DialogType type, DialogErrorMessageAdapter adapter) {
        this.message = message;
        this.type = type;
        this.adapter = adapter;
    }

    public String getMessage() {
        return message;
    }

    public DialogType getType() {
        return type;
    }

    public DialogErrorMessageAdapter getAdapter() {
        return adapter;
    }
}
