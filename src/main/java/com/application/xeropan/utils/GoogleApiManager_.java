/*
 * Lazily creates the single GoogleApiManager_ on the first call; the context is unused, and the
 * private constructor blocks other instances.
 */
package com.application.xeropan.utils;

import android.content.Context;

/** Singleton access to GoogleApiManager. */
public final class GoogleApiManager_ extends GoogleApiManager {

    private static GoogleApiManager_ instance_;

    private GoogleApiManager_() {
    }

    public static GoogleApiManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GoogleApiManager_();
        }
        return instance_;
    }
}
