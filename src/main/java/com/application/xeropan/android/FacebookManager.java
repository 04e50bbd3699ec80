package com.application.xeropan.android;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/** Facebook login of one screen: its own CallbackManager carries the login result to the callback. */
public class FacebookManager {

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookManager(FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /** The answer comes to the fragment's onActivityResult, which hands it to onActivityResult here. */
    public void logIn(Fragment fragment) {
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
