/*
 * Holds the settings collected by the nested Builder and applies them to an inflated
 * popup_ux_dialog in bind, which SimplePopupHelper.showUXDialog calls before showing the dialog.
 * Text, colour, padding, margin and view fields are read once, while bind runs. The click and
 * cancel lambdas instead read nextCallback, cancelCallback and preventCancelOnDismiss when they
 * fire. Padding and margin fields use UNSET to keep the layout's own value, and resource fields
 * use 0 for none.
 */
package com.application.xeropan.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.ImageSpanDelegate;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a UX dialog, made by the Builder and shown by SimplePopupHelper.showUXDialog (layout
 * popup_ux_dialog). Views: uxDialogClose, uxDialogUpperImage, uxDialogTitle, uxDialogMessage, uxDialogItems,
 * uxDialogRemainingTime, uxDialogLowerContainer, uxDialogDiscount, uxDialogNext (UxMainButtonView: calls the
 * next listener with the items; the listener closes the dialog), nextButtonInfoLabelContainer /
 * nextButtonInfoLabelText, uxDialogCancel (calls the cancel callback and closes). The close button, back and
 * outside touches cancel the dialog, which also calls the cancel callback unless
 * preventCancelCallbackInvokeOnDismiss was set. Sizes are px, *Res are resource ids.
 */
public class UXDialogManager {

    /**
     * Namespace for the next-button callback type; onNext receives the manager's whole item list
     * by reference, including items that bind did not render.
     */
    public static class DialogWithCheckBoxHandler {
        public interface DialogNextCallback {
            void onNext(List<DialogItemVM> selectedItems);
        }
    }

    /**
     * Marker for padding and margin fields meaning keep the layout's value; a size of -1 px passed
     * through the Builder is therefore read as unset.
     */
    private static final int UNSET = -1;

    private final List<DialogItemVM> items = new ArrayList<>();
    private String title, message, nextButtonText, cancelButtonText, nextButtonInfoLabelText;
    private int titleTopPadding = UNSET, titleBottomPadding = UNSET, messageBottomPadding = UNSET,
            nextButtonTopMargin = UNSET, nextButtonBottomMargin = UNSET, cancelButtonTopMargin = UNSET, bottomMargin = UNSET;
    /**
     * Resource ids; 0 means not set, and bind then leaves the layout's default background, colour
     * or image.
     */
    private int customBgRes, customFontColor, nextButtonBgRes, nextButtonTextColorRes, upperImageRes;
    /**
     * preventCancelOnDismiss only stops the cancel callback when the dialog is cancelled (close
     * button, back, outside touch); the cancel button still runs it.
     */
    private boolean nextButtonInfoLabelVisible, preventCancelOnDismiss, closeButton, remainingTimeVisible;
    private ImageSpanDelegate imageSpanDelegate;
    private View lowerCustomView;
    private DialogWithCheckBoxHandler.DialogNextCallback nextCallback;
    private Runnable cancelCallback;

