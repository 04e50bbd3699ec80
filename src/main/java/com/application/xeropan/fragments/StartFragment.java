/*
 * Runs the start screen. init binds the four buttons and builds the terms sentence with two
 * tappable spans. Each login path records a LoginState, disables the three buttons, shows loading
 * and starts its flow. notifyLoggedIn then stores the user and opens GameActivity, or re-enables
 * the buttons and shows an error whose retry repeats the recorded path. onActivityResult sends
 * Google results, cancellations and Facebook results to their handlers.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;
import com.google.android.gms.auth.api.Auth;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Start screen of a new user: "start" registers an anonymous user, "I already have an account"
 * offers the Facebook and Google login; either ends on the island. The terms and privacy links
 * open their web pages.
 */
@EFragment(R.layout.fragment_start)
public class StartFragment extends BaseLoginFragment {

    /**
     * The path of the last attempt; the error dialog's retry repeats it.
     */
    public enum LoginState {
        FACEBOOK, GOOGLE, WITHOUT_USER
    }

    @ViewById
    View startButtonContainer;
    @ViewById
    View loginButtonContainer;
    @ViewById
    UxMainButtonView startButton;
    @ViewById
    TextView alreadyHaveAccountButton;
    @ViewById
    UxMainButtonView uxFacebookLoginButton;
    @ViewById
    UxMainButtonView uxGoogleLoginButton;
    @ViewById
    TextView termsText;

    /**
     * Null until a button is pressed; a retry with null falls through to the start path.
     */
    private LoginState loginState;

    @AfterViews
    void init() {
        startButton.bind(new StartFragmentClickListener(this));
        alreadyHaveAccountButton.setOnClickListener(new StartFragmentOtherClickListener(this));
        uxFacebookLoginButton.bind(v -> facebookLogin());
        uxGoogleLoginButton.bind(v -> googleLogin());

        String terms = getString(R.string.start_terms_link);
        String privacy = getString(R.string.start_privacy_link);
        // The link labels are formatted into the sentence and then found in it by text. For "By
        // starting you accept Terms and Privacy", "Terms" starts at 23, so its span covers 23 to
        // 28.
        String text = getString(R.string.start_terms_text, terms, privacy);
        SpannableString spannable = new SpannableString(text);
        addLink(spannable, text, terms, new StartFragmentExecuteCallback(this));
        addLink(spannable, text, privacy, new StartFragmentWaitCallback(this));
        termsText.setText(spannable);
        // The clickable spans react to taps only with LinkMovementMethod set; without it the text
        // would just look linked.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addLink(SpannableString spannable, String text, String link, ClickableStringCallback callback) {
        // A null start means the label is not in the sentence, and that link is skipped rather
        // than spanning a wrong range.
        Integer start = UiUtils.findTargetTextStartIndexForSpannable(link, text);
        if (start != null) {
            UiUtils.adjustClickableText(spannable, start, start + link.length(), getContext(), R.color.start_link, true, callback);
        }
    }

    /** "Start": registers a new anonymous user. */
    void onStartClicked(View view) {
        // The state is set first so that a failure's retry knows which path to repeat.
        loginState = LoginState.WITHOUT_USER;
        // Disabled buttons block a second attempt; they come back only through a failed
        // notifyLoggedIn or handleLinkCredentialError.
        setButtonsEnabled(false);
        getXActivity().showXLoading();
        loginWithoutUser();
    }

    /** "I already have an account": the login buttons replace the start buttons. */
    void onAlreadyHaveAccountClicked(View view) {
        startButtonContainer.setVisibility(View.GONE);
        loginButtonContainer.setVisibility(View.VISIBLE);
    }

    /** Terms of use link. */
    void onTermsLinkClicked() {
        SimpleWebViewActivity_.intent(getContext()).title(getString(R.string.terms_and_conditions_title))
                .url(I18nHelper_.getInstance_(getContext()).getTocLink()).start();
    }

    /** Privacy policy link. */
    void onPrivacyLinkClicked() {
        SimpleWebViewActivity_.intent(getContext()).title(getString(R.string.privacy_policy_title))
                .url(I18nHelper_.getInstance_(getContext()).getPPLink()).start();
    }

    private void facebookLogin() {
        loginState = LoginState.FACEBOOK;
        setButtonsEnabled(false);
        getXActivity().showXLoading();
        showKeyHash();
        logInWithFacebook();
    }

    private void googleLogin() {
        loginState = LoginState.GOOGLE;
        setButtonsEnabled(false);
        getXActivity().showXLoading();
        // The Google result is expected back in onActivityResult under getGoogleLoginRequestCode.
        startConnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google code is checked first, so even its cancellations reach handleSignInResult.
        // Any other cancellation only restores the buttons, and the remaining results go to the
        // Facebook manager when one exists.
        if (requestCode == getGoogleLoginRequestCode()) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            handleLinkCredentialError(null);
        } else if (fbManager != null) {
            fbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A valid user is stored and the island opens; otherwise an error dialog whose retry repeats the login. */
    @Override
    public void notifyLoggedIn(UserDTO user) {
        // The result can come after the fragment is detached; getXActivity and getString need an
        // attached fragment, so nothing is done then.
        if (!isAdded()) {
            return;
        }
        getXActivity().hideXLoading();
        if (user != null && user.isValid()) {
            // Token, user and island are stored before GameActivity starts, and finishing this
            // activity keeps back from returning to the start screen.
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            app.setLastVisitedIsland(user.getCurrentIsland());
            setLoginSettings(user);
            GameActivity_.intent(getContext()).fromSplashScreen(true).start();
            getActivity().finish();
        } else {
            setButtonsEnabled(true);
            // The server's message is used when present; a null user or a missing message gives
            // the generic loginAuthError text.
            String message = user != null && user.getErrorMessage() != null ? user.getErrorMessage() : getString(R.string.loginAuthError);
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    // The retry can fire after the fragment is detached, and then it does nothing.
                    if (!isAdded()) {
                        return;
                    }
                    if (loginState == LoginState.FACEBOOK) {
                        facebookLogin();
                    } else if (loginState == LoginState.GOOGLE) {
                        googleLogin();
                    } else {
                        onStartClicked(startButton);
                    }
                }
            }));
        }
    }

    @Override
    public void handleLinkCredentialError(String errorMessage) {
        // The message is ignored; when attached, only the loading view is hidden and the buttons
        // are enabled again.
        if (isAdded()) {
            getXActivity().hideXLoading();
            setButtonsEnabled(true);
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        // All three buttons change together, including those in the hidden container.
        for (UxMainButtonView button : new UxMainButtonView[]{startButton, uxFacebookLoginButton, uxGoogleLoginButton}) {
            if (enabled) {
                button.resetButton();
            } else {
                button.disableButton(false);
            }
        }
    }
}
