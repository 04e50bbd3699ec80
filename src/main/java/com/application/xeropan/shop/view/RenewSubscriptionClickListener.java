package com.application.xeropan.shop.view;

import android.view.View;

/** The renew button of the already-PRO panel: opens the store's subscription page. */
public class RenewSubscriptionClickListener implements View.OnClickListener {

    private final AlreadyProUserView view;

    public RenewSubscriptionClickListener(AlreadyProUserView view) { this.view = view; }

    @Override
    public void onClick(View v) { view.onManageClick(v); }
}
