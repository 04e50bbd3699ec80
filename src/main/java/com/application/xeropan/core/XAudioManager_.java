/*
 * Creates one XAudioManager_ on the first getInstance_ call and returns that same instance on
 * every later call.
 */
package com.application.xeropan.core;

import android.content.Context;

public final class XAudioManager_ extends XAudioManager {

    private static XAudioManager_ instance_;

    public static XAudioManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new XAudioManager_();
        }
        return instance_;
    }
}
