package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Shown instead of the notification list when there are no notifications; its text comes from the layout. */
public class NotificationEmptyView extends AppCompatTextView {

    public NotificationEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
