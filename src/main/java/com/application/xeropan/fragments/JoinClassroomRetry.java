/*
 * Holds the student and classroom of a join so the error dialog's retry can call getProfile on
 * SocialLoginFragment again with the same pair.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.utils.DialogErrorMessageAdapter;

/** Retry of the profile load that follows a classroom join, while the host is not finishing. */
public final class JoinClassroomRetry extends DialogErrorMessageAdapter {
    private final SocialLoginFragment fragment;
    private final Student student;
    private final ClassRoom classRoom;

    public JoinClassroomRetry(SocialLoginFragment fragment, Student student, ClassRoom classRoom) {
        this.fragment = fragment;
        this.student = student;
        this.classRoom = classRoom;
    }

    @Override
    public void onRetry() {
        // The retry is skipped when the fragment is detached or its activity is finishing.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getProfile(student, classRoom);
        }
    }
}
