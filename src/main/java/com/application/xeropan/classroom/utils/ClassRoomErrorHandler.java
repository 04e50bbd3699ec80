/*
 * Turns a failed classroom call into the activity's error dialog, choosing the text by priority: a
 * 404 response first, then a given teacher name, else a general text. The dialog's retry button
 * calls the supplied callback.
 */
package com.application.xeropan.classroom.utils;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import retrofit.RetrofitError;

/** Error dialog for failed classroom server calls; its retry runs the given callback. */
public final class ClassRoomErrorHandler {

    private static final int NOT_FOUND = 404;

    private ClassRoomErrorHandler() {
    }

    public static void handleError(RetrofitError error, XActivity activity, ClassroomRetryCallback retryCallback) {
        handleError(error, null, activity, retryCallback);
    }

    /** With a teacher name the message asks the user to turn to that teacher. */
    public static void handleError(RetrofitError error, String teacherName, XActivity activity, final ClassroomRetryCallback retryCallback) {
        String message;
        // error and its response are checked for null first, since a network failure carries no
        // response; e.g. a 404 with teacherName set still shows the not-found text.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == NOT_FOUND) {
            message = activity.getString(R.string.classroom_error_not_found);
        } else if (teacherName != null) {
            message = activity.getString(R.string.classroom_error_ask_teacher, teacherName);
        } else {
            message = activity.getString(R.string.classroom_error_general);
        }
        // Only onRetry is overridden, so cancel does whatever DialogErrorMessageAdapter does by
        // default.
        activity.handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                retryCallback.onRetryRequest();
            }
        }));
    }
}
