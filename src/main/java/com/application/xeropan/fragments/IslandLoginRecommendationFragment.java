/*
 * Shows a collapsible panel of Facebook and Google login buttons and drives the login that starts
 * from them. After the first layout the panel's natural height is measured and the panel is
 * collapsed to zero; openContainer and closeContainer then animate it between zero and that
 * height. A button click first collapses the panel, and the close animation's end callback marks a
 * login as running, shows the loading overlay, disables the buttons and starts the provider flow.
 * Results come back through onActivityResult and notifyLoggedIn, which store the user in app, post
 * START, ERROR, RESET or SUCCESS events on ServiceBus, and reopen the panel after failed results.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.FacebookManager;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.UxMainButtonView;
import com.google.android.gms.auth.api.Auth;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_island_login_recommendation)
public class IslandLoginRecommendationFragment extends BaseLoginFragment implements UxMainButtonView.UxMainButtonTitleLineCounterManager {

    /**
     * Returned by the getters below, and onActivityResult compares incoming request codes against
     * these getters to route Google results.
     */
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 125;
    public static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9002;
    /**
     * Height animation length in ms; the fade runs 500 ms, but the end listener sits on the height
     * animator, so callbacks fire at 300 ms while alpha may still be changing.
     */
    private final int REVEAL_ANIM_TIME = 300;

    @ViewById
    protected TextView footerText;

    @ViewById
    protected UxMainButtonView uxFacebookLoginButton;

    @ViewById
    protected UxMainButtonView uxGoogleLoginButton;

    @ViewById
    protected ConstraintLayout contentRoot;

    @ViewById
    protected ConstraintLayout loginRoot;


    /**
     * Natural panel height captured once in initHeight; it stays 0 until the first global layout,
     * so an earlier openContainer animates to 0.
     */
    private int openedHeight = 0;
    /**
     * Set when a provider flow starts and cleared only by resetButtons; while true, openContainer
     * does nothing.
     */
    private boolean loginInProgress;
    /**
     * While an animation runs, further animateContainer calls are dropped whole, including their
     * endListener, so a login click during an animation never starts a login.
     */
    private boolean animationProgress;

    /**
     * endHeight 0 means closing (alpha 1 to 0); any other value means opening (alpha 0 to 1).
     * Example: closing from 240 px moves height 240 to 0 over 300 ms while alpha falls over 500
     * ms.
     */
    private void animateContainer(final int endHeight, final SimpleSuccessCallback endListener) {
        if(loginRoot != null && !animationProgress) {
            animationProgress = true;


            AnimatorSet animatorSet = new AnimatorSet();


            ObjectAnimator fadeAnimator = ObjectAnimator
                    .ofFloat(loginRoot,
                            View.ALPHA, endHeight == 0 ? 1 : 0 , endHeight == 0 ? 0 : 1);
            fadeAnimator.setDuration(500);

            // Starts from the current height, so closing an already closed panel still runs a 0 to
            // 0 animation and still calls endListener; the login buttons rely on this, since the
            // panel begins collapsed.
            ValueAnimator animExpand = ValueAnimator.ofInt(loginRoot.getHeight(), endHeight);
            animExpand.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // The update can fire after the view is released, hence the null check
                            // before writing the layout params.
                            if(loginRoot != null) {
                                loginRoot.getLayoutParams().height = (int) (valueAnimator.getAnimatedValue());
                                loginRoot.requestLayout();
                            }
                        }
                    });

            animExpand.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The callback runs before the flag is cleared, so an animateContainer call
                    // made inside it is ignored.
                    if(endListener != null) {
                        endListener.success();
                    }

                    animationProgress = false;
                }
            });
            animExpand.setDuration(REVEAL_ANIM_TIME);

            animatorSet.play(animExpand).with(fadeAnimator);
            animatorSet.start();
        }
    }

    /**
     * Binds both buttons, schedules the one-shot measurement, and asks each button for its title
     * line count, which comes back through onLineCount.
     */
    @AfterViews
    protected void init() {
        uxFacebookLoginButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin();
            }
        });

        uxGoogleLoginButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });

        initHeight();

        uxFacebookLoginButton.getButtonTitleLineCount(this);
        uxGoogleLoginButton.getButtonTitleLineCount(this);
    }

    /**
     * Hides the loading overlay and re-enables the buttons so the user can try again.
     */
    @Override
    public void handleLinkCredentialError(String error) {
        getXActivity().hideFullScreenLoading(null, false);
        resetButtons();
    }

    private void initHeight() {
        // The listener removes itself, so openedHeight is measured only on the first layout and
        // later layouts don't overwrite it.
        loginRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(loginRoot != null) {
                    loginRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    openedHeight = loginRoot.getMeasuredHeight();

                    // Collapses right after measuring, so the panel starts hidden until
                    // openContainer runs.
                    loginRoot.getLayoutParams().height = 0;
                    loginRoot.requestLayout();
                }
            }
        });
    }

    @Click(R.id.close)
    public void onCloseClick(){
        closeContainer(null);
    }

    /**
     * The listener is called only if the animation actually starts; see animateContainer.
     */
    public void closeContainer(final SimpleSuccessCallback listener) {
        animateContainer(0, listener);
    }

    public void openContainer() {
       if(loginRoot != null) {
           // Opens only from fully closed and when no login is running; a panel that is partly or
           // fully open is left alone.
           if (loginRoot.getMeasuredHeight() == 0 && !loginInProgress) {
               animateContainer(openedHeight, null);
           }
       }
    }


    /**
     * The login steps run in the close animation's end callback, about 300 ms later; if the
     * fragment was detached in the meantime, isAdded stops everything.
     */
    public void facebookLogin() {
        Log.d("FACEBOOK LOGIN", "clicked");
        closeContainer(new SimpleSuccessCallback() {
            @Override
            public void success() {
                if(!isAdded()) {
                    return;
                }

                loginInProgress = true;
                triggerLoginAttemptEvent(LoginAttemptEvent.State.START);

                getXActivity().showFullScreenLoading(200, 0.5f);
                showKeyHash();
                disableButtons();
                logInWithFacebook();
            }
        });
    }

    /**
     * Same sequence as facebookLogin, without showKeyHash and with the Google connection started
     * instead.
     */
    public void googleLogin() {
        Log.d("GOOGLE LOGIN", "clicked");
        closeContainer(new SimpleSuccessCallback() {
            @Override
            public void success() {
                if(!isAdded()) {
                    return;
                }

                loginInProgress = true;
                triggerLoginAttemptEvent(LoginAttemptEvent.State.START);

                getXActivity().showFullScreenLoading(200, 0.5f);
                disableButtons();
                startConnect();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        Log.d("LoginRecommendation", requestCode + " < " + responseCode);

        // Request code 456 returns at once, leaving loading, buttons and panel untouched.
        if(requestCode == 456) {
            return;
        }

        if(getXActivity() != null) {
            getXActivity().showFullScreenLoading(200, 0.5f);
        }

        // A resolved Google error reconnects the client only if it is idle; if it is already
        // connecting or connected, notifyLoggedIn(null) is called, which takes the invalid-user
        // path and shows the auth error dialog.
        if(requestCode == getGoogleRequestCodeResolveErr() && responseCode == Activity.RESULT_OK) {
            try {
                if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    notifyLoggedIn(null);
                }
            } catch (IllegalStateException e) {
                notifyLoggedIn(null);
                e.printStackTrace();
            }
        } else if(requestCode == getGoogleLoginRequestCode()) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
        else {
            // For other codes, a cancel hides the loading overlay after a 200 ms delay; any other
            // response goes to the Facebook manager.
            if(responseCode == Activity.RESULT_CANCELED) {
                if(getXActivity() != null) {
                    RunTask.startTask(200, new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            getXActivity().hideFullScreenLoading(null, false);
                        }
                    });
                }
            } else {
                if(fbManager != null) {
                    fbManager.onActivityResult(requestCode, responseCode, data);
                }
            }
        }

        // Runs after every routed result, whatever the outcome, and posts a RESET event.
        resetButtons();

        // resetButtons has already cleared loginInProgress, so openContainer is able to reopen the
        // panel here.
        if(responseCode != Activity.RESULT_OK) {
            openContainer();

            triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
        }

        getXActivity().hideFullScreenLoading(null, false);
    }

    /**
     * Does nothing until both buttons are bound; otherwise posts RESET, clears loginInProgress and
     * restores both buttons.
     */
    public void resetButtons() {
        if(uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
            triggerLoginAttemptEvent(LoginAttemptEvent.State.RESET);

            loginInProgress = false;

            uxFacebookLoginButton.resetButton();
            uxGoogleLoginButton.resetButton();
        }
    }

    /**
     * Leaves loginInProgress unchanged; callers set it themselves.
     */
    public void disableButtons() {
        if(uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
            uxFacebookLoginButton.setEnabled(false);
            uxGoogleLoginButton.setEnabled(false);
        }
    }

    @Override
    protected int getGoogleLoginRequestCode() {
        return GOOGLE_LOGIN_REQUEST_CODE;
    }

    @Override
    protected int getGoogleRequestCodeResolveErr() {
        return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
    }

    /**
     * Events go out on ServiceBus so that other components can follow the login state.
     */
    private void triggerLoginAttemptEvent(LoginAttemptEvent.State state) {
        ServiceBus.triggerEvent(new LoginAttemptEvent(state));
    }

    @Override
    protected void onCloseLinkCredentialErrorPopup() {
        // Opens the panel again after the link-credential error popup closes, subject to
        // openContainer's checks.
        openContainer();
    }

    @Background
    void getStudent(final UserDTO user) {
        getXActivity().classRoomWebServerService.getStudentById(user.getId(), app.getAccessToken(), new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                doAfterSuccessfulLogin(user);
            }

            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
                    @Override
                    public void onRetryRequest() {
                        getStudent(user);
                    }
                });
            }
        });
    }

    /**
     * Valid user: stores token, user and last island in app. Classroom or Nexus members first
     * fetch their student (Nexus switches the service to REST); others go straight to success.
     * Null or invalid user: resets the buttons and shows the user's own error message, or the
     * default auth error, and Retry calls this method again with the same user object.
     */
    @Override
    public void notifyLoggedIn(final UserDTO user) {
        getXActivity().hideFullScreenLoading(null, false);

        if (user != null && user.isValid()) {
            // The token is stored before getStudent, which reads it back from
            // app.getAccessToken().
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            app.setLastVisitedIsland(user.getCurrentIsland());

            if (user.isClassroomOrNexusMember()) {
                if (user.isNexusMember()) {
                    getXActivity().classRoomWebServerService.setRestService(true);
                }

                getStudent(user);
            } else {
                doAfterSuccessfulLogin(user);
            }
        } else {
            resetButtons();

            String errorMessage = user != null && user.getErrorMessage() != null ? user.getErrorMessage() : getResources().getString(R.string.loginAuthError);
            getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if(!isAdded()) {
                        return;
                    }

                    notifyLoggedIn(user);
                }
            }));
        }
    }

    @UiThread
    void doAfterSuccessfulLogin(final UserDTO user) {
        triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);

        setLoginSettings(user);
    }

    @Override
    public void onLineCount(int lineCount) {
        // If either button's title wraps past one line, both shrink to the same smaller size so
        // they still match; nothing here enlarges them again.
        if (lineCount > 1) {
            // Check for nullity.
            if(uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
                uxGoogleLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
                uxFacebookLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
            }
        }
    }
}
