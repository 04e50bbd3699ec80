/*
 * Hands out one shared GoogleContactsManager_, created on the first call; the context is ignored,
 * and the private constructor prevents other instances.
 */
package com.application.xeropan.utils;

import android.content.Context;

/** Singleton access to GoogleContactsManager. */
public final class GoogleContactsManager_ extends GoogleContactsManager {

    private static GoogleContactsManager_ instance_;

    private GoogleContactsManager_() {
    }

    public static GoogleContactsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GoogleContactsManager_();
        }
        return instance_;
    }
}
