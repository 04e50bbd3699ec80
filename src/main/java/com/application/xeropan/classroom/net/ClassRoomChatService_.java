/*
 * Lazily creates one shared ClassRoomChatService on the first request, bound to the application
 * context rather than the caller's so it holds no activity, and runs init once before returning
 * it.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

public final class ClassRoomChatService_ extends ClassRoomChatService {

    private static ClassRoomChatService_ instance_;

    private ClassRoomChatService_(Context context) {
        this.context = context;
    }

    public static ClassRoomChatService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ClassRoomChatService_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        init();
    }
}
