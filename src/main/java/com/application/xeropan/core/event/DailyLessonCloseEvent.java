package com.application.xeropan.core.event;

import android.app.Activity;

/** A daily lesson screen closed; SUCCESS when it ended with RESULT_OK. */
public class DailyLessonCloseEvent {

    public enum ResultCode { SUCCESS, CANCELLED }

    private final ResultCode resultCode;

    public DailyLessonCloseEvent(int resultCode, int requestCode) {
        this.resultCode = resultCode == Activity.RESULT_OK ? ResultCode.SUCCESS : ResultCode.CANCELLED;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
