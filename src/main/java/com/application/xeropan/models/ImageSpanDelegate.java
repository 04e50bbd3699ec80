/*
 * Wraps the text in a SpannableString and covers every non-overlapping occurrence of the key with
 * a baseline-aligned icon, resolving size and padding dimensions from the given context on each
 * apply call.
 */
package com.application.xeropan.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/** Puts an icon in place of each occurrence of a key in a text (e.g. a star in a popup message). */
public class ImageSpanDelegate {

    private final String key;
    private final int drawableRes;
    private final int sizeRes;
    private final int bottomPaddingRes;

    public ImageSpanDelegate(String key, @DrawableRes int drawableRes, @DimenRes int sizeRes, @DimenRes int bottomPaddingRes) {
        this.key = key;
        this.drawableRes = drawableRes;
        this.sizeRes = sizeRes;
        this.bottomPaddingRes = bottomPaddingRes;
    }

    public SpannableString apply(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        int padding = context.getResources().getDimensionPixelSize(bottomPaddingRes);
        // Each search resumes after the previous match, so matches never overlap: key "**" in
        // "a***b" marks only index 1. An empty key ends the loop before it starts, since
        // indexOf("") would keep returning the same index.
        for (int i = text.indexOf(key); key.length() > 0 && i >= 0; i = text.indexOf(key, i + key.length())) {
            // The inset adds padding below the icon and the bounds grow by the same amount, so the
            // icon keeps size by size pixels and sits padding pixels above the baseline.
            Drawable icon = new InsetDrawable(ContextCompat.getDrawable(context, drawableRes), 0, 0, 0, padding);
            icon.setBounds(0, 0, size, size + padding);
            spannable.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
