/*
 * Adapts a jdeferred fail callback to SocialLoginFragment: it holds the student and classroom of
 * one join and, when the profile promise is rejected with a RetrofitError, hands them with the
 * error to handleClassroomJoinError.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;

import org.jdeferred.FailCallback;

import retrofit.RetrofitError;

/** A failed profile refresh after a classroom join goes to SocialLoginFragment's error dialog. */
public final class ProfileFailCallback implements FailCallback<RetrofitError> {
    private final SocialLoginFragment fragment;
    private final Student student;
    private final ClassRoom classRoom;

    public ProfileFailCallback(SocialLoginFragment fragment, Student student, ClassRoom classRoom) {
        this.fragment = fragment;
        this.student = student;
        this.classRoom = classRoom;
    }

    /**
     * Only the error comes from the promise; the student and classroom are the ones captured in
     * the constructor.
     */
    @Override
    public void onFail(RetrofitError error) {
        fragment.handleClassroomJoinError(student, classRoom, error);
    }
}
