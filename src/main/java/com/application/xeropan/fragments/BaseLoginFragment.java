/*
 * Turns a provider credential or an anonymous registration into a server login and routes the
 * outcome. The Facebook, Google and anonymous paths all share serverLoginCallback, which chooses
 * between a plain login and an account switch. Server and Facebook errors pass through
 * onLinkCredentialError, which tells the subclass and then shows a popup. A Facebook cancel or a
 * failed Google result reaches the subclass directly with a null message and shows no popup. The
 * @Background and @UiThread methods get their threads from the generated subclass, which wraps
 * each call.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.FacebookManager;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.GoogleContactsManager;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UserActionManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

import java.security.MessageDigest;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Facebook / Google / anonymous login shared by the login screens: the provider answers in
 * onActivityResult (Facebook through fbManager, Google through handleSignInResult), then the server
 * login ends in notifyLoggedIn, or in notifyLoggedInAndRestartApp when it switched to another account.
 * Provider and network failures go to handleLinkCredentialError.
 */
public abstract class BaseLoginFragment extends Fragment {

    /**
     * These are the request codes for the Google sign-in activity and for resolving a Google
     * connection error. They are read through the getters below, which subclasses may override.
     */
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 9001;
    public static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9000;

    @App
    protected XeropanApplication app;
    @Bean
    protected WebServerService webServerService;
    @Bean
    protected UserActionManager userActionManager;
    @Bean
    protected GoogleApiManager googleApiManager;
    @Bean
    protected GoogleContactsManager googleContactsManager;
    @FragmentArg
    protected String visitorClassification;
    @FragmentArg
    protected boolean skipTutorial;

    /** A login that returns another user than the stored one restarts the app as that user. */
    protected boolean restartAfterChangeAccount = true;
    /**
     * Set in initBase, and set again in startConnect if it is still null.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Built on the first Facebook login and then reused, so its callback is created once per
     * fragment instance.
     */
    protected FacebookManager fbManager;

    /**
     * One callback object serves the Facebook, Google and anonymous server logins.
     */
    private final Callback<UserDTO> serverLoginCallback = new Callback<UserDTO>() {
        @Override
        public void success(UserDTO user, Response response) {
            UserDTO current = app.getUser();
            // The app restarts only for a valid returned user whose id differs from the stored
            // one. For example, stored id 5 and returned id 7 switch accounts. With no stored
            // user, a null or invalid user, or the same id, it is a plain login, so notifyLoggedIn
            // may receive null.
            if (restartAfterChangeAccount && current != null && user != null && user.isValid() && user.getId() != current.getId()) {
                notifyLoggedInAndRestartApp(user);
            } else {
                notifyLoggedIn(user);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The Retrofit message may be null; the popup then falls back to loginAuthError.
            onLinkCredentialError(error.getMessage());
        }
    };

    public abstract void notifyLoggedIn(UserDTO user);

    public abstract void handleLinkCredentialError(String errorMessage);

    /**
     * Runs once the views are bound, so the Facebook SDK and the Google client exist before any
     * login button can start a login.
     */
    @AfterViews
    protected void initBase() {
        FacebookSdk.sdkInitialize(getContext());
        mGoogleApiClient = googleApiManager.getApiClient();
    }

    public XActivity getXActivity() {
        return (XActivity) getActivity();
    }

    /**
     * startConnect passes this value to the Google sign-in intent, so a subclass that returns
     * another code must check for that code in its result handling.
     */
    protected int getGoogleLoginRequestCode() {
        return GOOGLE_LOGIN_REQUEST_CODE;
    }

    protected int getGoogleRequestCodeResolveErr() {
        return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
    }

    /** Called when the popup of a failed login is closed. */
    protected void onCloseLinkCredentialErrorPopup() {
    }

    /** Logs the signing key hash that the Facebook app settings need. */
    public void showKeyHash() {
        // Each signing certificate's SHA-1 digest is Base64-encoded without line breaks and logged
        // under the KeyHash tag. Any failure is only logged.
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            Log.w("KeyHash", e);
        }
    }

    @Background
    void logInWithFacebook() {
        // The first call builds the manager, and later calls reuse it with the same callback.
        if (fbManager == null) {
            fbManager = new FacebookManager(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // The Facebook access token is exchanged for a server user through
                    // serverLoginCallback.
                    webServerService.loginWithFacebook(result.getAccessToken().getToken(), serverLoginCallback);
                }

                @Override
                public void onCancel() {
                    // A cancel reaches the subclass with a null message and shows no popup.
                    handleLinkCredentialError(null);
                }

                @Override
                public void onError(FacebookException error) {
                    onLinkCredentialError(error.getMessage());
                }
            });
        }
        fbManager.logIn(this);
    }

    @Background
    public void startConnect() {
        // The client can still be null if this runs before initBase.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = googleApiManager.getApiClient();
        }
        // Connects only when not already connected, then starts the Google sign-in with
        // getGoogleLoginRequestCode.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        Auth.GoogleSignInApi.signIn(this, getGoogleLoginRequestCode());
    }

    public void handleSignInResult(GoogleSignInResult result) {
        // A null or failed result goes to the subclass with a null message, and no popup is shown.
        if (result != null && result.isSuccess()) {
            // The Google id token is sent to the server through serverLoginCallback.
            webServerService.loginWithGoogle(result.getSignInAccount().getIdToken(), serverLoginCallback);
        } else {
            handleLinkCredentialError(null);
        }
    }

    /** Registers a new anonymous user on the server. */
    @Background
    void loginWithoutUser() {
        webServerService.registerWithoutUser(serverLoginCallback);
    }

    /** Stores the user of another account and starts the app again with it. */
    @UiThread
    public void notifyLoggedInAndRestartApp(UserDTO user) {
        // The token, user and last island are stored, and the student cleared, before the restart,
        // so they are already in place when SplashActivity_ starts.
        app.setAccessToken(user.getAccessToken());
        app.setUser(user);
        app.setLastVisitedIsland(user.getCurrentIsland());
        app.clearStudent();
        setLoginSettings(user);
        // NEW_TASK together with CLEAR_TASK removes the current task's activities and starts
        // SplashActivity_ as the root of a new task.
        SplashActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
    }

    /** Local settings from the user's server options, and this device's push token to the server. */
    @UiThread
    public void setLoginSettings(UserDTO user) {
        userActionManager.updateLocalSettings(user);
        registerFCM();
    }

    @Background
    void registerFCM() {
        // The body sent is {"option": {"push_token": token}}.
        HashMap<String, String> option = new HashMap<>();
        option.put("push_token", FirebaseInstanceId.getInstance().getToken());
        HashMap<String, HashMap<String, String>> body = new HashMap<>();
        body.put("option", option);
        webServerService.setOption(body, new Callback<OptionsDTO>() {
            // Success needs no action and failure is only logged, so the login never depends on
            // this call.
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("FCM", "push token not registered", error);
            }
        });
    }

    /**
     * The subclass hears of the failure first. The popup is shown only while the fragment is
     * attached, because getString and getActivity need a host.
     */
    private void onLinkCredentialError(String message) {
        handleLinkCredentialError(message);
        if (isAdded()) {
            // Shows the given message, or loginAuthError when it is null. Closing the popup calls
            // onCloseLinkCredentialErrorPopup.
            new SimplePopupHelper().showWordInfoDialog(getActivity(), null,
                    message != null ? message : getString(R.string.loginAuthError), null, null, 0,
                    v -> onCloseLinkCredentialErrorPopup(), null, false);
        }
    }
}
