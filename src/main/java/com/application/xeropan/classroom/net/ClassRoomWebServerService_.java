/*
 * Lazily creates the one shared ClassRoomWebServerService on the first getInstance_ call, using
 * the application context, and initializes it; XActivity.onCreate fetches it this way, so every
 * activity sees the same selected backend.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

public final class ClassRoomWebServerService_ extends ClassRoomWebServerService {

    private static ClassRoomWebServerService_ instance_;

    private ClassRoomWebServerService_(Context context) {
        this.context = context;
    }

    public static ClassRoomWebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ClassRoomWebServerService_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        init();
    }
}
