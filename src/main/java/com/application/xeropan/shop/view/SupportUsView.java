package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SendEmailEvent;

/** The shop's closing note: PRO supports the team; a tap writes to support. */
public class SupportUsView extends TextView {

    public SupportUsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(context.getString(R.string.shop_support_us_text, context.getString(R.string.Info_Email)));
        setOnClickListener(v -> ServiceBus.triggerEvent(new SendEmailEvent()));
    }
}
