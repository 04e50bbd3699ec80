package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.shop.logic.SalesFlowManager;

/** The small print under a PRO call to action. */
public class FinePrintHelper {

    /** Shown until the price is known. */
    public static String getFinePrintLoadingText(Context context, SalesFlowManager salesFlowManager) {
        return context.getString(salesFlowManager.bindShopScreenInTrialMode() ? R.string.fine_print_loading_trial : R.string.fine_print_loading);
    }

    /** specialOffer: the popup came with its own call to action. */
    public static String getFinePrintLoadingText(Context context, SalesFlowManager salesFlowManager, boolean specialOffer) {
        return specialOffer ? context.getString(R.string.fine_print_special_offer) : getFinePrintLoadingText(context, salesFlowManager);
    }

    public static CharSequence getFinePrintText(Context context, boolean trial, String price, int monthPeriod) {
        String period = context.getResources().getQuantityString(R.plurals.fine_print_period, monthPeriod, monthPeriod);
        return context.getString(trial ? R.string.fine_print_trial : R.string.fine_print, price, period);
    }
}
