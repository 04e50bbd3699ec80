package com.application.xeropan.fragments;

import android.view.View;

/**
 * Sends clicks on every view it is attached to into StartFragment.onStartClicked, along with that
 * view.
 */
public final class StartFragmentClickListener implements View.OnClickListener {
    private final StartFragment fragment;

    public StartFragmentClickListener(StartFragment startFragment) {
        this.fragment = startFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onStartClicked(view);
    }
}
