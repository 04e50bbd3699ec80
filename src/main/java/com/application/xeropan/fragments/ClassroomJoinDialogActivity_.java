/*
 * Binds the views of ClassroomJoinDialogActivity and starts it through an intent builder. onCreate
 * makes this instance's notifier current and registers itself while super.onCreate runs, then sets
 * the layout. setContentView fires the notifier, whose callback looks up the four views and then
 * calls init. startForResult uses the request code only when the context is an Activity.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import android.widget.EditText;
import android.widget.TextView;
import com.application.xeropan.R;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** ClassroomJoinDialogActivity with its views set; start it through intent(Context). */
public final class ClassroomJoinDialogActivity_ extends ClassroomJoinDialogActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while this notifier is current attach to it. Restoring the previous
        // notifier afterwards leaves other components' notifiers untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so init runs only once the views exist.
        setContentView(R.layout.activity_classroom_join_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call binds the views again and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type fails at the typed assignment in
        // onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id in the layout just set, and a missing id leaves its field
        // null.
        classCodeInput = (EditText) hasViews.internalFindViewById(R.id.classCodeInput);
        joinErrorLabel = (TextView) hasViews.internalFindViewById(R.id.joinErrorLabel);
        joinButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.joinButton);
        cancelButton = hasViews.internalFindViewById(R.id.cancelButton);
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ClassroomJoinDialogActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-Activity context cannot receive a result, so the request code is dropped and
            // the activity is started plainly.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
