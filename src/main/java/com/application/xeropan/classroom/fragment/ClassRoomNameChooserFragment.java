/*
 * Lets a user joining a classroom enter a display name, then carries the join through to the next
 * onboarding screen. Edits to nameInput toggle the continue button, whose click saves the name
 * through webServerService and then asks ClassRoomOnboardingActivity to join the classroom by its
 * code. A successful join stores the student on the activity, getProfile reloads the profile,
 * refreshLocalUser refreshes the user through salesFlowManager, and completeNameSetup clears the
 * stored codes and moves to the interest chooser. A failing step shows an error dialog whose retry
 * repeats that step, or getProfile when the refresh fails.
 */
package com.application.xeropan.classroom.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.KeyboardManager;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * classroom comes from the fragment arguments; its code and teacher are read later during the join
 * request.
 */
@EFragment(R.layout.fragment_classroom_name_chooser)
public class ClassRoomNameChooserFragment extends XFragment {

    @Bean
    public ClassRoomWebServerService classRoomWebServerService;

    @Bean
    SalesFlowManager salesFlowManager;

    @ViewById
    OutlinedInput nameInput;

    @ViewById
    TextView loginButton;

    @ViewById
    UxMainButtonView continueButton;

    @FragmentArg
    ClassRoom classroom;

    /**
     * Runs once the views are bound: it underlines the login text, starts the continue button
     * disabled so an empty name cannot be sent, and hooks the name watcher.
     */
    @AfterViews
    public void init() {

        //Login button
        loginButton.setPaintFlags(loginButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(getActionForLoginButton());


        //Continue button
        continueButton.bind(getXActivity().getResources().getString(R.string.classroom_username_chooser_fragment_continue_button_label), getActionForContinueButton());
        disableContinueButton();

        //NameInput
        nameInput.bind(getXActivity().getResources().getString(R.string.classroom_username_input_hint));
        nameInput.getEditTextReference().addTextChangedListener(getWatcherForName());
    }

    private View.OnClickListener getActionForContinueButton() {
        return this::onContinueClicked;
    }

    private View.OnClickListener getActionForLoginButton() {
        return this::onLoginClicked;
    }


    private void disableContinueButton() {
        continueButton.disableButton(false);
        continueButton.setDisabledStyle();
    }

    private void enableContinueButton() {
        continueButton.enableButton();
    }

    private TextWatcher getWatcherForName() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so clearing the field disables the button again; for
                // example "  " trims to empty and is rejected, while " x " trims to "x" and is
                // accepted.
                if (isNameValid(s.toString())) {
                    enableContinueButton();
                } else {
                    disableContinueButton();
                }
            }
        };
    }

    private boolean isNameValid(String username) {
        return !username.trim().isEmpty();
    }

    public void onContinueClicked(View view) {
        doOnContinueButton();
    }

    private void doOnContinueButton() {
        // The keyboard is hidden and the button shows loading before the request; only the failure
        // path below resets the button.
        KeyboardManager.hideKeyboard(getXActivity(), nameInput.getEditTextReference());
        continueButton.setForLoading();
        // StringUtils turns the typed text into the request body. On success the flow goes on only
        // if the host is still ClassRoomOnboardingActivity and the returned profile has a user.
        getXActivity().webServerService.updateUserName(StringUtils.getNameRequestFromString(nameInput.getEditTextReference().getText().toString()), new Callback<ProfileDTO>() {
            @Override
            public void success(final ProfileDTO profileDTO, Response response) {
                if (getXActivity() instanceof ClassRoomOnboardingActivity) {
                    if (profileDTO.getUser() != null) {
                        startJoinRequest(classroom, profileDTO.getUser());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A missing error or cause gives an empty message; retry reruns the whole step,
                // including hiding the keyboard and the loading state.
                String errorCause = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorCause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        doOnContinueButton();
                    }
                }));
                // The loading state is cleared after the dialog is shown, so the button can be
                // pressed again.
                continueButton.finishButtonLoading(null);
            }
        });
    }

    @Background
    void startJoinRequest(final ClassRoom classRoom, final UserDTO user) {
        // The join goes through the activity, so it is skipped when the host is another activity
        // or its classRoomWebServerService is unset.
        if (getXActivity() instanceof ClassRoomOnboardingActivity && getXActivity().classRoomWebServerService != null) {

            ((ClassRoomOnboardingActivity) getXActivity()).startJoinRequest(classRoom.getCode(), user, new Callback<Student>() {
                @Override
                public void success(final Student student, Response response) {

                    if (getXActivity() instanceof ClassRoomOnboardingActivity) {
                        ((ClassRoomOnboardingActivity) getXActivity()).setStudent(student);
                        getProfile(student);
                    }
                }

                // Lets the retry lambda call back into the fragment, so the retried join again
                // goes through the @Background startJoinRequest.
                public void retryJoinRequest(ClassRoom classRoom, UserDTO user){
                    ClassRoomNameChooserFragment.this.startJoinRequest(classRoom,user);
                }

                @Override
                public void failure(RetrofitError error) {

                    continueButton.finishButtonLoading(null);

                    // The teacher's full name is passed to the error handler, so classroom must
                    // have a teacher at this point.
                    ClassRoomErrorHandler.handleError(error,
                            classRoom.getTeacher().getFullName(),
                            getXActivity(),
                            () -> retryJoinRequest(classRoom, user));
                }
            });
        }
    }

    @Background
    public void getProfile(Student student) {
        // The profile is fetched with the simple-user scopes; only a non-null, valid profile leads
        // on to refreshLocalUser, and any other successful result ends the flow here.
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if(profileDTO != null && profileDTO.isValid()) {
                    refreshLocalUser(student);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String errorCause = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorCause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // Retry is dropped if the activity is already finishing.
                        if(!getXActivity().isFinishing()){
                            getProfile(student);
                        }
                    }
                }));
            }
        });
    }

    final void refreshLocalUser(final Student student){
        // refreshUser returns a promise; its done result goes to completeNameSetup and its failure
        // to handleJoinError, both with the same student.
        DeferredManager manager = new DefaultDeferredManager();
        Promise<ProfileDTO, RetrofitError, Object> call = salesFlowManager.refreshUser();
        manager.when(call);
        call.done(result -> completeNameSetup(student, result));
        call.fail(error -> handleJoinError(student, error));
    }

    public void onLoginClicked(View view) {
        if(getXActivity() instanceof ClassRoomOnboardingActivity){
            KeyboardManager.hideKeyboard(getXActivity(), nameInput.getEditTextReference());
            ((ClassRoomOnboardingActivity) getXActivity()).navigateToSocialLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode is set before the view is created, so the window shrinks above the keyboard
        // and the input and buttons stay reachable.
        getXActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void completeNameSetup(Student student, ProfileDTO profileDTO) {
        // The stored invitation and classroom codes are cleared once the student has joined, and
        // the classroom is handed to ClassRoomDataHolder before navigating.
        app.getSettings().setInvitationCode(null);
        app.getSettings().setClassRoomCode(null);
        app.setStudent(student);
        ClassRoomDataHolder.setClassroomToJoin(classroom);
        ((ClassRoomOnboardingActivity) getXActivity()).navigateToInterestChooser();
    }

    public void handleJoinError(final Student student, RetrofitError error) {
        // A failed user refresh retries from getProfile rather than from refreshLocalUser, so the
        // profile is loaded again first.
        String errorCause = error != null && error.getCause() != null ? error.getCause().toString() : "";
        getXActivity().handleError(new DialogMessage(errorCause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if(!getXActivity().isFinishing()){
                    getProfile(student);
                }
            }
        }));
    }
}
