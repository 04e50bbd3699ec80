package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.application.xeropan.R;

/**
 * The app's main button (layout view_ux_main_button: uxButtonTitle, uxButtonProgress, uxButtonCheck). The
 * label comes from android:text or bind(label, ...). Clicks reach the bound listener only while it is
 * enabled and not loading.
 */
public class UxMainButtonView extends FrameLayout {

    public interface UxMainButtonTitleLineCounterManager {
        void onLineCount(int lineCount);
    }

    private final TextView title;
    private final View progress;
    private final View check;
    private OnClickListener listener;
    private boolean loading;

    public UxMainButtonView(Context context) {
        this(context, null);
    }

    public UxMainButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_ux_main_button, this);
        title = findViewById(R.id.uxButtonTitle);
        progress = findViewById(R.id.uxButtonProgress);
        check = findViewById(R.id.uxButtonCheck);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        setClickable(true);
        super.setOnClickListener(v -> {
            if (isEnabled() && !loading && listener != null) {
                listener.onClick(v);
            }
        });
        setStyle(R.color.uikit_button);
    }

    public void bind(OnClickListener listener) {
        this.listener = listener;
    }

    public void bind(String label, OnClickListener listener) {
        title.setText(label);
        bind(listener);
    }

    /** Back to a clickable, normal button with its label (ends loading and the checked state). */
    public void resetButton() {
        finishButtonLoading(null);
        check.setVisibility(GONE);
        enableButton();
    }

    public void enableButton() {
        setEnabled(true);
        setStyle(R.color.uikit_button);
    }

    /** Not clickable; withDisabledStyle also greys it out (setDisabledStyle). */
    public void disableButton(boolean withDisabledStyle) {
        setEnabled(false);
        if (withDisabledStyle) {
            setDisabledStyle();
        }
    }

    public void setDisabledStyle() {
        setStyle(R.color.uikit_button_disabled);
    }

    /** Done state (e.g. a linked account): a check mark, not clickable. */
    public void setButtonChecked() {
        finishButtonLoading(null);
        check.setVisibility(VISIBLE);
        setEnabled(false);
        setStyle(R.color.uikit_button_checked);
    }

    /** A spinner in place of the label; clicks are ignored until finishButtonLoading. */
    public void setForLoading() {
        loading = true;
        title.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
    }

    /** Shows the label again, replaced by newTitle when that is not null. */
    public void finishButtonLoading(String newTitle) {
        loading = false;
        progress.setVisibility(GONE);
        title.setVisibility(VISIBLE);
        if (newTitle != null) {
            title.setText(newTitle);
        }
    }

    public void setTextSize(float px) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setIncludeFontPadding(boolean include) {
        title.setIncludeFontPadding(include);
    }

    /** Answers after the next layout pass with the number of lines of the label. */
    public void getButtonTitleLineCount(final UxMainButtonTitleLineCounterManager manager) {
        title.post(() -> manager.onLineCount(title.getLineCount()));
    }

    private void setStyle(@ColorRes int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.uikit_button_radius));
        background.setColor(ContextCompat.getColor(getContext(), color));
        setBackground(background);
    }
}
