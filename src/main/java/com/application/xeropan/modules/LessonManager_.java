/*
 * Lazily created singleton: the first getInstance_ call builds the instance and injects the
 * application through init_, and later calls return that same instance.
 */
package com.application.xeropan.modules;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

public final class LessonManager_ extends LessonManager {
    private static LessonManager_ instance_;

    private LessonManager_() {
    }

    public static LessonManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new LessonManager_();
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
    }
}
