/*
 * Renders a shop section heading in one of two text views and colours chosen words gold. bind
 * joins the partials into the full title. The simple-title methods fill the one-line title, with
 * or without the crown. setSimpleTitleVisibility decides which of the two text views shows. The
 * view fields are filled only after inflation (see ShopSectionTitleView_), so the bind methods
 * must run after that.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.utils.AnimationHelper;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A shop section title with gold highlighted words: the full title (from partials) or a simple
 * one-line title, optionally under a crown.
 */
@EViewGroup(R.layout.view_shop_section_title)
public class ShopSectionTitleView extends LinearLayout {

    /**
     * Length of the fade, in milliseconds, when the simple title changes.
     */
    private static final int CHANGE_FADE_IN = 200;

    @ViewById
    protected ImageView crownImage;
    @ViewById
    protected TextView title;
    @ViewById
    protected TextView simpleTitle;

    public ShopSectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Partials are joined with single spaces before highlighting, so {"Go", "PRO"} becomes "Go
     * PRO".
     */
    public void bind(String[] partials, String[] highlightedWords) { title.setText(highlight(TextUtils.join(" ", partials), highlightedWords)); }

    public void bindSimpleTitleWithCrownImage(String text, String[] highlightedWords) {
        simpleTitle.setText(highlight(text, highlightedWords));
        crownImage.setVisibility(VISIBLE);
    }

    public void bindSimpleTitleWithoutCrownImage(boolean trial) {
        simpleTitle.setText(getContext().getString(trial ? R.string.more_about_pro_trial_title : R.string.more_about_pro_title));
        crownImage.setVisibility(GONE);
    }

    /**
     * Rebinds the title, then fades it from transparent to opaque; the fade also makes it VISIBLE.
     */
    public void changeSimpleTitle(boolean trial) {
        bindSimpleTitleWithoutCrownImage(trial);
        AnimationHelper.alphaFadeInAnimation(simpleTitle, CHANGE_FADE_IN);
    }

    /**
     * Exactly one title shows: true shows the simple title and hides the full one, false does the
     * reverse.
     */
    public void setSimpleTitleVisibility(boolean visible) {
        simpleTitle.setVisibility(visible ? VISIBLE : GONE);
        title.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * Only the first, case-sensitive occurrence of each word is coloured, and words that are not
     * found are skipped. Example: in "Go PRO now", "PRO" has indexOf 3, so the span covers 3 to 6.
     * words must not be null.
     */
    private Spannable highlight(String text, String[] words) {
        SpannableString span = new SpannableString(text);
        for (String word : words) {
            int start = text.indexOf(word);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.goldColor)),
                        start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
