package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.R;

/** The PRO offer popup: next = the CTA (shop with the best deal), cancel = more about PRO. */
public class ProPopUpFactory {

    /** TIMER_PRO: the free lesson time ran out; PRO_FUNCTION: a PRO-only function was asked for. */
    public enum Type { TIMER_PRO, PRO_FUNCTION }

    /**
     * cta: the button text while the priced title (ctaTitle) is unknown; finePrintLoading: the fine
     * print until then (UxShopFragment fills both in later).
     */
    public static UXDialogManager createDialogVM(Type type, Context context, String cta, String finePrintLoading,
                                                 String ctaTitle,
                                                 UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback onNext,
                                                 Runnable onMore) {
        boolean timer = type == Type.TIMER_PRO;
        UXDialogManager.Builder builder = new UXDialogManager.Builder()
                .setTitle(context.getString(timer ? R.string.uikit_pro_popup_timer_title : R.string.uikit_pro_popup_title))
                .setMessage(context.getString(timer ? R.string.uikit_pro_popup_timer_message : R.string.uikit_pro_popup_message))
                .setNextButtonText(ctaTitle != null ? ctaTitle : cta)
                .setNextButtonListener(onNext)
                .setNextButtonInfoLabelText(finePrintLoading)
                .setNextButtonInfoLabelContainerVisibility(true)
                .setCancelButtonText(context.getString(R.string.uikit_pro_popup_more))
                .setCancelCallback(onMore)
                .preventCancelCallbackInvokeOnDismiss()
                .showCloseButton();
        if (timer) {
            builder.showRemainingTime();
        }
        return builder.build();
    }
}
