package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Forwards the second clickable string to StartFragment.onPrivacyLinkClicked, keeping it
 * separate from StartFragmentExecuteCallback.
 */
public final class StartFragmentWaitCallback implements ClickableStringCallback {
    private final StartFragment fragment;

    public StartFragmentWaitCallback(StartFragment startFragment) {
        this.fragment = startFragment;
    }

    @Override
    public final void execute() {
        this.fragment.onPrivacyLinkClicked();
    }
}
