/*
 * Screen, layout, settings and price helpers for views and dialogs; every method is static and
 * reads only its arguments and the system services behind them. setMargin backs UXDialogManager's
 * margins, the price formatters turn Play billing SkuDetails into display text, and the two span
 * helpers locate a phrase and turn it into a coloured clickable link.
 */
package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.dto.ProductInfoDTO;

import java.text.NumberFormat;
import java.util.Currency;

public class UiUtils {

    /**
     * Only an Activity has a window to measure, so any other Context counts as having no notch.
     */
    public static boolean hasNotch(Context context) {
        return context instanceof Activity && getNotchHeight((Activity) context) > 0;
    }

    /** Height of the display cutout at the top, 0 without one (or before it is laid out). */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // getRootWindowInsets returns null while the decor view is not attached, hence the null
        // check.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Sets the given margins (px); a null one keeps its current value. */
    public static void setMargin(View view, Integer left, Integer top, Integer right, Integer bottom) {
        // The cast requires the view's layout params to be MarginLayoutParams; setLayoutParams
        // afterwards requests a new layout so the change takes effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left != null ? left : params.leftMargin, top != null ? top : params.topMargin,
                right != null ? right : params.rightMargin, bottom != null ? bottom : params.bottomMargin);
        view.setLayoutParams(params);
    }

    /** False when the user switched animations off (animator duration scale 0). */
    public static boolean isAnimationEnabled(Context context) {
        // A missing setting reads as 1, so animations count as enabled by default; any non-zero
        // scale, such as 0.5, also counts as enabled.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static String formatPriceFromPlayStore(SkuDetails skuDetails, ProductInfoDTO productInfo) {
        return formatPriceFromPlayStore(skuDetails, productInfo, false);
    }

    /** The store's price as it is (whole), or divided by the product's months (monthly). */
    public static String formatPriceFromPlayStore(SkuDetails skuDetails, ProductInfoDTO productInfo, boolean whole) {
        if (whole) {
            return skuDetails.getPrice();
        }
        // Uses the default locale's currency format, with the SKU's currency in place of the
        // locale's.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
        // Micros are millionths of the currency unit; e.g. 59,990,000 micros over a 12-month
        // period gives 59.99 / 12 ≈ 5.00 a month. A month period of 0 or less is treated as 1, so
        // there is no division by zero.
        return format.format(skuDetails.getPriceAmountMicros() / 1e6 / Math.max(1, productInfo.getMonthPeriod()));
    }

    /** Index of target in text, null if it is not there. */
    public static Integer findTargetTextStartIndexForSpannable(String target, String text) {
        // Finds only the first occurrence; null instead of -1 means callers must check before
        // building a span.
        int index = text.indexOf(target);
        return index >= 0 ? index : null;
    }

    /** Makes start..end of the text a link in the given colour that runs the callback. */
    public static SpannableString adjustClickableText(SpannableString text, int start, int end, Context context,
                                                      @ColorRes int colorRes, final boolean underline,
                                                      final ClickableStringCallback callback) {
        final int color = ContextCompat.getColor(context, colorRes);
        // The colour is resolved once, outside the span, and updateDrawState replaces the default
        // link colour and underline with it; the TextView needs a LinkMovementMethod for onClick
        // to fire.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.execute();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
