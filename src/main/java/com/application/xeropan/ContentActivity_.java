/*
 * Subclass that reads the title, lesson type, id and level test flag from the intent, binds the
 * simple layout's views, attaches the done click and then runs init; IntentBuilder_ writes the
 * same four keys. Extras are read before the parent's onCreate, and the later setContentView
 * notifies onViewChanged, so init sees both the extras and the views. A new intent given through
 * setIntent refreshes the fields but does not call init again.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.models.enums.LessonType;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentActivity_ extends ContentActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_island_simple);
    }

    private void injectExtras_() {
        // Every key is read whether present or not. A missing title or lesson type becomes null,
        // id becomes 0 and levelTest false, so a missing flag finishes with RESULT_OK.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            title = extras_.getString("title");
            lessonType = (LessonType) extras_.getSerializable("lessonType");
            id = extras_.getInt("id");
            levelTest = extras_.getBoolean("levelTest");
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
        simpleDone = hasViews.internalFindViewById(R.id.simpleDone);
        // The click goes through onDoneClick, so with levelTest true the screen waits for the
        // server before finishing.
        if (simpleDone != null) {
            simpleDone.setOnClickListener(v -> onDoneClick());
        }
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, ContentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An Activity context gets the result under requestCode, which the level test result
            // relies on. Any other context only starts the screen.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * The literal keys here must match those read in injectExtras_, or the field falls back to
         * its default.
         */
        public IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public IntentBuilder_ lessonType(LessonType lessonType) {
            return super.extra("lessonType", lessonType);
        }

        public IntentBuilder_ id(int id) {
            return super.extra("id", id);
        }

        public IntentBuilder_ levelTest(boolean levelTest) {
            return super.extra("levelTest", levelTest);
        }
    }
}
