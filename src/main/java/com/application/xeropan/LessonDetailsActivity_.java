/*
 * Runs LessonDetailsActivity with its extras, server bean and views set, and builds the intent
 * that starts it. onCreate injects the bean and the extras before the superclass runs, then sets
 * the layout. Setting the layout fires the notifier, which binds the two text views and then calls
 * init, so init sees its fields filled. The builder's setters write the same keys that
 * injectExtras_ reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonDetailsActivity_ extends LessonDetailsActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in while super.onCreate runs, so view-change listeners
        // registered in that window go to this activity's notifier. The previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        webServerService = WebServerService_.getInstance_(this);
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_island_simple);
    }

    /**
     * A missing key yields the Bundle default: 0 for lessonId, false for the two flags, and null
     * for the type and the name. With no extras at all, every field keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            lessonId = extras_.getInt("lessonId");
            lessonType = (LessonType) extras_.getSerializable("lessonType");
            lessonCompleted = extras_.getBoolean("lessonCompleted");
            lessonLocked = extras_.getBoolean("lessonLocked");
            lessonName = extras_.getString("lessonName");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        simpleTitle = hasViews.internalFindViewById(R.id.simpleTitle);
        simpleText = hasViews.internalFindViewById(R.id.simpleText);
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, LessonDetailsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity, the request code comes back through that Activity's
            // onActivityResult. From any other context the screen is started plainly and
            // requestCode is not used.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ lessonId(int lessonId) {
            return super.extra("lessonId", lessonId);
        }

        public IntentBuilder_ lessonType(LessonType lessonType) {
            return super.extra("lessonType", lessonType);
        }

        public IntentBuilder_ lessonCompleted(boolean lessonCompleted) {
            return super.extra("lessonCompleted", lessonCompleted);
        }

        public IntentBuilder_ lessonLocked(boolean lessonLocked) {
            return super.extra("lessonLocked", lessonLocked);
        }

        public IntentBuilder_ lessonName(String lessonName) {
            return super.extra("lessonName", lessonName);
        }
    }
}
