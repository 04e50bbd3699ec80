/*
 * Adapts a jdeferred done callback to SocialLoginFragment: it holds the student and classroom of
 * one join in final fields and, once the profile promise resolves, hands all three to
 * completeClassroomJoin.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.ProfileDTO;

import org.jdeferred.DoneCallback;

/** The refreshed profile after a classroom join completes the join in SocialLoginFragment. */
public final class ProfileDoneCallback implements DoneCallback<ProfileDTO> {
    private final SocialLoginFragment fragment;
    private final Student student;
    private final ClassRoom classRoom;

    /**
     * The promise supplies only the ProfileDTO, so the student and classroom are captured here for
     * onDone.
     */
    public ProfileDoneCallback(SocialLoginFragment fragment, Student student, ClassRoom classRoom) {
        this.fragment = fragment;
        this.student = student;
        this.classRoom = classRoom;
    }

    @Override
    public void onDone(ProfileDTO profile) {
        fragment.completeClassroomJoin(student, classRoom, profile);
    }
}
