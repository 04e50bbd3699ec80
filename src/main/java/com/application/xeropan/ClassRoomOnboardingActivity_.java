/*
 * Subclass that copies the intent extras into the onboarding fields, binds the three interest
 * chooser views, runs init, and offers a builder for the start intent. In onCreate the extras are
 * read before the parent's onCreate and the layout is set afterwards. Setting the layout notifies
 * onViewChanged, which looks up the views and calls init, so init sees both the extras and the
 * views. IntentBuilder_ writes the same keys that injectExtras_ reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomOnboardingActivity_ extends ClassRoomOnboardingActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder and by injectExtras_. Renaming one side alone leaves
     * the matching field at its default.
     */
    public static final String CLASS_ROOM_EXTRA = "classRoom";
    public static final String STUDENT_EXTRA = "student";
    public static final String IS_NAME_CHOOSER_AND_LOGIN_NEEDED_EXTRA = "isNameChooserAndLoginNeeded";

    /**
     * This notifier belongs to this instance. It is made current only during onCreate, so the
     * listener registered there is attached to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, and that notifier is put back once
        // the parent's onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_classroom_onboarding);
    }

    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each field is set only when its key is present. An absent key leaves classRoom and
            // student null and the flag false.
            if (extras.containsKey(CLASS_ROOM_EXTRA)) {
                classRoom = (ClassRoom) extras.getSerializable(CLASS_ROOM_EXTRA);
            }
            if (extras.containsKey(STUDENT_EXTRA)) {
                student = (Student) extras.getSerializable(STUDENT_EXTRA);
            }
            if (extras.containsKey(IS_NAME_CHOOSER_AND_LOGIN_NEEDED_EXTRA)) {
                isNameChooserAndLoginNeeded = extras.getBoolean(IS_NAME_CHOOSER_AND_LOGIN_NEEDED_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Calls onViewChanged after every layout set, which rebinds the views and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        interestChooser = hasViews.internalFindViewById(R.id.interestChooser);
        interestChooserTitle = hasViews.internalFindViewById(R.id.interestChooserTitle);
        interestChooserDone = hasViews.internalFindViewById(R.id.interestChooserDone);
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, ClassRoomOnboardingActivity_.class);
        }

        public IntentBuilder_ classRoom(ClassRoom classRoom) {
            return super.extra(CLASS_ROOM_EXTRA, classRoom);
        }

        public IntentBuilder_ student(Student student) {
            return super.extra(STUDENT_EXTRA, student);
        }

        public IntentBuilder_ isNameChooserAndLoginNeeded(boolean isNameChooserAndLoginNeeded) {
            return super.extra(IS_NAME_CHOOSER_AND_LOGIN_NEEDED_EXTRA, isNameChooserAndLoginNeeded);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an Activity context, the result comes back to that activity under requestCode.
            // Any other context just starts the screen, and the request code is unused.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
