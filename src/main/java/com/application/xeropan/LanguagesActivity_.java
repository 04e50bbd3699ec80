/*
 * Subclass that finds the title bar fragment and the language list after the layout is set, then
 * runs init, and offers a builder for the start intent. onCreate makes this instance's notifier
 * current only around the parent's onCreate. The later setContentView notifies onViewChanged,
 * which performs the lookups.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import android.widget.RadioGroup;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** LanguagesActivity with its title bar and list set; start it through intent(Context). */
public final class LanguagesActivity_ extends LanguagesActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // No extras are read, because this screen takes none.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_languages);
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
        // The title bar is a fragment, so it comes from the fragment manager rather than a view
        // lookup. It must be attached once the layout is set, or init dereferences null.
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
        languageList = (RadioGroup) hasViews.internalFindViewById(R.id.languageList);
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LanguagesActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An Activity context receives the result under requestCode. Any other context only
            // starts the screen.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
