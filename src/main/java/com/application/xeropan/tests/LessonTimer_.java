/*
 * Lazily creates one shared LessonTimer; the context argument is unused.
 */
package com.application.xeropan.tests;

import android.content.Context;

public final class LessonTimer_ extends LessonTimer {

    private static LessonTimer_ instance_;

    public static LessonTimer_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new LessonTimer_();
        }
        return instance_;
    }
}
