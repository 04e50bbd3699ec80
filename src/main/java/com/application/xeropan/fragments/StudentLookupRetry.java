/*
 * Keeps a fragment and a user so that a classroom retry calls getStudent again with that same
 * user; on a SocialLoginFragment_ that call runs in the background.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.UserDTO;

/** Retry of SocialLoginFragment's student lookup for the same user. */
public final class StudentLookupRetry implements ClassroomRetryCallback {
    private final SocialLoginFragment fragment;
    private final UserDTO user;

    public StudentLookupRetry(SocialLoginFragment fragment, UserDTO user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onRetryRequest() {
        fragment.getStudent(user);
    }
}
