/*
 * Lazily created singleton subclass that fills UserActionManager's injected fields by hand in
 * init_; callers share one instance through getInstance_.
 */
package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.WebServerService_;

public final class UserActionManager_ extends UserActionManager {

    private static UserActionManager_ instance_;
    private final Context context_;

    private UserActionManager_(Context context) {
        context_ = context;
    }

    public static UserActionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Keeps the application context rather than the caller's, so the singleton never holds
            // an Activity.
            instance_ = new UserActionManager_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }
}
