package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Forwards a clickable-string tap to StartFragment.onTermsLinkClicked and keeps a strong
 * reference to the fragment.
 */
public final class StartFragmentExecuteCallback implements ClickableStringCallback {
    private final StartFragment fragment;

    public StartFragmentExecuteCallback(StartFragment startFragment) {
        this.fragment = startFragment;
    }

    @Override
    public final void execute() {
        this.fragment.onTermsLinkClicked();
    }
}
