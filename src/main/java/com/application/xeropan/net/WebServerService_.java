/*
 * Keeps one lazily created WebServerService_ for the whole process. It is built on the application
 * context and runs init() once, before the first caller receives it.
 */
package com.application.xeropan.net;

import android.content.Context;

public final class WebServerService_ extends WebServerService {

    private static WebServerService_ instance_;

    private WebServerService_(Context context) {
        this.context = context;
    }

    public static WebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WebServerService_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        init();
    }
}
