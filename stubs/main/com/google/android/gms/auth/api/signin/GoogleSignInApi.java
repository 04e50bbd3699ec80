// Stand-in for Google Sign-In (Play services auth). There is no Google account on this machine:
// the sign-in screen answers at once with the Google id token held by the system property
// "signin.google" (a token the backend stand-in knows), or cancels when it is unset. The answer
// reaches the fragment's onActivityResult with the caller's request code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class GoogleSignInApi {
    public static final String TOKEN_PROPERTY = "signin.google";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.idToken";

    /** Stands in for fragment.startActivityForResult(getSignInIntent(client), requestCode). */
    public void signIn(final Fragment fragment, final int requestCode) {
        final String idToken = System.getProperty(TOKEN_PROPERTY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fragment.isAdded()) {
                return;
            }
            if (idToken == null || idToken.isEmpty()) {
                fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            } else {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken));
            }
        });
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new GoogleSignInResult(idToken == null ? null : new GoogleSignInAccount(idToken));
    }
}
