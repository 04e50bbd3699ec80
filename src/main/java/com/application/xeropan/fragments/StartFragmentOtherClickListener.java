package com.application.xeropan.fragments;

import android.view.View;

/**
 * Sends clicks to onAlreadyHaveAccountClicked instead of onStartClicked, so a second group of views gets its
 * own handler.
 */
public final class StartFragmentOtherClickListener implements View.OnClickListener {
    private final StartFragment fragment;

    public StartFragmentOtherClickListener(StartFragment startFragment) {
        this.fragment = startFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onAlreadyHaveAccountClicked(view);
    }
}
