/*
 * Reads a class code, looks up the class on the server, and then either joins it here or hands it
 * back to the caller. The lookup and the join each reset the button on failure and pass
 * ClassRoomErrorHandler a retry that runs the same step again. The app and
 * classRoomWebServerService fields are inherited from XActivity.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Join a classroom by its code. The class found is kept in ClassRoomDataHolder. Users registered
 * with a provider, or past the interest chooser, join here: RESULT_OK with the student in app.
 * Others get RESULT_FIRST_USER, and the classroom onboarding does the join.
 */
@EActivity(R.layout.activity_classroom_join_dialog)
public class ClassroomJoinDialogActivity extends XActivity {

    @ViewById
    EditText classCodeInput;
    @ViewById
    TextView joinErrorLabel;
    @ViewById
    UxMainButtonView joinButton;
    @ViewById
    View cancelButton;

    /**
     * Cancel closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @AfterViews
    void init() {
        joinButton.bind(view -> onJoinClick());
        cancelButton.setOnClickListener(view -> finish());
    }

    void onJoinClick() {
        // The input is trimmed, so a code made only of spaces counts as empty.
        String code = classCodeInput.getText().toString().trim();
        // An empty code shows the error label and sends no request.
        if (code.isEmpty()) {
            joinErrorLabel.setVisibility(View.VISIBLE);
            return;
        }
        joinErrorLabel.setVisibility(View.GONE);
        // The button stays in its loading state until success finishes the activity or a failure
        // resets it.
        joinButton.setForLoading();
        // A code matching nexus_code_regex, compared in lower case, switches the service with
        // setRestService(true) before the lookup.
        if (code.toLowerCase().matches(getString(R.string.nexus_code_regex))) {
            classRoomWebServerService.setRestService(true);
        }
        classRoomWebServerService.getClassByCode(code, new Callback<ClassRoom>() {
            @Override
            public void success(ClassRoom classRoom, Response response) {
                // The class is stored before the branch, so the onboarding path can read it after
                // this activity finishes.
                ClassRoomDataHolder.setClassroomToJoin(classRoom);
                if (app.getUser().isRegisteredWithProvider() || app.getSettings().isClassroomInterestChooserShown()) {
                    join(classRoom);
                } else {
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                joinButton.resetButton();
                // The retry reruns onJoinClick, which reads the input field again.
                ClassRoomErrorHandler.handleError(error, ClassroomJoinDialogActivity.this, () -> onJoinClick());
            }
        });
    }

    void join(final ClassRoom classRoom) {
        UserDTO user = app.getUser();
        // Pro status is sent as 1 or 0. The join time is Date.toString of the current time, and
        // the last argument is an empty list.
        Student request = new Student(app.getSettings().getInvitationToken(), user.getName(), app.getAccessToken(),
                user.getProfileImageUrl(), user.getEmail(), user.getState().getPayment().isProStatus() ? 1 : 0, user.getId(),
                user.getLevel().getPoints(), Calendar.getInstance().getTime().toString(), new ArrayList<>());
        // Joins using the code the server returned rather than the typed text.
        classRoomWebServerService.joinToClassWithInvitationToken(classRoom.getCode(), request, new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                // The student is stored in app before RESULT_OK, so the caller can read it when
                // the result arrives.
                app.setStudent(student);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                joinButton.resetButton();
                // The teacher's full name goes to the error handler, and the retry repeats the
                // join with the same class.
                ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), ClassroomJoinDialogActivity.this,
                        () -> join(classRoom));
            }
        });
    }
}
