/*
 * Builds the single I18nHelper on the first call with the application context, so it holds no
 * activity; later calls ignore their context.
 */
package com.application.xeropan.utils;

import android.content.Context;

public final class I18nHelper_ extends I18nHelper {

    private static I18nHelper_ instance_;

    private I18nHelper_(Context context) {
        this.context = context;
    }

    public static I18nHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new I18nHelper_(context.getApplicationContext());
        }
        return instance_;
    }
}
