package com.application.xeropan.fragments;

import android.view.View;

/** The renew button of SettingsLoginFragment opens the store's subscription page. */
public final class OnSubscriptionDetailsClickListener implements View.OnClickListener {
    private final SettingsLoginFragment fragment;

    public OnSubscriptionDetailsClickListener(SettingsLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSubscriptionDetailsClick(view);
    }
}
