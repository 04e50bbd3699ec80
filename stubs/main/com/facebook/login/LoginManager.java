// Stand-in for com.facebook.login.LoginManager (Facebook SDK). There is no Facebook app or server:
// the login screen answers at once with the Facebook access token held by the system property
// "signin.facebook" (a token the backend stand-in knows), or cancels when it is unset. The answer
// reaches the fragment's onActivityResult with the login request code, as a real login would.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    public static final String TOKEN_PROPERTY = "signin.facebook";
    static final int LOGIN_REQUEST_CODE = FacebookSdk.REQUEST_CODE_OFFSET;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final String token = System.getProperty(TOKEN_PROPERTY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fragment.isAdded()) {
                return;
            }
            if (token == null || token.isEmpty()) {
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            } else {
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
            }
        });
    }
}
