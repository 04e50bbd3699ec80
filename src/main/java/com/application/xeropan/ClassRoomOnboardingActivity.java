/*
 * Runs a classroom's onboarding from one of three entries chosen once in init: the name chooser
 * fragment, a join request made with the signed-in user, or the interest chooser panel directly
 * when a student is already supplied. Fragment steps replace one another in the onboarding
 * container. The join path stores the returned student in this activity and in the app before it
 * moves on. Every path ends in the interest chooser, which hides the container; its done button
 * records the step as shown, posts a reload event and closes the screen.
 */
package com.application.xeropan;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.classroom.fragment.ClassRoomNameChooserFragment_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.SocialLoginFragment_;
import com.application.xeropan.models.dto.UserDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Classroom onboarding: the name chooser (with a link to the social login) when the user still has
 * to pick a name, else the join itself if no student came along; it ends with the interest chooser
 * step, which closes the onboarding.
 */
@EActivity(R.layout.activity_classroom_onboarding)
public class ClassRoomOnboardingActivity extends XActivity {

    /**
     * Required on every path: its code and teacher name are read when joining, and its name is
     * read by the interest chooser title.
     */
    @Extra
    ClassRoom classRoom;
    @Extra
    Student student;
    /**
     * Defaults to false when the extra is absent, so the join path or the interest chooser path is
     * taken.
     */
    @Extra
    boolean isNameChooserAndLoginNeeded;

    @ViewById
    View interestChooser;
    @ViewById
    TextView interestChooserTitle;
    @ViewById
    View interestChooserDone;

    @AfterViews
    void init() {
        interestChooserDone.setOnClickListener(v -> finishOnboarding());
        // Example: with the flag false and no student, a join request is sent; with the flag false
        // and a student given, the screen skips straight to the interest chooser.
        if (isNameChooserAndLoginNeeded) {
            // The first step is not put on the back stack, so pressing back leaves the activity
            // instead of popping to an empty container.
            showStep(ClassRoomNameChooserFragment_.builder().classroom(classRoom).build(), false);
        } else if (student == null) {
            joinWithCurrentUser();
        } else {
            navigateToInterestChooser();
        }
    }

    private void showStep(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboardingContainer, fragment);
        // Only steps added here can be undone with back. The social login step uses this, so back
        // returns to the name chooser.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void joinWithCurrentUser() {
        startJoinRequest(classRoom.getCode(), app.getUser(), new Callback<Student>() {
            @Override
            public void success(Student joined, Response response) {
                // The joined student is kept both here and in the app. The stored invitation code
                // and classroom code are cleared only after the join succeeds.
                setStudent(joined);
                app.setStudent(joined);
                app.getSettings().setInvitationCode(null);
                app.getSettings().setClassRoomCode(null);
                navigateToInterestChooser();
            }

            @Override
            public void failure(RetrofitError error) {
                // The teacher's name goes into the error handling, and the retry callback runs the
                // whole join again, sending a new request each time.
                ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), ClassRoomOnboardingActivity.this,
                        () -> joinWithCurrentUser());
            }
        });
    }

    /** Joins the class of the code as the given user (pro status sent as 1 or 0). */
    public void startJoinRequest(String code, UserDTO user, Callback<Student> callback) {
        // Pro status is sent as 1 for a pro user and 0 otherwise, the join time is the current
        // Date in its toString form, and the last argument is an empty list. The user's state,
        // payment and level are all dereferenced, so none of them may be null.
        Student request = new Student(app.getSettings().getInvitationToken(), user.getName(), app.getAccessToken(),
                user.getProfileImageUrl(), user.getEmail(), user.getState().getPayment().isProStatus() ? 1 : 0, user.getId(),
                user.getLevel().getPoints(), Calendar.getInstance().getTime().toString(), new ArrayList<>());
        classRoomWebServerService.joinToClassWithInvitationToken(code, request, callback);
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public ClassRoom getClassRoom() {
        return classRoom;
    }

    public void navigateToSocialLogin() {
        showStep(SocialLoginFragment_.builder().build(), true);
    }

    public void navigateToInterestChooser() {
        // The container is only hidden, not cleared, so its current fragment stays in the fragment
        // manager.
        findViewById(R.id.onboardingContainer).setVisibility(View.GONE);
        // The classroom's name is filled into the title string's placeholder.
        interestChooserTitle.setText(getString(R.string.classroom_interest_chooser_title, classRoom.getName()));
        interestChooser.setVisibility(View.VISIBLE);
    }

    public void navigateToInterestChooserFromSocialLogin() {
        navigateToInterestChooser();
    }

    /** The last step: remembered as shown, the island reloads its classes, the onboarding closes. */
    private void finishOnboarding() {
        app.getSettings().setClassroomInterestChooserShown(true);
        ServiceBus.triggerEvent(new ReloadIslandEvent());
        finish();
    }
}
