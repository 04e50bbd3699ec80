/*
 * Subclass that fills the annotated fields of ClassRoomPagerActivity: onCreate copies the intent
 * extras into classRoom, startingPage and openedFromIsland, and setContentView then binds the four
 * views and runs init. IntentBuilder_, returned by intent(context), writes the same three keys
 * into the launching intent.
 */
package com.application.xeropan.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomPagerActivity_ extends ClassRoomPagerActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_; renaming one side alone leaves
     * the field at its default.
     */
    public static final String CLASS_ROOM_EXTRA = "classRoom";
    public static final String STARTING_PAGE_EXTRA = "startingPage";
    public static final String OPENED_FROM_ISLAND_EXTRA = "openedFromIsland";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one so the registration below attaches
        // to it, and puts the previous one back after super.onCreate so later components register
        // elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras go in before super.onCreate and setContentView, so init already sees classRoom
        // and startingPage.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_classroom_pager);
    }

    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        // A missing key leaves the field's default: null classRoom, page 0, false; init needs a
        // non-null classRoom for getName.
        if (extras != null) {
            if (extras.containsKey(CLASS_ROOM_EXTRA)) {
                classRoom = (ClassRoom) extras.getSerializable(CLASS_ROOM_EXTRA);
            }
            if (extras.containsKey(STARTING_PAGE_EXTRA)) {
                startingPage = extras.getInt(STARTING_PAGE_EXTRA);
            }
            if (extras.containsKey(OPENED_FROM_ISLAND_EXTRA)) {
                openedFromIsland = extras.getBoolean(OPENED_FROM_ISLAND_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets onViewChanged find the views; every call here
        // rebinds them and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        className = hasViews.internalFindViewById(R.id.className);
        assignmentsTab = hasViews.internalFindViewById(R.id.assignmentsTab);
        chatTab = hasViews.internalFindViewById(R.id.chatTab);
        pager = hasViews.internalFindViewById(R.id.pager);
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, ClassRoomPagerActivity_.class);
        }

        public IntentBuilder_ classRoom(ClassRoom classRoom) {
            return super.extra(CLASS_ROOM_EXTRA, classRoom);
        }

        public IntentBuilder_ startingPage(int startingPage) {
            return super.extra(STARTING_PAGE_EXTRA, startingPage);
        }

        public IntentBuilder_ openedFromIsland(boolean openedFromIsland) {
            return super.extra(OPENED_FROM_ISLAND_EXTRA, openedFromIsland);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Without an Activity context the request code is dropped and the activity starts
            // normally, so no result comes back.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
