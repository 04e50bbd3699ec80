package com.application.xeropan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.xeropan.R;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows plain dialogs (layout popup_dialog: popupTitle, popupMessage, popupOk, popupCancel) and UX dialogs
 * (layout popup_ux_dialog, see UXDialogManager) and closes all of them at once.
 */
public class SimplePopupHelper {

    private final List<Dialog> dialogs = new ArrayList<>();
    private Dialog uxDialog;

    /**
     * Either button closes the dialog, then calls its listener (may be null). A null title or cancel
     * text hides that view; a null ok text shows "OK". iconRes 0 = no icon.
     */
    public void showWordInfoDialog(Activity activity, String title, String message, String okText, String cancelText,
                                   int iconRes, final View.OnClickListener okListener,
                                   final View.OnClickListener cancelListener, boolean cancelable) {
        final Dialog dialog = createDialog(activity, R.layout.popup_dialog);
        setText(dialog, R.id.popupTitle, title);
        setText(dialog, R.id.popupMessage, message);
        if (iconRes != 0) {
            ImageView icon = dialog.findViewById(R.id.popupIcon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        setButton(dialog, R.id.popupOk, okText != null ? okText : activity.getString(R.string.uikit_ok), okListener);
        setButton(dialog, R.id.popupCancel, cancelText, cancelListener);
        dialog.setCancelable(cancelable);
        show(dialog);
    }

    /** Shows a UX dialog; cancelable = back and outside touches close it (and call its cancel callback). */
    public void showUXDialog(Context context, UXDialogManager manager, boolean cancelable) {
        Dialog dialog = createDialog(context, R.layout.popup_ux_dialog);
        manager.bind(dialog);
        dialog.setCancelable(cancelable);
        uxDialog = dialog;
        show(dialog);
    }

    public void closeDialogs() {
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
        uxDialog = null;
    }

    /** A view of the UX dialog on screen, null without one. */
    public View findViewById(int id) {
        return uxDialog != null ? uxDialog.findViewById(id) : null;
    }

    /** The UX dialog's next button. */
    public UxMainButtonView getPopUpCta() {
        return (UxMainButtonView) findViewById(R.id.uxDialogNext);
    }

    public TextView getRemainingTimeTextView() {
        return (TextView) findViewById(R.id.uxDialogRemainingTime);
    }

    public DiscountLabel getDiscountLabel() {
        return (DiscountLabel) findViewById(R.id.uxDialogDiscount);
    }

    private void show(Dialog dialog) {
        dialogs.add(dialog);
        dialog.setOnDismissListener(d -> {
            dialogs.remove(d);
            if (d == uxDialog) {
                uxDialog = null;
            }
        });
        dialog.show();
    }

    static Dialog createDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    /** Sets the text, or hides the view when it is null. */
    static TextView setText(Dialog dialog, int id, CharSequence text) {
        TextView view = dialog.findViewById(id);
        view.setText(text);
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return view;
    }

    private static void setButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        setText(dialog, id, text).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /** The discount badge of a UX dialog (hidden until bound). */
    public static class DiscountLabel extends AppCompatTextView {

        public DiscountLabel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void bind(String text) {
            setText(text);
        }
    }
}
