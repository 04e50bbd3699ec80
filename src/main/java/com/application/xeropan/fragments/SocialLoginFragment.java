/*
 * Classroom social-login screen: the user picks Facebook or Google, the inherited login flow ends
 * in notifyLoggedIn, and the fragment stores the session. For classroom or nexus members it first
 * fetches the Student record and then navigates to interest choice. For other users it goes to
 * callClassroomJoin, which sends a join request for the classroom held by
 * ClassRoomOnboardingActivity, then loads the profile and refreshes the user through
 * salesFlowManager, whose promise callbacks take the result. Failures open error dialogs whose
 * retry objects re-run the failed step. Both login buttons are disabled while a login is running
 * and re-enabled on failure or cancel.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.CustomTypefaceSpan;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.UxMainButtonView;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_social_login)
public class SocialLoginFragment extends BaseLoginFragment {


    @ViewById
    PercentRelativeLayout startButtonContainer;

    @ViewById
    TextSwitcher textSwitcher;

    @ViewById
    UxMainButtonView uxFacebookLoginButton;

    @ViewById
    UxMainButtonView uxGoogleLoginButton;

    /**
     * Supplies the refreshUser promise used by refreshLocalUser.
     */
    @Bean
    SalesFlowManager salesFlowManager;

    protected WeakHandler weakHandler;

    /**
     * Records which provider button was last pressed, set in the click handlers in init.
     */
    private StartFragment.LoginState loginState;

    public SocialLoginFragment() {

    }

    /**
     * Runs on the main thread. With a ClassRoomOnboardingActivity host and hideLoading false, the
     * loader is hidden and the user goes straight to interest choice. In every other case the
     * classroom join is started instead. For example, getStudent passes false and navigates, while
     * notifyLoggedIn for a non-member passes true and joins.
     */
    @UiThread
    void doAfterSuccessfulLoginWithProvider(boolean hideLoading) {
        if (getXActivity() instanceof ClassRoomOnboardingActivity && !hideLoading) {
            getXActivity().hideXLoading();
            ((ClassRoomOnboardingActivity) getXActivity()).navigateToInterestChooserFromSocialLogin();
        } else {
            callClassroomJoin();
        }
    }

    /**
     * The loader is shown before the login starts, and notifyLoggedIn or the error paths hide it
     * again.
     */
    void facebookLoginClicked() {
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        showKeyHash();
        logInWithFacebook();
    }

    /**
     * Background step of the join flow. Only a non-null, valid profile moves on to
     * refreshLocalUser, so any other successful response stops the flow silently.
     */
    @Background
    public void getProfile(final Student student, final ClassRoom classRoom) {
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDto, Response response) {
                if (profileDto != null && profileDto.isValid()) {
                    refreshLocalUser(student, classRoom);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Uses the cause's text, or an empty message when the error or its cause is null.
                String errMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter(){
                    @Override
                    public void onRetry() {
                        // The retry is skipped if the activity is finishing. Otherwise the whole
                        // profile request runs again in the background.
                        if (!getXActivity().isFinishing()) {
                            getProfile(student, classRoom);
                        }
                    }
                }));
            }
        });
    }
    @Background
    void getStudent(final UserDTO userDTO) {
        // Reads the access token from app, which notifyLoggedIn stores before calling this method,
        // so that order must be kept.
        getXActivity().classRoomWebServerService.getStudentById(userDTO.getId(), app.getAccessToken(), new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                // Stores the student before navigating, so the next screen can read it from app.
                app.setStudent(student);
                doAfterSuccessfulLoginWithProvider(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // ClassRoomErrorHandler receives a StudentLookupRetry bound to this fragment and
                // user, so a retry looks up the same user again.
                ClassRoomErrorHandler.handleError(error, getXActivity(), new StudentLookupRetry(SocialLoginFragment.this, userDTO));
            }

            public void retryStudentLookup(UserDTO userDTO) {
                getStudent(userDTO);
            }
        });
    }

    /**
     * The done and fail callbacks are attached after the promise is obtained. jdeferred runs them
     * immediately if the promise has already settled, so the order cannot lose a result.
     */
    final void refreshLocalUser(Student student, ClassRoom classRoom) {
        DeferredManager deferredManager = new DefaultDeferredManager();
        Promise promise = salesFlowManager.refreshUser();
        deferredManager.when(promise);
        promise.done(new ProfileDoneCallback(this, student, classRoom));
        promise.fail(new ProfileFailCallback(this, student, classRoom));
    }

    public void completeClassroomJoin(Student student, ClassRoom classRoom, ProfileDTO profileDTO) {
        // Clears the stored invitation and classroom codes once the join has succeeded, then
        // publishes the student and classroom before navigating.
        app.getSettings().setInvitationCode(null);
        app.getSettings().setClassRoomCode(null);
        app.setStudent(student);
        ClassRoomDataHolder.setClassroomToJoin(classRoom);
        // The cast on the next line assumes the host is ClassRoomOnboardingActivity and throws
        // ClassCastException otherwise.
        hideLoading();
        ((ClassRoomOnboardingActivity) getXActivity()).navigateToInterestChooserFromSocialLogin();
    }

    public void handleClassroomJoinError(Student student, ClassRoom classRoom, RetrofitError e) {
        String errMessage = e != null && e.getCause() != null ? e.getCause().toString() : "";
        // JoinClassroomRetry carries the same student and classroom, so retrying resumes from this
        // step.
        getXActivity().handleError(new DialogMessage(errMessage, DialogMessage.DialogType.ERROR, new JoinClassroomRetry(this, student, classRoom)));
    }

    @Background
    void callClassroomJoin() {
        // Does nothing, and starts no callback, unless the host is ClassRoomOnboardingActivity
        // with a classroom set and app has a logged-in user.
        if (getXActivity() instanceof ClassRoomOnboardingActivity) {
            if (((ClassRoomOnboardingActivity) getXActivity()).getClassRoom() != null && app.getUser() != null) {
                final ClassRoom classRoom = ((ClassRoomOnboardingActivity) getXActivity()).getClassRoom();
                ((ClassRoomOnboardingActivity) getXActivity()).startJoinRequest(classRoom.getCode(), app.getUser(), new Callback<Student>() {
                    public void retryClassroomJoin() {
                        callClassroomJoin();
                    }

                    @Override
                    public void success(Student student, Response response) {
                        // The host is checked again in the callback because the activity may have
                        // changed while the request was in flight.
                        if (getXActivity() instanceof ClassRoomOnboardingActivity) {
                            ((ClassRoomOnboardingActivity) getXActivity()).setStudent(student);
                            getProfile(student, classRoom);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // This error path passes the teacher's full name to the error handler
                        // along with a ClassroomRetryListener for this fragment.
                        ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), getXActivity(), new ClassroomRetryListener(SocialLoginFragment.this));
                    }

                });
            }

        }
    }

    @UiThread
    void hideLoading(){
        getXActivity().hideXLoading();
    }

    void googleLoginClicked() {
        Log.d("GOOGLE LOGIN", "clicked");
        // Shows the loader, then begins the Google connection through the inherited startConnect.
        getXActivity().showXLoading();
        startConnect();
    }

    @Override
    public void handleLinkCredentialError(String errorMessage){
        // Acts only while the fragment is attached. It re-enables both buttons and hides the
        // loader so the user can try again.
        if(isAdded() && getXActivity() != null) {
            setSocialLoginButtonsEnabled(true);
            getXActivity().hideXLoading();
        }
    }

    /**
     * Runs once views are bound. It sets up the text switcher, binds both login buttons and hides
     * the start button container.
     */
    @AfterViews
    public void init() {
        weakHandler = new WeakHandler();

        // Inherited flag, set to false on each setup.
        restartAfterChangeAccount = false;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A TextSwitcher needs two child views, so the factory is called for each. Every child
        // fills the switcher, is centered and allows multiple lines.
        ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = (AppCompatTextView) inflater.inflate(R.layout.view_login_text_switcher, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                textView.setSingleLine(false);
                textView.setLayoutParams(params);
                // Adds 3sp of extra line spacing with a multiplier of 1. For example, at a scaled
                // density of 2.0 the 3sp becomes 6 pixels.
                textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, getResources().getDisplayMetrics()), 1);
                return textView;
            }
        };
        textSwitcher.setFactory(viewFactory);

        setTitleInTextSwitcher(textSwitcher, getXActivity().getResources().getString(R.string.classroom_social_login_title), getXActivity().getResources().getString(R.string.classroom_social_login_description));

        // Each click starts the provider login, disables both buttons against a second tap, and
        // records the chosen provider.
        uxFacebookLoginButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginClicked();
                setSocialLoginButtonsEnabled(false);
                loginState = StartFragment.LoginState.FACEBOOK;
            }
        });

        uxGoogleLoginButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLoginClicked();
                setSocialLoginButtonsEnabled(false);
                loginState = StartFragment.LoginState.GOOGLE;
            }
        });

        // The start button container is hidden on this screen.
        startButtonContainer.setVisibility(View.GONE);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {

        // A null or invalid user counts as a failed login and goes to the else branch, which
        // re-enables the buttons and hides the loader.
        if (user != null && user.isValid()) {
            Log.d("LOGGED_IN-->", "success");
            // The token and user are stored before any further call, because getStudent reads the
            // token from app.
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            setLoginSettings(user);
            ServiceBus.triggerEvent(new UserLoggedInEvent(UserLoggedInEvent.LoginContext.CLASSROOM));
            if (user.isClassroomOrNexusMember()) {
                if (user.isNexusMember()) {
                    // Nexus members switch the classroom service into its REST mode before the
                    // student lookup.
                    getXActivity().classRoomWebServerService.setRestService(true);
                }

                getStudent(user);
            } else {
                doAfterSuccessfulLoginWithProvider(true);
            }
        } else {
            setSocialLoginButtonsEnabled(true);
            if (getXActivity() != null) {
                getXActivity().hideXLoading();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginRecommendation", requestCode + " < " + resultCode);
        // Results for request code 456 are ignored.
        if (requestCode == 456) {
            // nothing to handle for this request code
        } else if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            try {
                // Google error resolution succeeded. If the client is already connecting or
                // connected, notifyLoggedIn(null) takes the failed-login path and resets the UI.
                // Otherwise the client reconnects.
                if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
                    notifyLoggedIn(null);
                } else {
                    mGoogleApiClient.connect();
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the client is handled the same way as a failed
                // login.
                notifyLoggedIn(null);
                e.printStackTrace();
            }

        } else if (requestCode == getGoogleLoginRequestCode()) {
            // The sign-in result is read from the returned intent, and handleSignInResult
            // continues the Google login.
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(googleSignInResult);
        } else {
            // Any other request code with result 0 (RESULT_CANCELED) resets both buttons, hides the
            // loader and is not forwarded to fbManager. Other results go to fbManager only if it exists.
            if(resultCode == Activity.RESULT_CANCELED) {
                resetButtons();
                getXActivity().hideXLoading();
            } else if(fbManager != null){
                fbManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Restores both buttons without a null check, so it assumes the views are bound.
     */
    private void resetButtons(){
        uxFacebookLoginButton.resetButton();
        uxGoogleLoginButton.resetButton();
    }

    /**
     * Does nothing unless both buttons are bound. true resets both buttons, and false disables
     * them with the argument false.
     */
    public void setSocialLoginButtonsEnabled(boolean isEnabled) {
        if(uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
            if (isEnabled) {
                uxFacebookLoginButton.resetButton();
                uxGoogleLoginButton.resetButton();

            } else {
                uxFacebookLoginButton.disableButton(false);
                uxGoogleLoginButton.disableButton(false);
            }
        }
    }

    /**
     * Builds one styled text from a bold title, a blank gap and a regular-weight description. A
     * null or whitespace-only description shows the title alone. For example, title "Join" with
     * description "Sign in" gives "Join\n\nSign in" with three size spans. Both fonts are loaded
     * from assets on each call.
     */
    public void setTitleInTextSwitcher(TextSwitcher textSwitcher, String title, String description) {


        Typeface titleTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface descriptionTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        SpannableString spannableTitle = new SpannableString(title);
        // The two newlines separate title and description. They are used only when a description
        // exists, and their size span sets the height of the gap.
        SpannableString spannablePlaceholder = new SpannableString("\n\n");

        SpannableString spannableDescription = null;

        if (description != null && !description.trim().isEmpty()) {
            spannableDescription = new SpannableString(description);
        }

        // The dimension is rounded to whole pixels, and each span covers the full title.
        spannableTitle.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_size))), 0, spannableTitle.length(), 0);
        spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan(new CustomTypefaceSpan("", titleTypeface), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (spannableDescription != null) {
            spannableDescription.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_subtitle_size))), 0, spannableDescription.length(), 0);
            spannableDescription.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, spannableDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableDescription.setSpan(new CustomTypefaceSpan("", descriptionTypeface), 0, spannableDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannablePlaceholder.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_placeholder))), 0, spannablePlaceholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSwitcher.setText(TextUtils.concat(spannableTitle, spannablePlaceholder, spannableDescription));
        } else {
            textSwitcher.setText(spannableTitle);
        }
    }
}