    /**
     * Must run after the dialog's content view is set, since every lookup goes through
     * dialog.findViewById. It sets the dialog's OnCancelListener, while SimplePopupHelper.show
     * later sets the separate OnDismissListener, so the two do not replace each other.
     */
    void bind(final Dialog dialog) {
        Context context = dialog.getContext();
        View root = dialog.findViewById(R.id.uxDialogRoot);
        if (customBgRes != 0) {
            root.setBackgroundResource(customBgRes);
        }
        // bottomMargin becomes the root's bottom padding; the top argument is UNSET, so the root
        // keeps its layout top padding.
        pad(root, UNSET, bottomMargin);
        if (upperImageRes != 0) {
            ImageView image = dialog.findViewById(R.id.uxDialogUpperImage);
            image.setImageResource(upperImageRes);
            image.setVisibility(View.VISIBLE);
        }
        // setText hides the title when it is null, color applies the custom font colour, and pad
        // sets top and bottom padding; e.g. titleTopPadding 24 with titleBottomPadding UNSET gives
        // top 24 and keeps the layout's bottom.
        pad(color(SimplePopupHelper.setText(dialog, R.id.uxDialogTitle, title)), titleTopPadding, titleBottomPadding);
        // The image-span delegate only runs on a non-null message; a null message stays null, so
        // setText hides the message view.
        CharSequence text = message != null && imageSpanDelegate != null ? imageSpanDelegate.apply(context, message) : message;
        pad(color(SimplePopupHelper.setText(dialog, R.id.uxDialogMessage, text)), UNSET, messageBottomPadding);
        LinearLayout itemList = dialog.findViewById(R.id.uxDialogItems);
        // Only UxDialogProVM items get rows; other DialogItemVM items stay in the list and still
        // reach the next callback.
        for (DialogItemVM item : items) {
            if (item instanceof UxDialogProVM) {
                addItem(itemList, (UxDialogProVM) item);
            }
        }
        // Only visibility is set here; the text of this line is filled elsewhere through
        // SimplePopupHelper.getRemainingTimeTextView.
        dialog.findViewById(R.id.uxDialogRemainingTime).setVisibility(remainingTimeVisible ? View.VISIBLE : View.GONE);
        if (lowerCustomView != null) {
            // A view can have only one parent, so the custom view is detached from any earlier
            // parent first; this lets the same manager be bound to a new dialog.
            if (lowerCustomView.getParent() != null) {
                ((ViewGroup) lowerCustomView.getParent()).removeView(lowerCustomView);
            }
            ((ViewGroup) dialog.findViewById(R.id.uxDialogLowerContainer)).addView(lowerCustomView);
        }
        UxMainButtonView next = dialog.findViewById(R.id.uxDialogNext);
        // Without next text the button is hidden, but it is still bound below with a null title.
        next.setVisibility(nextButtonText != null ? View.VISIBLE : View.GONE);
        // The listener does not dismiss, so the next callback has to close the dialog itself; with
        // no callback set, a tap does nothing.
        next.bind(nextButtonText, v -> {
            if (nextCallback != null) {
                nextCallback.onNext(items);
            }
        });
        if (nextButtonBgRes != 0) {
            next.setBackgroundResource(nextButtonBgRes);
        }
        if (nextButtonTextColorRes != 0) {
            // The text colour goes to the button's inner uxButtonTitle view, not to the
            // UxMainButtonView itself.
            next.<TextView>findViewById(R.id.uxButtonTitle).setTextColor(ContextCompat.getColor(context, nextButtonTextColorRes));
        }
        margin(next, nextButtonTopMargin, nextButtonBottomMargin);
        dialog.findViewById(R.id.nextButtonInfoLabelContainer).setVisibility(nextButtonInfoLabelVisible ? View.VISIBLE : View.GONE);
        // The info label text is set and coloured even when its container is hidden.
        color(dialog.findViewById(R.id.nextButtonInfoLabelText)).setText(nextButtonInfoLabelText);
        // A null cancel text hides the cancel button, but its listener and margin are still
        // applied.
        TextView cancel = color(SimplePopupHelper.setText(dialog, R.id.uxDialogCancel, cancelButtonText));
        margin(cancel, cancelButtonTopMargin, UNSET);
        // Runs the cancel callback before dismissing; dismiss is not cancel, so the
        // OnCancelListener below does not run and the callback fires once.
        cancel.setOnClickListener(v -> {
            if (cancelCallback != null) {
                cancelCallback.run();
            }
            dialog.dismiss();
        });
        View close = dialog.findViewById(R.id.uxDialogClose);
        close.setVisibility(closeButton ? View.VISIBLE : View.GONE);
        // Uses cancel() rather than dismiss() so the close button goes through the
        // OnCancelListener, just like back and outside touches.
        close.setOnClickListener(v -> dialog.cancel());
        // Android calls this only on cancel, not on a plain dismiss, so next-button dismissals and
        // SimplePopupHelper.closeDialogs never reach the cancel callback.
        dialog.setOnCancelListener(d -> {
            if (!preventCancelOnDismiss && cancelCallback != null) {
                cancelCallback.run();
            }
        });
    }

