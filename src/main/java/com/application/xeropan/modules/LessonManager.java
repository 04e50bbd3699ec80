package com.application.xeropan.modules;

import android.content.Context;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Starts lessons: a locked lesson stays closed for users who are not PRO, any other lesson opens
 * in ContentActivity, for a result under the caller's request code (GameActivity.LEVELUP_MONSTER
 * opens it as a level test).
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
                .levelTest(requestCode == GameActivity.LEVELUP_MONSTER).startForResult(requestCode);
        callback.onLessonStarted();
    }
}
