// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK). There is no Facebook app: a
// share posts as the Facebook user whose token the system property "signin.facebook" holds and
// answers the registered callback with success (post id from the link), or cancels when unset.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        final String token = System.getProperty(LoginManager.TOKEN_PROPERTY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null || activity.isFinishing()) {
                return;
            }
            if (token == null || token.isEmpty()) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Sharer.Result(token + "_" + Math.abs(String.valueOf(content.getContentUrl()).hashCode())));
            }
        });
    }
}
