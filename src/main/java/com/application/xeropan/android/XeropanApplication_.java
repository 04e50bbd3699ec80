package com.application.xeropan.android;

/**
 * The application class the manifest names; getInstance() gives the running instance once
 * onCreate has run.
 */
public final class XeropanApplication_ extends XeropanApplication {

    private static XeropanApplication INSTANCE_;

    public static XeropanApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }
}
