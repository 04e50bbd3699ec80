/*
 * A singleton bean that sends user action reports through WebServerService and copies server-side
 * user options into AppSettings. The app and webServerService fields are filled by injection (see
 * UserActionManager_.init_), so both methods need an injected instance, not one made with new.
 */
package com.application.xeropan.utils;

import com.application.xeropan.android.AppSettings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Reports user actions to the server and mirrors the user's server options in the local settings. */
@EBean(scope = EBean.Scope.Singleton)
public class UserActionManager {

    @App
    protected XeropanApplication app;
    @Bean
    protected WebServerService webServerService;

    /** Fire and forget: a failed report is dropped. */
    public void sendUserAction(UserActionType type, int value) {
        webServerService.sendUserAction(type, value, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /** Copies the settings-screen options the server keeps for the user ("true"/"false") into the local settings. */
    public void updateLocalSettings(UserDTO user) {
        // Without settings or options nothing is written, so the local values stay as they were
        // instead of being reset to false.
        if (user.getUserSettings() == null || user.getUserSettings().getOptions() == null) {
            return;
        }
        Map<String, String> options = user.getUserSettings().getOptions();
        AppSettings settings = app.getSettings();
        // A missing key, or any value other than "true" ignoring case, parses as false, so an
        // absent option turns the local setting off.
        settings.setRatingCompleted(Boolean.parseBoolean(options.get("rating_complete")));
        settings.setFacebookShareCompleted(Boolean.parseBoolean(options.get("settings_facebook_share")));
        settings.setUserLikedOnFacebook(Boolean.parseBoolean(options.get("facebook_liked")));
        settings.setJoinBetaTesterCompleted(Boolean.parseBoolean(options.get("join_beta_tester_complete")));
        settings.setPracticeReminderEnabled(Boolean.parseBoolean(options.get("practice_reminder")));
        settings.setFollowerNotificationEnabled(Boolean.parseBoolean(options.get("follower_notifications_enabled")));
    }
}
