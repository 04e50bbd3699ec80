/*
 * Lazily built singleton: the first getInstance_ call creates it from the application context, and
 * later calls return the same instance.
 */
package com.application.xeropan.net;

import android.content.Context;

public final class AnalyticsManager_ extends AnalyticsManager {

    private static AnalyticsManager_ instance_;

    private AnalyticsManager_(Context context) {
    }

    public static AnalyticsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AnalyticsManager_(context.getApplicationContext());
        }
        return instance_;
    }
}
