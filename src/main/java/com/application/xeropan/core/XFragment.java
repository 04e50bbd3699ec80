/*
 * Gives the app's fragments their shared injected beans and passes loading-overlay requests on to
 * the host XActivity. Every showXLoading and hideXLoading overload ends in showFullScreenLoading
 * or hideFullScreenLoading. Those two do nothing while the fragment has no activity.
 */
package com.application.xeropan.core;

import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.views.PulseLoadingView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;

/**
 * Base of the app's fragments: the shared beans (set by each subclass's `_`) and the loading
 * overlay, which lives in the host XActivity.
 */
public class XFragment extends Fragment {

    @App
    protected XeropanApplication app;
    @Bean
    protected NotificationHelper notificationHelper;
    @Bean
    protected UserActionManager userActionManager;
    @Bean
    protected XAudioManager audioManager;
    @Bean
    protected WebServerService webServerService;

    /** Runs after the views are bound: the fragment's root takes the touches, so none reach a screen below it. */
    public void setupBase() {
        // getView is null before onCreateView and after the view is destroyed, so the call then
        // does nothing.
        if (getView() != null) {
            getView().setClickable(true);
        }
    }

    /**
     * Returns null when detached, and throws ClassCastException if the host is not an XActivity.
     */
    public XActivity getXActivity() {
        return (XActivity) getActivity();
    }

    /**
     * Gives false when no user is stored, so callers need no null check of their own.
     */
    public boolean hasTimeInLessonsLimit() {
        return app.getUser() != null && app.getUser().hasTimeInLessonsLimit();
    }

    /**
     * Uses XActivity.DEFAULT_ALPHA as the overlay opacity.
     */
    public void showXLoading(int fadeInDuration) {
        showXLoading(fadeInDuration, XActivity.DEFAULT_ALPHA);
    }

    public void showXLoading(int fadeInDuration, float alpha) {
        showFullScreenLoading(fadeInDuration, alpha);
    }

    public void showFullScreenLoading(int fadeInDuration, float alpha) {
        // getActivity is null once the fragment is detached, and the request is then dropped.
        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(fadeInDuration, alpha);
        }
    }

    /**
     * Passes no callback, with callbackOnEnd set to false.
     */
    public void hideXLoading() {
        hideFullScreenLoading(null, false);
    }

    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback) {
        hideFullScreenLoading(doneCallback, false);
    }

    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback, boolean callbackOnEnd) {
        hideFullScreenLoading(doneCallback, callbackOnEnd);
    }

    public void hideFullScreenLoading(PulseLoadingView.DoneCallback doneCallback, boolean callbackOnEnd) {
        if (getXActivity() != null) {
            getXActivity().hideFullScreenLoading(doneCallback, callbackOnEnd);
        }
    }
}
