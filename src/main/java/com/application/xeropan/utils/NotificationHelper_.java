/*
 * Returns one shared NotificationHelper_, built on the first call; the context is unused, so its
 * queue persists across activities.
 */
package com.application.xeropan.utils;

import android.content.Context;

public final class NotificationHelper_ extends NotificationHelper {

    private static NotificationHelper_ instance_;

    private NotificationHelper_() {
    }

    public static NotificationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NotificationHelper_();
        }
        return instance_;
    }
}
