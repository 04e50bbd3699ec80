/*
 * Subclass of GameActivity that fills the parent's service, extra, saved-state and view fields
 * around the parent's lifecycle, and reroutes selected parent methods onto the main thread or a
 * worker. onCreate makes this instance's notifier current while init_ and the parent's onCreate
 * run, then sets the island layout. setContentView then fires onViewChanged, which looks up the
 * views and calls initIsland and then init. Each overridden parent method only queues a task that
 * later runs the GameActivity body, so its effects are not visible when the call returns.
 */
package com.application.xeropan.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomChatService_;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.ux.hud.BottomBarView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * GameActivity with its beans, extras, saved state and views wired, its @UiThread methods posted
 * to the main thread and its @Background methods run on the background executor. Start it with
 * intent(context).
 */
public final class GameActivity_ extends GameActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance: listeners registered during init_ collect here, and setContentView
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the previous one, so
        // registrations made in init_ and in the parent's onCreate land here; the old one is put
        // back afterwards so later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the parent's onCreate already sees the services, the
        // intent extras and any restored fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so the view fields are still null
        // while that method runs.
        setContentView(R.layout.activity_island);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationHelper = NotificationHelper_.getInstance_(this);
        classRoomChatService = ClassRoomChatService_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        lessonManager = LessonManager_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        // With no extras bundle all ten fields keep their values; with a bundle, a missing key
        // gives false, 0 or null as Bundle defaults.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            isShowLogin = extras_.getBoolean("isShowLogin");
            fromOnBoardingLesson = extras_.getBoolean("fromOnBoardingLesson");
            fromSplashScreen = extras_.getBoolean("fromSplashScreen");
            lessonId = extras_.getInt("lessonId");
            // A value of another Serializable type under this key makes the cast throw
            // ClassCastException.
            lessonType = (LessonType) extras_.getSerializable("lessonType");
            openKey = extras_.getInt("openKey");
            classRoomIdToOpen = extras_.getString("classRoomIdToOpen");
            notificationIdFromPush = extras_.getInt("notificationIdFromPush");
            pushNotificationId = extras_.getString("pushNotificationId");
            notchSize = extras_.getInt("notchSize");
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a fresh start, so both fields keep their initial values; only a recreated
        // activity reads them back.
        if (savedInstanceState != null) {
            selectedLevel = savedInstanceState.getInt("selectedLevel");
            cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle_) {
        // Super first so the framework's own state is saved, then the two fields go in under the
        // keys restoreSavedInstanceState_ reads.
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("selectedLevel", selectedLevel);
        bundle_.putBoolean("cameraLaunched", cameraLaunched);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are reread from the new intent: if it has a bundle without "lessonId", lessonId
        // becomes 0 rather than keeping the old id.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change re-runs onViewChanged, so a second setContentView would run
        // initIsland and init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type fails only at the field assignment in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from activity_island leaves its field null.
        clickTrap = hasViews.internalFindViewById(R.id.clickTrap);
        bottomNavBarMask = hasViews.internalFindViewById(R.id.bottomNavBarMask);
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        bottomBar = hasViews.internalFindViewById(R.id.bottomBar);
        levelChooserContainer = hasViews.internalFindViewById(R.id.levelChooserContainer);
        screenContainer = hasViews.internalFindViewById(R.id.screenContainer);
        shopContainer = hasViews.internalFindViewById(R.id.shopContainer);
        launchIslandLoadingView = hasViews.internalFindViewById(R.id.launchIslandLoadingView);
        // initIsland and init run only after all eight view fields are set, initIsland first.
        initIsland();
        init();
    }

    private static void onUi(Runnable runnable) {
        // Queues the task for the main thread with no delay under an empty id.
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    /** Runs the task on the background executor; a Throwable goes to the default handler. */
    private static void inBackground(final Runnable runnable) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateIslandItem(final ClassRoom classRoom, final int position, final int unseenMessageCount) {
        // Arguments are final so the lambda can capture them; GameActivity_.super reaches the
        // parent body rather than this override, which would only queue the task again.
        onUi(() -> GameActivity_.super.updateIslandItem(classRoom, position, unseenMessageCount));
    }

    @Override
    public void exit() {
        // Returns before the parent's exit has run; any code after the call still executes first.
        onUi(() -> GameActivity_.super.exit());
    }

    @Override
    void doOnSuccessFullJoin(final Student student, final ClassRoom classRoom) {
        onUi(() -> GameActivity_.super.doOnSuccessFullJoin(student, classRoom));
    }

    @Override
    void showClassroomJoinPopup(final ClassRoom classRoom) {
        onUi(() -> GameActivity_.super.showClassroomJoinPopup(classRoom));
    }

    @Override
    public void showJumpPopUpWithProOption(final int increasedLevel, final int islandId) {
        onUi(() -> GameActivity_.super.showJumpPopUpWithProOption(increasedLevel, islandId));
    }

    @Override
    public void showLevelJumpPopUp() {
        onUi(() -> GameActivity_.super.showLevelJumpPopUp());
    }

    @Override
    public void showNotEnoughStarsForJumpPopUp(final int currentLevel, final int islandId) {
        onUi(() -> GameActivity_.super.showNotEnoughStarsForJumpPopUp(currentLevel, islandId));
    }

    @Override
    void bind(final int pendedLevel, final IslandDTO islandDTO) {
        onUi(() -> GameActivity_.super.bind(pendedLevel, islandDTO));
    }

    @Override
    protected void performIslandJump(final int islandId) {
        onUi(() -> GameActivity_.super.performIslandJump(islandId));
    }

    @Override
    protected void performIslandLevelUpWithoutMonster(final int levelUp) {
        onUi(() -> GameActivity_.super.performIslandLevelUpWithoutMonster(levelUp));
    }

    @Override
    void getUnreadMessageByClassId(final ClassRoom classRoom, final int position) {
        // The parent body runs on a worker thread; to reach views it has to go through one of the
        // main-thread overrides above.
        inBackground(() -> GameActivity_.super.getUnreadMessageByClassId(classRoom, position));
    }

    @Override
    protected void openIsland(final int actualLevel) {
        // Returns at once with no result; completion is only observable through what the parent
        // body does.
        inBackground(() -> GameActivity_.super.openIsland(actualLevel));
    }

    @Override
    public void getProfile(final Student student, final ClassRoom classRoom) {
        inBackground(() -> GameActivity_.super.getProfile(student, classRoom));
    }

    @Override
    void getProfileForFriendInvitation(final String inviterCode) {
        inBackground(() -> GameActivity_.super.getProfileForFriendInvitation(inviterCode));
    }

    @Override
    void startJoinRequest(final ClassRoom classRoom) {
        inBackground(() -> GameActivity_.super.startJoinRequest(classRoom));
    }

    @Override
    void handleClassroomJoin(final boolean show) {
        inBackground(() -> GameActivity_.super.handleClassroomJoin(show));
    }

    /**
     * Entry point for starting this activity: chain the extra setters, then start it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, GameActivity_.class);
        }

        /**
         * With an Activity context the request code is kept and the result comes back to that
         * activity; with any other context a plain start is done and the request code is dropped.
         * lastOptions carries any options set earlier on the builder.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Lets the caller chain a transition after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes under the exact key injectExtras_ reads; renaming one side alone
         * leaves the field at its default.
         */
        public IntentBuilder_ isShowLogin(boolean isShowLogin) {
            return super.extra("isShowLogin", isShowLogin);
        }

        public IntentBuilder_ fromOnBoardingLesson(boolean fromOnBoardingLesson) {
            return super.extra("fromOnBoardingLesson", fromOnBoardingLesson);
        }

        public IntentBuilder_ fromSplashScreen(boolean fromSplashScreen) {
            return super.extra("fromSplashScreen", fromSplashScreen);
        }

        public IntentBuilder_ lessonId(int lessonId) {
            return super.extra("lessonId", lessonId);
        }

        public IntentBuilder_ lessonType(LessonType lessonType) {
            // Stored as a Serializable and read back by getSerializable with a cast to LessonType.
            return super.extra("lessonType", lessonType);
        }

        public IntentBuilder_ openKey(int openKey) {
            return super.extra("openKey", openKey);
        }

        public IntentBuilder_ classRoomIdToOpen(String classRoomIdToOpen) {
            return super.extra("classRoomIdToOpen", classRoomIdToOpen);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

        public IntentBuilder_ pushNotificationId(String pushNotificationId) {
            return super.extra("pushNotificationId", pushNotificationId);
        }

        public IntentBuilder_ notchSize(int notchSize) {
            return super.extra("notchSize", notchSize);
        }
    }
}