    /**
     * Appends an optional image, a bold title and a message to the list, in that order; an image
     * res of 0 adds no image view.
     */
    private void addItem(LinearLayout list, UxDialogProVM item) {
        Context context = list.getContext();
        if (item.getImageRes() != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(item.getImageRes());
            list.addView(image);
        }
        TextView title = color(new TextView(context));
        title.setText(item.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        list.addView(title);
        TextView message = color(new TextView(context));
        message.setText(item.getMessage());
        list.addView(message);
    }

    /**
     * Returns its argument so it can wrap setText in a chain; a customFontColor of 0 leaves the
     * view's own colour.
     */
    private TextView color(TextView view) {
        if (customFontColor != 0) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), customFontColor));
        }
        return view;
    }

    /**
     * Changes only top and bottom padding and keeps left and right; e.g. pad(v, UNSET, 16) on a
     * view padded 8 top and 8 bottom gives top 8, bottom 16.
     */
    private static void pad(View view, int top, int bottom) {
        view.setPadding(view.getPaddingLeft(), top != UNSET ? top : view.getPaddingTop(), view.getPaddingRight(),
                bottom != UNSET ? bottom : view.getPaddingBottom());
    }

    /**
     * Converts UNSET to null, which UiUtils.setMargin reads as keep the current margin; the view's
     * layout params must be MarginLayoutParams.
     */
    private static void margin(View view, int top, int bottom) {
        UiUtils.setMargin(view, null, top != UNSET ? top : null, null, bottom != UNSET ? bottom : null);
    }

    /**
     * Setters return the builder for chaining and write into its single manager, so build returns
     * the same object every time and setter calls after build still change it.
     */
    public static class Builder {
        private final UXDialogManager manager = new UXDialogManager();

        public Builder addDialogItem(DialogItemVM item) { manager.items.add(item); return this; }
        public Builder setTitle(String title) { manager.title = title; return this; }
        public Builder setMessage(String message) { manager.message = message; return this; }
        public Builder setNextButtonText(String text) { manager.nextButtonText = text; return this; }
        public Builder setCancelButtonText(String text) { manager.cancelButtonText = text; return this; }
        public Builder setNextButtonInfoLabelText(String text) { manager.nextButtonInfoLabelText = text; return this; }
        public Builder setNextButtonInfoLabelContainerVisibility(boolean visible) { manager.nextButtonInfoLabelVisible = visible; return this; }
        public Builder setTitleTopPadding(int px) { manager.titleTopPadding = px; return this; }
        public Builder setTitleBottomPadding(int px) { manager.titleBottomPadding = px; return this; }
        public Builder setMessageBottomPadding(int px) { manager.messageBottomPadding = px; return this; }
        public Builder setNextButtonTopMargin(int px) { manager.nextButtonTopMargin = px; return this; }
        public Builder setNextButtonBottomMargin(int px) { manager.nextButtonBottomMargin = px; return this; }
        public Builder setCancelButtonTopMargin(int px) { manager.cancelButtonTopMargin = px; return this; }
        public Builder setBottomMargin(int px) { manager.bottomMargin = px; return this; }
        public Builder setCustomBgRes(int drawableRes) { manager.customBgRes = drawableRes; return this; }
        public Builder setCustomFontColor(int colorRes) { manager.customFontColor = colorRes; return this; }
        public Builder setNextButtonBgRes(int drawableRes) { manager.nextButtonBgRes = drawableRes; return this; }
        public Builder setNextButtonTextColorRes(int colorRes) { manager.nextButtonTextColorRes = colorRes; return this; }
        public Builder setUpperImageRes(int drawableRes) { manager.upperImageRes = drawableRes; return this; }
        public Builder setImageSpanDelegate(ImageSpanDelegate delegate) { manager.imageSpanDelegate = delegate; return this; }
        public Builder setLowerCustomView(View view) { manager.lowerCustomView = view; return this; }
        public Builder setNextButtonListener(DialogWithCheckBoxHandler.DialogNextCallback callback) { manager.nextCallback = callback; return this; }
        public Builder setCancelCallback(Runnable callback) { manager.cancelCallback = callback; return this; }
        public Builder preventCancelCallbackInvokeOnDismiss() { manager.preventCancelOnDismiss = true; return this; }
        public Builder showCloseButton() { manager.closeButton = true; return this; }
        /** Shows the remaining-time line (SimplePopupHelper.getRemainingTimeTextView). */
        public Builder showRemainingTime() { manager.remainingTimeVisible = true; return this; }

        public UXDialogManager build() {
            return manager;
        }
    }
}
