package com.application.xeropan.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.shop.model.BillingVM;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Lower part of the "jump without test" popup: a PRO offer whose title and price come in later.
 * Its button opens the shop with the best deal.
 */
@EViewGroup(R.layout.view_level_jump_no_test_popup)
public class LevelJumpNoTestPopUpView extends LinearLayout {

    @ViewById
    TextView ctaTitle;
    @ViewById
    TextView ctaPrice;

    public LevelJumpNoTestPopUpView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setCtaTitle(BillingVM billingVM, String title) {
        if (ctaTitle != null) {
            ctaTitle.setText(title);
            ctaPrice.setText(billingVM != null && billingVM.getFormattedMonthlyPrice() != null ? billingVM.getFormattedMonthlyPrice() : "");
        }
    }

    @Click(R.id.ctaButton)
    void onCtaClick() {
        ServiceBus.triggerEvent(new ShowShopEvent());
    }
}
