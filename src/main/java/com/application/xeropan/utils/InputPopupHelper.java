package com.application.xeropan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * One text-input dialog (layout popup_dialog: popupTitle, popupInput, popupMessage, popupProgress,
 * popupOk, popupCancel). Ok hands the text to the callback, which drives the states: showLoading,
 * inputSuccess / inputFailed (a message, then the close callback after RESULT_MS), resetInput (input
 * again), wrongInput. Cancel, back or outside touch close it and call cancel().
 */
public class InputPopupHelper {

    public static final int RESULT_MS = 1000;

    public interface PopupCallback {
        void ok(String text);

        void cancel();
    }

    public interface InputSuccessCallBack {
        void closeCallBack();
    }

    public interface InputFailCallBack {
        void closeCallBack();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private PopupCallback callback;
    /** Set by inputFailed: whether the next resetInput keeps the entered text. */
    private boolean keepText;
    private String lastText;

    /** Null ok / cancel texts show "OK" / "Cancel"; prefill may be null. */
    public void showWordInfoDialog(Activity activity, String title, String prefill, String okText, String cancelText,
                                   PopupCallback popupCallback) {
        closeDialogs();
        final Dialog newDialog = SimplePopupHelper.createDialog(activity, R.layout.popup_dialog);
        dialog = newDialog;
        callback = popupCallback;
        SimplePopupHelper.setText(newDialog, R.id.popupTitle, title);
        EditText input = newDialog.findViewById(R.id.popupInput);
        input.setText(prefill);
        input.setSelection(input.length());
        SimplePopupHelper.setText(newDialog, R.id.popupOk, okText != null ? okText : activity.getString(R.string.uikit_ok))
                .setOnClickListener(v -> callback.ok(input.getText().toString()));
        SimplePopupHelper.setText(newDialog, R.id.popupCancel, cancelText != null ? cancelText : activity.getString(R.string.uikit_cancel))
                .setOnClickListener(v -> newDialog.cancel());
        newDialog.setOnCancelListener(d -> {
            dialog = null;
            callback.cancel();
        });
        setState(true, null, false);
        newDialog.show();
    }

    public void showLoading() {
        setState(true, null, true);
    }

    public void inputSuccess(Activity activity, final InputSuccessCallBack closeCallBack) {
        setState(false, activity.getString(R.string.uikit_input_success), false);
        handler.postDelayed(closeCallBack::closeCallBack, RESULT_MS);
    }

    public void inputFailed(Activity activity, String message, InputFailCallBack closeCallBack) {
        inputFailed(activity, message, closeCallBack, false);
    }

    /** keepText: a following resetInput shows the entered text again instead of an empty input. */
    public void inputFailed(Activity activity, String message, final InputFailCallBack closeCallBack, boolean keepText) {
        this.keepText = keepText;
        if (dialog != null) {
            lastText = this.<EditText>view(R.id.popupInput).getText().toString();
        }
        setState(false, message, false);
        handler.postDelayed(closeCallBack::closeCallBack, RESULT_MS);
    }

    public void resetInput(Activity activity, String title, PopupCallback popupCallback) {
        resetInput(activity, title, popupCallback, null);
    }

    /** Back to the input state with a new title and callback; reopens the dialog if it was closed. */
    public void resetInput(Activity activity, String title, PopupCallback popupCallback, String okText) {
        String text = keepText ? lastText : null;
        keepText = false;
        if (dialog == null) {
            showWordInfoDialog(activity, title, text, okText, null, popupCallback);
            return;
        }
        callback = popupCallback;
        SimplePopupHelper.setText(dialog, R.id.popupTitle, title);
        if (okText != null) {
            this.<TextView>view(R.id.popupOk).setText(okText);
        }
        this.<EditText>view(R.id.popupInput).setText(text);
        setState(true, null, false);
    }

    /** The input stays, with a hint that it is not valid. */
    public void wrongInput(Activity activity) {
        setState(true, activity.getString(R.string.uikit_wrong_input), false);
    }

    public void closeDialogs() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void setState(boolean input, String message, boolean loading) {
        if (dialog == null) {
            return;
        }
        view(R.id.popupInput).setVisibility(input ? View.VISIBLE : View.GONE);
        view(R.id.popupInput).setEnabled(!loading);
        SimplePopupHelper.setText(dialog, R.id.popupMessage, message);
        view(R.id.popupProgress).setVisibility(loading ? View.VISIBLE : View.GONE);
        view(R.id.popupButtons).setVisibility(input && !loading ? View.VISIBLE : View.GONE);
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }
}
