package com.application.xeropan.net;

import android.util.Log;

import org.androidannotations.annotations.EBean;

/** Tracks call-to-action events. There is no analytics server here: events go to the log. */
@EBean(scope = EBean.Scope.Singleton)
public class AnalyticsManager {

    public void trackEvent(CTAEvent event) {
        Log.d("Analytics", event.name() + " category=" + event.category + " action=" + event.action + " label=" + event.label);
        event.category = event.action = event.label = null;
    }

    /** An event with the category/action/label set for its next tracking (setters chain). */
    public enum CTAEvent {
        SETTINGS_CHANGED, DELETE_PROFILE, CLASSROOM_JOIN_CLASS, INVITE_BANNER_FOLLOW, SWITCH_LEVEL, PRO_LEVEL_UP,
        PRO_POPUP, RE_SUBSCRIPTION, PURCHASE_CANCELLATION_POPUP, SOCIAL_REF_ON_SCREEN;

        private String category;
        private String action;
        private String label;

        public CTAEvent setCategory(String category) {
            this.category = category;
            return this;
        }

        public CTAEvent setAction(String action) {
            this.action = action;
            return this;
        }

        public CTAEvent setLabel(String label) {
            this.label = label;
            return this;
        }
    }
}
