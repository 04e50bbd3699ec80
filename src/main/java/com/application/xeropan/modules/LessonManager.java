package com.application.xeropan.modules;

import android.content.Context;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Starts lessons: a locked lesson stays closed for users who are not PRO, any other lesson opens
 * in ContentActivity, for a result under the caller's request code.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LessonManager {

    public interface LessonCallback {
        void onLessonStarted();

        void onLessonLocked();
    }

    @App
    XeropanApplication app;

    public void startLesson(Context context, LessonDTO lesson, int requestCode, LessonCallback callback) {
        boolean pro = app.getUser() != null && app.getUser().getState().getPayment().isProStatus();
        if (lesson.getSubscriptionState() == SubscriptionState.LOCKED && !pro) {
            callback.onLessonLocked();
            return;
        }
        ContentActivity_.intent(context).title(lesson.getName()).lessonType(lesson.getLessonType()).id(lesson.getId())
                .startForResult(requestCode);
        callback.onLessonStarted();
    }
}
