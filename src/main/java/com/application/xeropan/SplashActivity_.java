/*
 * Runs SplashActivity with its open key, lesson id and code read from the intent, then sets the
 * layout. Setting the layout fires onViewChanged, which binds no views and simply calls init. The
 * builder writes openKey and lessonId under the same keys that onCreate reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** SplashActivity with its extras read and its layout set; start it through intent(Context). */
public final class SplashActivity_ extends SplashActivity implements HasViews, OnViewChangedListener {

    public static final String OPEN_KEY_EXTRA = "openKey";
    public static final String LESSON_ID_EXTRA = "lessonId";
    public static final String CODE_EXTRA = "code";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key falls back to the field's current value, which is 0 on a fresh
            // activity. That 0 then matches none of the open-key checks in init.
            openKey = extras.getInt(OPEN_KEY_EXTRA, openKey);
            lessonId = extras.getInt(LESSON_ID_EXTRA, lessonId);
            // Unlike the ints, code has no fallback. Without the key it becomes null, and init
            // then stores neither a class code nor an invitation code.
            code = extras.getString(CODE_EXTRA);
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so init runs only then, with the extras already
        // in place.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive the result. From any other context the splash starts
            // plainly and requestCode is not used.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ openKey(int openKey) {
            return super.extra(OPEN_KEY_EXTRA, openKey);
        }

        public IntentBuilder_ lessonId(int lessonId) {
            return super.extra(LESSON_ID_EXTRA, lessonId);
        }
    }
}
