package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.utils.AnimationHelper;

/**
 * A tappable settings row: label (android:text), optional sub-label, a value on the right, a badge
 * and a done mark for completed links.
 */
public class SettingLinkView extends LinearLayout {

    private final TextView subLabel;
    private final TextView textLabel;
    private final View badge;
    private final View doneIcon;

    public SettingLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_setting_link, this);
        subLabel = findViewById(R.id.settingLinkSubLabel);
        textLabel = findViewById(R.id.settingLinkTextLabel);
        badge = findViewById(R.id.settingLinkBadge);
        doneIcon = findViewById(R.id.settingLinkDone);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.settingLinkLabel)).setText(a.getText(0));
        a.recycle();
    }

    public void bindLink(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** completed shows the done mark. */
    public void bindLink(boolean completed, View.OnClickListener listener) {
        doneIcon.setVisibility(completed ? VISIBLE : GONE);
        setOnClickListener(listener);
    }

    public void setSubLabel(String text) {
        subLabel.setText(text);
        subLabel.setVisibility(VISIBLE);
    }

    public TextView getTextLabel() {
        return textLabel;
    }

    /** The value on the right; isEmpty greys it out. */
    public void showTextLabel(String text, boolean isEmpty) {
        textLabel.setText(text);
        textLabel.setTextColor(ContextCompat.getColor(getContext(), isEmpty ? R.color.setting_value_empty : R.color.setting_value));
        textLabel.setVisibility(VISIBLE);
    }

    public void bindBagde(boolean show) {
        badge.setVisibility(show ? VISIBLE : GONE);
    }

    /** The share is done: the done mark fades in. */
    public void completeFacebookShare() {
        AnimationHelper.alphaFadeInAnimation(doneIcon, 300);
    }
}
