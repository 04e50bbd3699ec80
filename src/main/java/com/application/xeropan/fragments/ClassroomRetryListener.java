/*
 * Answers a retry request by calling callClassroomJoin on the SocialLoginFragment it was built
 * with. It keeps that fragment for its whole lifetime.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClassroomRetryCallback;

/** Retry of SocialLoginFragment's classroom join. */
public final class ClassroomRetryListener implements ClassroomRetryCallback {
    private final SocialLoginFragment fragment;

    public ClassroomRetryListener(SocialLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetryRequest() {
        fragment.callClassroomJoin();
    }
}
