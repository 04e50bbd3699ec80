package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.application.xeropan.R;

/** A settings row with a switch; its label is android:text. */
public class SettingToggleView extends LinearLayout {

    private final SwitchCompat toggle;

    public SettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_setting_toggle, this);
        toggle = findViewById(R.id.settingToggle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.settingToggleLabel)).setText(a.getText(0));
        a.recycle();
    }

    /** Sets the switch without calling the listener, which then gets the user's changes. */
    public void bindToggle(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
    }
}
