/*
 * Creates one shared DropDownHelper on first request and returns it afterwards; the context
 * argument is ignored and init_ sets nothing.
 */
package com.application.xeropan.ux.dropdown;

import android.content.Context;

/**
 * The app-wide DropDownHelper.
 */
public final class DropDownHelper_ extends DropDownHelper {
    private static DropDownHelper_ instance_;

    public static DropDownHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new DropDownHelper_();
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
    }
}
