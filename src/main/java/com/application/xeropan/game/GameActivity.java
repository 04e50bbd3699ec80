/*
 * Runs the main hub screen: it loads island data, classrooms and assignments side by side as
 * jdeferred promises, then binds the bottom bar, the island page and any pending deep-link action.
 * Loading runs in a fixed order: showIsland or refreshIslandAndFetchNotificationsConcurrent
 * combine promises that always resolve, bind wires the bottom bar and asks for notifications, and
 * onIslandNotificationsShown finishes binding once that notification promise resolves. A 5000 ms
 * timeout binds the island if that promise stays pending. Event-bus subscribers and popup helpers
 * drive the shop, the pro offer, level jumps, name changes and a classroom join chain that moves
 * from code lookup to join request, profile fetch and user refresh. Shared state such as openKey,
 * island, the parked notification deferred and the pending camera result links these steps.
 */
package com.application.xeropan.game;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.application.xeropan.ClassRoomOnboardingActivity_;
import com.application.xeropan.ContactsActivity_;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.LessonCatalogueActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.NameRequest;
import com.application.xeropan.classroom.model.OpenClassroomConversationEvent;
import com.application.xeropan.classroom.model.RefreshMyClassesEvent;
import com.application.xeropan.classroom.model.RefreshUnreadMessagesEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.UnseenMessagesWrapper;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ClearOnBoardingLessonEvent;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.GiftCoinCollectedEvent;
import com.application.xeropan.core.event.IslandChangedEvent;
import com.application.xeropan.core.event.LoggedInAndUpdateIslandEvent;
import com.application.xeropan.core.event.OpenLevelChooserEvent;
import com.application.xeropan.core.event.OpenWithProOfferDialogEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.SalesPopupOnScreenEvent;
import com.application.xeropan.core.event.ShowMoreAboutPROScreenEvent;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.core.event.StartLessonEvent;
import com.application.xeropan.core.event.UpdateExpressionLearnerButtonBadgeEvent;
import com.application.xeropan.fragments.IntroFragment;
import com.application.xeropan.fragments.IntroFragment_;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.interfaces.OnNameChangedCallback;
import com.application.xeropan.models.ImageSpanDelegate;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OpenIslandDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.OpenWithProOfferDialogFragment;
import com.application.xeropan.shop.view.OpenWithProOfferDialogFragment_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.NotificationSettingsPopUpManager;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.hud.BottomBarView;
import com.application.xeropan.views.LessonRecommendationsView;
import com.application.xeropan.views.LevelJumpNoTestPopUpView;
import com.application.xeropan.views.LevelJumpNoTestPopUpView_;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_island)
public class GameActivity extends BaseIslandActivity {
    /**
     * Delay handed to RunTask.startTask by performIslandLevelUpWithoutMonster, so the island jump
     * starts a moment after the server confirms an island was opened.
     */
    private static final int COMIC_BOOK_SHOW_DELAY = 300;
    /**
     * Request code passed to lessonManager.startLesson when a deep-linked lesson is started from
     * startLesson.
     */
    private static final int LESSON_RESOLVE_CODE = 20001;

    /**
     * Bundle key written as true in onSaveInstanceState; onCreate reads it to tell a recreated
     * activity from a fresh launch and relaunch a clean instance.
     */
    public static final String STATE_SAVED = "StateSaved";
    public static int FIRST_MONSTER = 35463;
    /**
     * Request code compared in onActivityResult: with ContentActivity.RESULT_LEVEL_TEST_PASSED it
     * triggers a jump to selectedLevel + 1.
     */
    public static int LEVELUP_MONSTER = 35464;
    public static int INFO_CLICK = 12312;
    /**
     * Milliseconds, used with Handler.postDelayed by startLookingForTimeOut; after this wait the
     * island is bound even if the notification promise has not resolved.
     */
    private static final int TIME_OUT_THRESHOLD = 5000;
    private static final int TUTORIAL_ANIM_DURATION = 500;
    /**
     * Created in onCreate on the normal path; the popup methods create one if it is still null, so
     * they can run even when onCreate took the relaunch branch.
     */
    SimplePopupHelper simplePopupHelper;
    /**
     * Created only on the first showNameDialog call; the name callback uses it, so it is null
     * until then.
     */
    InputPopupHelper inputPopupHelper;

    @Extra
    boolean isShowLogin;
    @Extra
    boolean fromOnBoardingLesson;
    @Extra
    public boolean fromSplashScreen;
    @Extra
    int lessonId;
    /**
     * Paired with lessonId for the OPEN_LESSON_KEY deep link and forwarded when onCreate
     * relaunches the activity.
     */
    @Extra
    LessonType lessonType;
    /**
     * Deep-link selector read by handleDeeplink and openedFromDeepLink; each handled branch sets
     * it back to 0, so a positive value means an action is still pending.
     */
    @Extra
    int openKey;
    /**
     * Chat to open after island data loads; onIslandDataLoaded opens it with navigateToChat and
     * then sets it to null so later reloads do not reopen it.
     */
    @Extra
    String classRoomIdToOpen;

    /**
     * Full-screen overlay that swallows touches while visible (see setScreenAndBottomBarEnabled);
     * the shortcut deep link skips opening the shop while it is shown.
     */
    @ViewById
    FrameLayout clickTrap;
    /**
     * Overlay over the bottom bar, sized and made transparent by prepareBottomNavBarMask and
     * handed out through getBottomNavBarMask.
     */
    @ViewById
    FrameLayout bottomNavBarMask;


    /**
     * Saved across recreation by InstanceState; after a passed level test onActivityResult jumps
     * to selectedLevel + 1, e.g. 3 leads to island 4.
     */
    @InstanceState
    int selectedLevel = 0;
    /**
     * Set in onPause and cleared in onResume, so onResume reloads the island only after a real
     * pause and not on the first resume after creation.
     */
    boolean isPaused = false;

    @Bean
    protected LessonManager lessonManager;

    /**
     * Set when the classroom-join deep link is handled so openedForClassroomJoin stays true after
     * openKey has been reset to 0.
     */
    private boolean isClassroomOpen = false;

    /**
     * Last island returned by loadIsland; showPopUp, showLevelJumpPopUp,
     * shouldShowPopupOnLevelList and the practice deep link dereference it, so they need a
     * finished load.
     */
    private IslandDTO island;
    /**
     * Copied from cameraLaunched in onCreate; onActivityResult keeps the first camera result only
     * while this is true and then clears it.
     */
    protected boolean needToRestoreCameraResult;
    /**
     * Set at the end of onCreate; the relaunch check in onCreate only fires while it is still
     * false.
     */
    private boolean afterOnCreate;
    /**
     * Camera result held until the island is bound; only RESULT_OK is forwarded to the profile
     * page (pager index 2) with request code 747, after which it is set back to null.
     */
    private Integer pendingCameraResultCode = null;
    /**
     * Holds the deferred parked by a full-screen sale notification until a sales or pro-offer
     * event calls resolve(true) on it.
     */
    private Deferred pendingNotificationDeferred;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True from onCreate when opened with the classroom-join key until showClassroomJoinPopup has
     * shown its dialog; read through isDialogWillAppearOnIsland.
     */
    private boolean classroomJoinPopupWillShow = false;
    /**
     * Makes the input helper and name callback be built once; later showNameDialog calls reuse the
     * callback built with the first OnNameChangedCallback passed in.
     */
    private boolean nameChooserInitiated = false;
    /**
     * Non-null only while an island-load timeout is pending; stopLookingForTimeOut removes the
     * runnable and nulls both fields.
     */
    private Handler timeOutHandler;
    private Runnable timeOutRunnable;
    private InputPopupHelper.PopupCallback nameCallback;
    /**
     * Blocks a second name dialog while one is open or saving; cancel, a result and an error each
     * clear it.
     */
    private boolean nameChoosingInProgress;
    /**
     * Set by exit; onDestroy reads it after super.onDestroy and kills the process, clearing the
     * flag first.
     */
    private boolean isKillProcess = false;

    private NotificationSettingsPopUpManager notificationSettingsPopUpManager;

    public void setSelectedLevel(int level) {
        selectedLevel = level;
    }

    /**
     * Runs after the views are injected; a launch that follows the onboarding lesson posts
     * ClearOnBoardingLessonEvent so subscribers can drop that lesson's state.
     */
    @AfterViews
    protected void init() {
        if (fromOnBoardingLesson) {
            ServiceBus.triggerEvent(new ClearOnBoardingLessonEvent());
        }
    }

    /**
     * Builds the one PopupCallback that drives the name dialog: ok validates the text, shows
     * loading and calls changeUserName; the promise's done path stores the user and closes the
     * dialog, and its fail path shows the error with a way back into the dialog.
     */
    private void initNameCallback(final OnNameChangedCallback nameChangedCallback) {
        nameCallback = new InputPopupHelper.PopupCallback() {
            public void reopenNameDialog() {
                // Resets the input popup to its blank state with the same title and OK label,
                // keeping this callback so the next OK runs the same save path.
                inputPopupHelper.resetInput(GameActivity.this, getResources().getString(R.string.profile_change_name_popup_title), nameCallback, getResources().getString(R.string.profile_change_name_popup_ok_button_label));
            }

            public void onNameSaved(OnNameChangedCallback callback, UserDTO user) {
                // Reports the saved name from the returned user, not the typed text, so the caller
                // sees what the server stored.
                callback.onNameChanged(user.getName());
                inputPopupHelper.closeDialogs();
                showNameSavedDropdownNotification();//show saved name dropdown notification
            }

            public void onNameSaveFailed(String message) {
                // The lambda passed here reopens the name dialog, so the user can correct the name
                // after the error.
                inputPopupHelper.inputFailed(GameActivity.this, message, () -> reopenNameDialog(), true);
            }

            public void onNameChangeResult(final OnNameChangedCallback callback, final UserDTO user) {
                nameChoosingInProgress = false;
                // With a null user only the in-progress flag is cleared; nothing is stored and no
                // dialog call is made.
                if (user != null) {
                    app.setUser(user);
                    // Dialog work is posted with runOnUiThread so it runs on the main thread
                    // whatever thread the promise resolves on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNameSaved(callback, user);
                        }
                    });
                }
            }

            public void onNameChangeError(final String message) {
                nameChoosingInProgress = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onNameSaveFailed(message);
                    }
                });
            }

            @Override
            public void cancel() {
                nameChoosingInProgress = false;
            }

            @Override
            public void ok(String name) {
                // A name that fails StringUtils.isNameValid gets the wrong-input state and sends
                // no request.
                if (StringUtils.isNameValid(name)) {
                    inputPopupHelper.showLoading();
                    DeferredManager request = new DefaultDeferredManager();
                    Promise<UserDTO, String, Object> promise = changeUserName(StringUtils.getNameRequestFromString(name));
                    // The done and fail callbacks below are registered on the promise itself; the
                    // manager's when adds no further handling.
                    request.when(promise);
                    promise.done(new DoneCallback<UserDTO>() {
                        @Override
                        public void onDone(UserDTO user) {
                            onNameChangeResult(nameChangedCallback, user);
                        }
                    });
                    promise.fail(new FailCallback<String>() {
                        @Override
                        public void onFail(String message) {
                            onNameChangeError(message);
                        }
                    });
                } else {
                    inputPopupHelper.wrongInput(GameActivity.this);
                }
            }
        };
    }

    /**
     * Fallback path fired by the timeout: it binds the island page and applies a held camera
     * result only if the launch loading view is still visible, so it does nothing if
     * onIslandNotificationsShown already cleared that view. The timeout handler is always stopped
     * at the end.
     */
    private void finishIslandInitializationAtTimeOut(int level, IslandDTO islandDTO) {
        if (launchIslandLoadingViewIsVisible()) {
            if (adapter.getPage(0) instanceof IslandFragment) {
                ((IslandFragment) adapter.getPage(0)).bind(level, islandDTO, ClassRoomDataHolder.getClassRooms(), notificationHelper.hasNotification());
            }
            // Same camera hand-off as onIslandNotificationsShown: the result goes to the profile
            // page with request code 747, then the profile tab is selected.
            if (pendingCameraResultCode != null && pendingCameraResultCode.intValue() == RESULT_OK) {
                ((ProfileFragment) adapter.getPage(2)).onActivityResult(747, pendingCameraResultCode, null);
                pendingCameraResultCode = null;
                bottomBar.profileClick();
            }
            clearLaunchIslandLoadingView();
        }
        stopLookingForTimeOut();
    }

    /**
     * Only fetches when an invitation code is stored; getProfileForFriendInvitation then shows the
     * new-friend info bar.
     */
    private void callProfileWithInviterCodeToMakeFriends() {
        //add new friend
        if (app.getSettings().getInvitationCode() != null) {
            getProfileForFriendInvitation(app.getSettings().getInvitationCode());
        }
    }

    /**
     * Runs at the end of onIslandNotificationsShown, which can happen on every island bind. Each
     * branch resets openKey to 0 so its action runs once.
     */
    @Override
    public void handleDeeplink() {
        Log.d("DEEPLINK", "Open key: " + getOpenKey());
        if (getOpenKey() == SplashActivity.OPEN_SHOP_KEY) {
            setOpenKey(0);//used do default
            getBottomBar().shopClick();
        } else if (getOpenKey() == SplashActivity.OPEN_INVITE_KEY) {
            ContactsActivity_.intent(this).start();
            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_LESSON_KEY && getLessonId() != 0) {
            startLesson(getLessonId(), getLessonType());
            setOpenKey(0);//used do default
            setLessonId(0);
        } else if (getOpenKey() == SplashActivity.OPEN_PROFILE_KEY) {
            getBottomBar().profileClick();
            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_EXPRESSION_LEARNER_KEY) {
            ExpressionLearnerActivity_.intent(this).start();
            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY) {
            getBottomBar().shopClick();
            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_START_PRACTICE_KEY) {
            // Uses island.getId(), which is safe to read here because handleDeeplink runs after
            // bind, and bind follows a loadIsland that set island.
            ContentActivity_.intent(this).title(getString(R.string.gameHudItem_PRACTICE)).lessonType(LessonType.EXERCISE).id(island.getId()).start();
            setOpenKey(0);//used do default
            setLessonId(0);
        } else if (getOpenKey() == SplashActivity.FRIEND_INVITE_KEY) {
            callProfileWithInviterCodeToMakeFriends();
            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_PROFILE_NOTIFICATIONS) {
            getBottomBar().profileClick();
            // The profile tab is selected first so the notifications screen opens on top of it.
            showNotificationsScreen();
            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_CATALOGUE) {
            // Selects the library tab before starting the catalogue, so pressing back from the
            // catalogue lands on the library.
            getBottomBar().libraryClick();
            LessonCatalogueActivity_.intent(this).start();
            setOpenKey(0);//used do default
        } else if ((getOpenKey() == SplashActivity.OPEN_INVALID_CARD) || (getOpenKey() == SplashActivity.OPEN_SUBSCRIPTION_SETTINGS)) {
            try {
                // The link resource takes one format argument, filled with an empty string here;
                // any failure to parse or to start the view intent is caught and only logged.
                Uri uri = Uri.parse(getResources().getString(R.string.open_play_store_and_manage_subscription_link, ""));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                Log.d("ProBannerView-->", "Google Play can not open");
            }

            setOpenKey(0);//used do default
        } else if (getOpenKey() == SplashActivity.OPEN_LEAGUE) {
            Log.d("Deeplink", "openLeague");
            getBottomBar().profileClick();
            showLeagueScreen();
            setOpenKey(0);//used do default
        }  else if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_ASSIGNMENT) {
            showClassRoomScreen();
            setOpenKey(0);//used do default

        } else if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_JOIN) {
            Log.d("DEEPLINK", "get classroom by code");
            // Set before the join starts so openedForClassroomJoin keeps returning true once
            // openKey is cleared below.
            isClassroomOpen = true;
            // Passing true makes handleClassroomJoin show the join popup instead of starting the
            // join at once.
            handleClassroomJoin(true);
            setOpenKey(0);//used do default

        } else if (getOpenKey() == SplashActivity.OPEN_SHORTCUT_KEY) {
            // While the click trap is visible the shop is not opened, but the key is still cleared
            // below, so the shortcut is dropped rather than retried.
            if (clickTrap == null || clickTrap.getVisibility() != View.VISIBLE) {
                getBottomBar().shopClick();
                if (getShop() != null) {
                    getShop().setPurchaseType(SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER);
                }
            }

            setOpenKey(0);//used do default
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered before super.onCreate so the bus subscriptions exist while the base class
        // sets itself up.
        ServiceBus.register(this);

        super.onCreate(savedInstanceState);

        // When the system restores this activity from saved state outside a camera round trip, a
        // fresh instance is started with the same deep-link, push and notch extras and this one
        // finishes, so the screen is rebuilt from scratch instead of from a half-restored state.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_SAVED, false) && !afterOnCreate && !cameraLaunched) {
            GameActivity_.intent(this)
                    .openKey(openKey)
                    .fromSplashScreen(fromSplashScreen)
                    .lessonId(lessonId)
                    .notificationIdFromPush(notificationIdFromPush)
                    .pushNotificationId(pushNotificationId)
                    .lessonType(lessonType)
                    .notchSize(notchSize)
                    .start();
            finish();
        } else {
            simplePopupHelper = new SimplePopupHelper();
            // Clears the daily-task flag so the daily task can be shown again for this app
            // opening.
            app.getSettings().setDailyTaskIsShowedWhenAppOpened(false);
            // Remembers whether the camera was launched so onActivityResult keeps its result until
            // the island is ready.
            needToRestoreCameraResult = cameraLaunched;
        }

        // Set here rather than in handleDeeplink so isDialogWillAppearOnIsland is already true
        // while the island is still loading.
        if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_JOIN) {
            classroomJoinPopupWillShow = true;
        }
        afterOnCreate = true;
    }


    /**
     * Left empty so the base class does not set itself up early; bind calls super.setupBase() once
     * island data has arrived.
     */
    @Override
    public void setupBase() {
    }


    /**
     * Back is ignored while back press is disabled or the level chooser is animating. Off the
     * island it first closes the level chooser, else returns to the learning tab and closes any
     * dropdown; on the island it asks for exit confirmation, whose OK goes to onExitClicked.
     */
    @Override
    public void onBackPressed() {
        if (backPressEnabled && !levelChooserAnimInProgress) {
            if (!isIsland()) {
                if (levelChooserIsVisible) {
                    hideLevelChooser(null);
                } else {
                    bottomBar.learningClick();
                    DropDownHelper_.getInstance_(this).closePopup();
                }
            } else {
                simplePopupHelper.showWordInfoDialog(this, null, getResources().getString(R.string.App_ExitPopup_Description),
                        getResources().getString(R.string.App_ExitPopup_Cta_Ok), getResources().getString(R.string.App_ExitPopup_Cta_Cancel), 0, v -> onExitClicked(v), null, true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens only once the pager exists, so a level-chooser hide callback that arrives before the
     * views are ready does nothing.
     */
    public void openIslandIfPagerReady(int loadingLevel) {
        if (viewPager != null) {
            openIsland(loadingLevel);
        }
    }

    /**
     * The returned object is the same one handed to showNotificationWithDeferred. Whatever is
     * registered on it follows that method's resolve(true) calls.
     */
    public Promise showNotificationWithPromise() {
        DeferredObject deferred = new DeferredObject();
        showNotificationWithDeferred(deferred);
        deferred.promise();
        return deferred;
    }

    /**
     * Shows at most one thing: the welcome intro if it is not completed, else the pronunciation
     * intro, else a cached or freshly fetched notification. Each path calls resolve(true) on the
     * deferred unless a full-screen sale parks it; a null deferred is allowed and only skips the
     * resolve.
     */
    public void showNotificationWithDeferred(final Deferred deferred) {
        if (app.getUser() != null) {
            if (!app.getSettings().is4_0IntroCompleted()) {
                IntroFragment_.builder().expirationDay(0).remainingCoins(app.getUser().getVirtualCash()).introPopupType(IntroFragment.IntroPopupType.WELCOME).build().show(getSupportFragmentManager(), "intro");
                // The welcome intro also marks the pronunciation intro as seen, so the next call
                // skips straight to notifications.
                app.getSettings().set4_0IntroCompleted(true);
                app.getSettings().set4_0_PronunciationShown(true);
                app.getSettings().setNeedLessonIntro(false);

                // The same flags are also recorded through setOption, welcome and pronunciation as
                // 1 and the lesson intro as 0.
                setOption("intro_4_0_shown", 1);
                setOption("intro_4_0_pronunciation_shown", 1);
                setOption("need_lesson_intro", 0);
                if (deferred != null) deferred.resolve(true);
            } else if (!app.getSettings().is4_0_PronunciationShown()) {
                IntroFragment_.builder().expirationDay(0).remainingCoins(app.getUser().getVirtualCash()).introPopupType(IntroFragment.IntroPopupType.PRONUNCIATION).build().show(getSupportFragmentManager(), "intro");
                app.getSettings().set4_0_PronunciationShown(true);
                app.getSettings().setNeedLessonIntro(false);

                setOption("intro_4_0_pronunciation_shown", 1);
                setOption("need_lesson_intro", 0);
                if (deferred != null) deferred.resolve(true);
            } else {
                //Simple dropdown notification
                if (notificationHelper.hasNotification()) {
                    notificationHelper.showMessage(this, false);
                    if (deferred != null) deferred.resolve(true);
                } else {
                    webServerService.getNotification(new Callback<NotificationDTO>() {
                        @Override
                        public void failure(RetrofitError error) {
                            // A failed fetch still calls resolve(true), so a network error does not hold
                            // up the island binding chain.
                            if (deferred != null) deferred.resolve(true);
                        }

                        @Override
                        public void success(NotificationDTO notification, Response response) {
                            // Invalid or null notifications are dropped and resolve(true) is
                            // called at once.
                            if (notification != null && notification.isValid()) {
                                notificationHelper.addNotification(notification);
                                notificationHelper.showMessage(GameActivity.this, false);

                                // For these two sale types the deferred is parked in
                                // pendingNotificationDeferred rather than given resolve(true) here. Only
                                // onSalesPopupOnScreenEvent or onOpenWithProOfferDialog call
                                // resolve(true) on it afterwards; until then bind's
                                // onIslandNotificationsShown does not run, and the 5000 ms timeout
                                // is the fallback.
                                if (notification.getType() != null && (notification.getType() == NotificationType.SHOW_FULLSCREEN_SALE || notification.getType() == NotificationType.ISLAND_EXTRA_OFFER)) {
                                    pendingNotificationDeferred = deferred;
                                } else {
                                    if (deferred != null) deferred.resolve(true);
                                }
                            } else {
                                if (deferred != null) deferred.resolve(true);
                            }
                        }
                    });
                }
            }
        } else {
            // With no user loaded, nothing is shown and resolve(true) is called at once.
            if (deferred != null) deferred.resolve(true);
        }
    }

    @Override
    public void showNotification(NotificationDTO dto, final View.OnClickListener onOkClickListener, final View.OnClickListener onAnyClickListener) {
        // Delegates to showMessageOnce, which receives the OK and any-click listeners as given.
        notificationHelper.showMessageOnce(this, dto, onOkClickListener, onAnyClickListener);
    }


    protected Boolean openedFromDeepLink() {
        // Any positive openKey counts; handleDeeplink resets it to 0, so this is true only while a
        // deep-link action is pending.
        return openKey > 0;
    }

    @Subscribe
    public void onLoggedInAndUpdateIslandEvent(LoggedInAndUpdateIslandEvent event) {
    }

    @Subscribe
    public void startLessonEvent(StartLessonEvent event) {
    }

    /**
     * Outside a deep link the dialog is shown and the parked deferred is left alone; it then waits
     * for onSalesPopupOnScreenEvent or the bind timeout.
     */
    @Subscribe
    public void onOpenWithProOfferDialog(OpenWithProOfferDialogEvent event) {
        if (!openedFromDeepLink()) {
            OpenWithProOfferDialogFragment dialog = OpenWithProOfferDialogFragment_.builder().build();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else {
            // From a deep link the pro-offer dialog is skipped, but the parked deferred still gets
            // resolve(true), so the island binding chain continues.
            if (pendingNotificationDeferred != null) {
                pendingNotificationDeferred.resolve(true);
                pendingNotificationDeferred = null;
            }
        }
    }

    @Subscribe
    public void onSalesPopupOnScreenEvent(SalesPopupOnScreenEvent event) {
        if (pendingNotificationDeferred != null) {
            pendingNotificationDeferred.resolve(true);
            pendingNotificationDeferred = null;
        }

    }

    @Subscribe
    public void giftCoinCollected(GiftCoinCollectedEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Reloads the current island and notifications when coming back from a pause, then clears
     * classroomOpened so navigateToChat can open a chat again.
     */
    @Override
    protected void onResume() {
        synchronized (this) {
            super.onResume();
            if (isPaused) {
                refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
            }
            isPaused = false;
            classroomOpened = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("ONRESTART", "run");
    }

    public boolean isVisibleForUser() {
        return !isPaused;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Set before super so the flag is part of the saved bundle that onCreate checks on
        // recreation.
        savedInstanceState.putBoolean(STATE_SAVED, true);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // Clears the base class's first-start flag before stopping, so later starts are not
        // treated as the first.
        isFirstStart = false;
        super.onStop();
    }

    /**
     * Kills the process only after super.onDestroy when exit requested it; otherwise it
     * unregisters the receiver, cancels any pending island timeout and leaves the bus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isKillProcess) {
            isKillProcess = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        stopLookingForTimeOut();
        ServiceBus.unregister(this);
    }

    /**
     * Order matters: camera request codes return early, then a passed level test triggers a jump,
     * the daily-lesson result is posted, the result is forwarded to the login recommendation
     * fragment, and a successful classroom join may start onboarding.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 745 || requestCode == 69 || requestCode == 747) {
            // camera results are kept until the island is loaded
            if (needToRestoreCameraResult) {
                pendingCameraResultCode = resultCode;
                needToRestoreCameraResult = false;
            }
            return;
        }
        if (requestCode == LEVELUP_MONSTER && resultCode == ContentActivity.RESULT_LEVEL_TEST_PASSED) {
            // onActivityResult runs before onResume, so clearing isPaused stops onResume from
            // reloading the island while the jump below loads the next one.
            isPaused = false;
            if (levelChooserIsVisible) {
                // The level chooser is hidden first and the jump waits for its success callback,
                // so the two animations do not overlap.
                hideLevelChooser(new SimpleSuccessCallback() {
                    @Override
                    public void success() {
                        performIslandJump(selectedLevel + 1);
                    }
                });
            } else {
                performIslandJump(selectedLevel + 1);
            }
        }
        if (requestCode == LessonRecommendationsView.RESOLVE_DAILY_LESSON) {
            // Passes both codes on so subscribers can tell how the daily lesson closed.
            EventBus.getDefault().post(new DailyLessonCloseEvent(resultCode, requestCode));
        }

        if (getIslandFragment() != null) {
            IslandFragment islandFragment = getIslandFragment();
            if (islandFragment.getLoginRecommendationFragment() != null)
                islandFragment.getLoginRecommendationFragment().onActivityResult(requestCode, resultCode, data);
        }

        // After a successful classroom join from settings, onboarding starts only if the interest
        // chooser has not been shown, using the classroom stored in ClassRoomDataHolder.
        if (requestCode == SettingsActivity.CLASSROOM_JOIN_RESULT_CODE && resultCode == RESULT_OK && !app.getSettings().isClassroomInterestChooserShown()) {
            startClassRoomOnboarding(app.getStudent(), ClassRoomDataHolder.getClassroomToJoin());
        }
    }

    @Subscribe
    public void onShowMoreAboutPROScreen(ShowMoreAboutPROScreenEvent event) {
        // Open popups are closed first; the pro screen is shown only when the shop fragment
        // exists.
        simplePopupHelper.closeDialogs();
        if (getShop() != null) {
            getShop().prepareScreen(UxShopFragment.DisplayMode.MORE_ABOUT_PRO);
            showShop();
        }
    }

    @Subscribe
    public void onShowShopEvent(ShowShopEvent event) {
        simplePopupHelper.closeDialogs();
        if (getShop() != null) {
            // Unlike onShowMoreAboutPROScreen, showShop runs even when no shop fragment exists
            // yet.
            getShop().provideStartBestDealPurchaseCommand();
        }
        showShop();
    }

    @Subscribe
    public void onOpenLevelChooserEvent(OpenLevelChooserEvent event) {
        // Analytics fire only for requests from the profile; exceptions are swallowed so tracking
        // cannot stop the level chooser from opening.
        if (event != null && event.isFromProfile()) {
            try {
                AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SWITCH_LEVEL);
            } catch (Exception ex) {
            }
        }
        getBottomBar().levelChooserClick();
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // Becoming pro refetches the island list so islands that need a subscription show as open.
        if (event.isUserPro()) {
            levelListFragment.fetchIslands(null);
        }
    }

    /**
     * Slots follow the order given in showIsland: 0 holds the loadIsland result and 1 the
     * getClasses result. Both loaders call resolve(null) on failure instead of failing, so a
     * null island gets the error dialog.
     */
    public void onIslandDataLoaded(final int pendedLevel, MultipleResults results) {
        // A missing island result or a missing classes slot shows the error dialog, whose retry
        // reloads the same level.
        if (results.get(0) == null || results.get(0).getResult() == null || results.get(1) == null) {
            String message = getResources().getString(R.string.island_result_is_null);
            handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (!isFinishing()) {
                        showIsland(pendedLevel);
                    }
                }
            }));
            return;
        }

        // Classrooms are stored before the unread counts are fetched, so updateIslandItem can find
        // each classroom by id.
        if (results.get(1).getResult() != null) {

            ClassRoomDataHolder.setClassRooms((List) results.get(1).getResult());

            if (results.get(1).getResult() != null) {
                getUnreadMessagesForClasses((List) results.get(1).getResult());
            }
        }

        // bind starts the notification and deep-link steps; the chat is opened afterwards and its
        // id cleared so a reload does not open it again.
        bind(pendedLevel, (IslandDTO) results.get(0).getResult());
        if (classRoomIdToOpen != null) {
            navigateToChat();
            classRoomIdToOpen = null;
        }
    }

    private void navigateToChat() {
        // classroomOpened is reset in onResume, so one request opens the chat screen until the hub
        // comes back to the front.
        if (!classroomOpened) {
            classroomOpened =true;
            ClassRoomPagerActivity_.intent(this).
                    classRoom(ClassRoomDataHolder.getClassRoomById(classRoomIdToOpen))
                    .startingPage(1)
                    .openedFromIsland(true)
                    .start();
        }

    }

    /**
     * The list index is passed along so each background result updates the matching island item.
     */
    void getUnreadMessagesForClasses(List<ClassRoom> classes) {
        for (int i = 0; i < classes.size(); i++) {
            getUnreadMessageByClassId(classes.get(i), i);
        }
    }

    @Background
    void getUnreadMessageByClassId(final ClassRoom classRoom, final int position) {
        if (classRoom != null && classRoom.getChatRoomId() != null && app.getUser() != null) {
            classRoomChatService.setRestService(app.getUser().isNexusMember());
            classRoomChatService.getUnseenMessagesByChatRoomId(classRoom.getChatRoomId(), app.getAccessToken(), new Callback<UnseenMessagesWrapper>() {
                @Override
                public void failure(RetrofitError error) {
                    if (error != null) {
                        // network errors come without a response
                        String message = error.getResponse() != null ? error.getResponse().getReason() : "";
                        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                getUnreadMessageByClassId(classRoom, position);
                            }
                        }));
                    }
                }

                @Override
                public void success(UnseenMessagesWrapper unseenMessagesResponse, Response response) {
                    updateIslandItem(classRoom, position, unseenMessagesResponse.getTotal());
                    // Posted after updateIslandItem is queued so subscribers can refresh their own
                    // unread badges for this classroom and position.
                    ServiceBus.triggerEvent(new RefreshUnreadMessagesEvent(classRoom.getId(), position));
                }
            });
        }
    }

    @UiThread
    void updateIslandItem(ClassRoom classRoom, int position, int unseenMessageCount) {
        ClassRoomDataHolder.setUnreadMessagesCountForClassroom(classRoom.getId(), unseenMessageCount);
        if (adapter.getPage(0) instanceof IslandFragment) {
            if (ClassRoomDataHolder.getClassRoomById(classRoom.getId()) != null) {
                ((IslandFragment) adapter.getPage(0)).updateIslandItemByConversationId(ClassRoomDataHolder.getClassRoomById(classRoom.getId()), position);
            }
        }
    }

    /**
     * Pro users open the current island on the server directly. Others get the plain level-jump
     * popup when current stars reach the island's stars-for-change-level, else the popup with the
     * pro option; e.g. a threshold of 30 with 32 stars gives the plain popup and 20 stars gives
     * the pro one.
     */
    private void showPopUp(int islandId) {
        int increasedLevel = island.getStarsForChangeLevel();
        int currentLevel = app.getCurrentIsland();
        if (app.getUser().getState().getPayment().isProStatus()) {
            openIsland(currentLevel);
        } else {
            if (island.getCurrentStars() >= increasedLevel) {
                showLevelJumpPopUp();
            } else {
                showJumpPopUpWithProOption(increasedLevel, islandId);
            }
        }
    }

    public int getBottomBarHeight() {
        // Returns 0 before the bottom bar is injected.
        if (bottomBar != null) {
            return bottomBar.getHeight();
        } else
            return 0;
    }

    public void onIslandLoadTimeOut(int pendedLevel, IslandDTO islandDTO) {
        // The delayed runnable may fire after the activity started finishing or before the adapter
        // exists, so both cases return without binding.
        if (isFinishing() || adapter == null) {
            return;
        }
        finishIslandInitializationAtTimeOut(pendedLevel, islandDTO);
    }

    /**
     * Runs when the notification promise resolves, including after the timeout already bound the
     * page, in which case the page is bound again. The deep link is handled last so its action
     * runs on a bound island; if the parked deferred never resolves, handleDeeplink is not reached
     * from bind.
     */
    public void onIslandNotificationsShown(int pendedLevel, IslandDTO islandDTO, Object result) {
        if (adapter.getPage(0) instanceof IslandFragment) {
            ((IslandFragment) adapter.getPage(0)).bind(pendedLevel, islandDTO, ClassRoomDataHolder.getClassRooms(), notificationHelper.hasNotification());
        }
        if (pendingCameraResultCode != null && pendingCameraResultCode.intValue() == RESULT_OK) {
            ((ProfileFragment) adapter.getPage(2)).onActivityResult(747, pendingCameraResultCode, null);
            pendingCameraResultCode = null;
            bottomBar.profileClick();
        }
        if (launchIslandLoadingViewIsVisible()) {
            clearLaunchIslandLoadingView();
        }
        stopLookingForTimeOut();
        handleDeeplink();
    }

    private void startLookingForTimeOut(final int pendedLevel, final IslandDTO islandDTO) {
        // Created on the calling thread's looper; bind runs on the UI thread, so the timeout runs
        // there too.
        timeOutHandler = new Handler();
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                onIslandLoadTimeOut(pendedLevel, islandDTO);
            }
        };
        timeOutHandler.postDelayed(timeOutRunnable, TIME_OUT_THRESHOLD);
    }

    private void stopLookingForTimeOut() {
        // Safe to call repeatedly: with no pending timeout it does nothing.
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
    }

    /**
     * Popup button handler: the list argument is ignored, the monster for the given level is
     * fetched from the level list and open dialogs are closed.
     */
    public void onMonsterListLoaded(final int pendedLevel, List results) {
        levelListFragment.fetchMonster(pendedLevel);
        simplePopupHelper.closeDialogs();
    }

    @Background
    protected void openIsland(final int actualLevel) {
        Callback<Boolean> boolCb = new Callback<Boolean>() {
            @Override
            public void failure(RetrofitError error) {
                simplePopupHelper.closeDialogs();
                // The error text is the cause's toString, or empty when there is no error or
                // cause.
                String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            openIsland(actualLevel);
                        }
                    }
                }));
            }

            @Override
            public void success(Boolean opened, Response response) {
                if (opened != null && opened.equals(true)) {
                    simplePopupHelper.closeDialogs();
                    performIslandLevelUpWithoutMonster(app.getCurrentIsland() + 1);
                }
            }
        };

        OpenIslandDTO openIslandDTO = new OpenIslandDTO(actualLevel);
        webServerService.openIsland(openIslandDTO, boolCb);
    }

    /**
     * Step of the classroom join chain after the join request: a valid profile stores the joined
     * student and moves on to refreshLocalUser; an invalid profile stops the chain silently.
     */
    @Background
    public void getProfile(final Student student, final ClassRoom classRoom) {
        Callback<ProfileDTO> profileCB = new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            getProfile(student, classRoom);
                        }
                    }
                }));
            }

            @Override
            public void success(ProfileDTO result, Response response) {
                if (result != null && result.isValid()) {
                    GameActivity.this.app.setStudent(student);
                    refreshLocalUser(student, classRoom);
                }
            }
        };

        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), profileCB);
    }

    @Background
    void getProfileForFriendInvitation(final String inviterCode) {
        Callback<ProfileDTO> profileCB = new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            getProfileForFriendInvitation(inviterCode);
                        }
                    }
                }));
            }

            @Override
            public void success(ProfileDTO result, Response response) {
                if (result != null && result.isValid() && result.getInviterUserName() != null) {
                    final NotificationDTO notificationDTO = new NotificationDTO(NotificationType.SOMEBODY_FOLLOW_YOU,
                            "ic_notification_pipe_blue_bg", getResources().getString(R.string.new_friend_dropdown_notification_title),
                            EmojiParser.parseToUnicode(getResources().getString(R.string.new_friend_dropdown_notification_description, result.getInviterUserName())));
                    notificationDTO.setRelatedUserId(result.getInviterUserId());

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notificationHelper.showInfoBar(GameActivity.this, notificationDTO);
                        }
                    }, 400L);
                }
            }
        };
        webServerService.getProfileForFriendInvitation(ProfileScopes.getForSimpleUser(), inviterCode, profileCB);
    }

    @UiThread
    public void exit() {
        isKillProcess = true;
        finish();
    }

    @Background
    void startJoinRequest(final ClassRoom classRoom) {
        classRoomWebServerService.joinToClassWithInvitationToken(classRoom.getCode(), new Student(app.getSettings().getInvitationToken(),
                app.getUser().getName(), app.getAccessToken(), app.getUser().getProfileImageUrl(), app.getUser().getEmail(), app.getUser().getState().getPayment().isProStatus() ? 1 : 0, app.getUser().getId(), app.getUser().getLevel().getPoints(), Calendar.getInstance().getTime().toString(), new ArrayList<>()), new Callback<Student>() {
            @Override
            public void failure(RetrofitError error) {
                simplePopupHelper.closeDialogs();
                app.getSettings().setInvitationToken(null);
                ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), GameActivity.this, () -> restartJoinRequest(classRoom));
            }

            public void restartJoinRequest(ClassRoom classRoomArg) {
                startJoinRequest(classRoomArg);
            }

            @Override
            public void success(Student student, Response response) {
                app.getSettings().setInvitationToken(null);
                getProfile(student, classRoom);
            }
        });
    }

    @Background
    void handleClassroomJoin(final boolean show) {
        if (app.getSettings().getClassRoomCode() != null) {
            // A code matching the nexus_code_regex pattern, ignoring case, switches the classroom
            // service with setRestService(true); other codes leave the service as it was.
            if (Pattern.compile(getResources().getString(R.string.nexus_code_regex), Pattern.CASE_INSENSITIVE).matcher(app.getSettings().getClassRoomCode()).matches()) {
                classRoomWebServerService.setRestService(true);
            }
            classRoomWebServerService.getClassByCode(app.getSettings().getClassRoomCode(), new Callback<ClassRoom>() {
                @Override
                public void failure(RetrofitError error) {
                    Log.d("CLASSROOM", "get classroom failed.");
                    simplePopupHelper.closeDialogs();
                    ClassRoomErrorHandler.handleError(error, GameActivity.this, new ClassroomRetryCallback() {
                        @Override
                        public void onRetryRequest() {
                            retryHandleClassroomJoin(show);
                        }
                    });
                }

                public void retryHandleClassroomJoin(boolean doShow) {
                    handleClassroomJoin(doShow);
                }

                @Override
                public void success(ClassRoom classRoom, Response response) {
                    Log.d("CLASSROOM", "get classroom successful");
                    if (show) {
                        showClassroomJoinPopup(classRoom);
                    } else {
                        startJoinFlow(classRoom);
                    }
                }
            });
        }
    }

    /**
     * Users registered with a provider join at once. Others have the classroom stored in
     * ClassRoomDataHolder, then join at once if the interest chooser was already shown, or go to
     * onboarding with no student first.
     */
    public void startJoinFlow(ClassRoom classRoom) {
        if (app.getUser() != null && app.getUser().isRegisteredWithProvider()) {
            startJoinRequest(classRoom);
        } else {
            simplePopupHelper.closeDialogs();
            ClassRoomDataHolder.setClassroomToJoin(classRoom);

            if (app.getSettings().isClassroomInterestChooserShown()) {
                startJoinRequest(classRoom);
            } else {
                startClassRoomOnboarding(null, ClassRoomDataHolder.getClassroomToJoin());
            }

        }
    }

    private void startClassRoomOnboarding(Student student, ClassRoom classRoom) {
        // Reads app.getUser().getClassroomInfo(), so a loaded user is required; the name-and-login
        // step is requested when that info says the name screen is needed.
        ClassRoomOnboardingActivity_.intent(this).classRoom(classRoom).student(student).isNameChooserAndLoginNeeded(app.getUser().getClassroomInfo().isNeedToShowChangeNameScreen()).start();
    }

    @UiThread
    void doOnSuccessFullJoin(Student student, ClassRoom classRoom) {
        app.getSettings().setInvitationCode(null);
        app.getSettings().setClassRoomCode(null);
        simplePopupHelper.closeDialogs();
        if (!app.getSettings().isClassroomInterestChooserShown()) {
            app.getSettings().setInvitationCode(null);
            app.getSettings().setClassRoomCode(null);
            if (!app.getSettings().isClassroomInterestChooserShown()) {
                startClassRoomOnboarding(student, classRoom);
            }
        }
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classRoom, false, !app.getSettings().isClassroomInterestChooserShown(), true));
    }

    @UiThread
    void showClassroomJoinPopup(final ClassRoom classRoom) {
        Log.d("CLASSROOM", "show join popup");
        UXDialogManager popup = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.deeplink_classroom_invite_popup_join_to_classroom))
                .setMessage(getResources().getString(R.string.deeplink_classroom_invite_popup_message, classRoom.getName(), classRoom.getTeacher().getFullName(),
                        classRoom.getTeacher().getFullName(), classRoom.getTeacher().getEmail() != null ? classRoom.getTeacher().getEmail() : ""))
                .setNextButtonText(getResources().getString(R.string.classroom_join_popup_button_label))
                .setCancelButtonText(getResources().getString(R.string.deeplink_classroom_invite_popup_negative_button_label))
                .setNextButtonListener(list -> onClassroomFetched(classRoom, list))
                .setCancelCallback(() -> hideSimplePopups())
                .preventCancelCallbackInvokeOnDismiss()
                .build();
        simplePopupHelper.showUXDialog(this, popup, true);
        // Cleared after the dialog is handed to the helper, ending the window in which
        // isDialogWillAppearOnIsland reports true.
        classroomJoinPopupWillShow = false;
    }

    /**
     * Refreshes the user through salesFlowManager after the join; the done value is cast to
     * ProfileDTO and goes to onJoinProfileLoaded, the fail value is cast to RetrofitError and goes
     * to onJoinFailed.
     */
    final void refreshLocalUser(final Student student, final ClassRoom classRoom) {
        DeferredManager request = new DefaultDeferredManager();
        Promise userSubscribed = salesFlowManager.refreshUser();
        request.when(userSubscribed);
        userSubscribed.done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                onJoinProfileLoaded(student, classRoom, (ProfileDTO) result);
            }
        });
        userSubscribed.fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                onJoinFailed(student, classRoom, (RetrofitError) result);
            }
        });
    }

    public void hideSimplePopups() {
        simplePopupHelper.closeDialogs();
    }

    @Override
    public void setBackPressEnabled(boolean backPressEnabled) {
        // The bottom bar's clickability follows the back-press state so tabs cannot be switched
        // while back is blocked.
        getBottomBar().setBottomBarClickable(backPressEnabled);
        super.setBackPressEnabled(backPressEnabled);
    }


    @UiThread
    public void showJumpPopUpWithProOption(int increasedLevel, final int islandId) {
        if (simplePopupHelper == null) {
            simplePopupHelper = new SimplePopupHelper();
        }

        AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.PRO_LEVEL_UP);

        final LevelJumpNoTestPopUpView noTestView = LevelJumpNoTestPopUpView_.build(this);
        getShop().getBaseSubscriptionComponent().setPurchaseType(SubscriptionTrackingHelper.PurchaseType.UNLOCK_ISLAND);

        getShop().getTitleForPopupCTA(new UxShopFragment.CtaTitleCallback() {
            @Override
            public void ctaTitleReady(BillingVM billingVM, String ctaTitle, boolean trial) {
                if (noTestView != null) {
                    noTestView.setCtaTitle(billingVM, ctaTitle);
                }
            }

            @Override
            public void onFail(String ctaTitle, boolean trial) {
                if (noTestView != null) {
                    noTestView.setCtaTitle(null, ctaTitle);
                }
            }
        });


        UXDialogManager popup = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(getResources().getString(R.string.Level_Jump_Without_Test_Dialog_Message, String.valueOf(increasedLevel)))
                .setNextButtonText(getResources().getString(R.string.Level_Jump_Without_Test_Dialog_Next_Button))
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .setImageSpanDelegate(new ImageSpanDelegate(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Flag_Key), R.drawable.star_small, R.dimen.level_jump_popup_span_icon_size, R.dimen.level_jump_popup_span_icon_bottom_padding))
                .setNextButtonListener(list -> onMonsterListLoaded(islandId, list))
                .setLowerCustomView(noTestView)
                .showCloseButton().build();
        simplePopupHelper.showUXDialog(this, popup, false);
    }

    @UiThread
    public void showLevelJumpPopUp() {
        if (simplePopupHelper == null) {
            simplePopupHelper = new SimplePopupHelper();
        }
        // Despite its name this holds the island's stars-for-change-level, which is shown in the
        // message; Next opens the current level on the server through onLevelChooserRequested.
        int increasedLevel = island.getStarsForChangeLevel();
        final int currentLevel = app.getCurrentIsland();

        UXDialogManager popup = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Level_Jump_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_title_bottom_padding)))
                .setMessage(getResources().getString(R.string.Level_Jump_Dialog_Message, String.valueOf(increasedLevel)))
                .setMessageBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_message_bottom_padding)))
                .setNextButtonText(getResources().getString(R.string.Level_Jump_Dialog_Next_Button))
                .setImageSpanDelegate(new ImageSpanDelegate(getResources().getString(R.string.Level_Jump_Dialog_Flag_Key), R.drawable.star_small, R.dimen.level_jump_popup_span_icon_size, R.dimen.level_jump_popup_span_icon_bottom_padding))
                .setNextButtonListener(list -> onLevelChooserRequested(currentLevel, list))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, popup, false);
    }

    @UiThread
    public void showNotEnoughStarsForJumpPopUp(int currentLevel, final int islandId) {
        if (simplePopupHelper == null) {
            simplePopupHelper = new SimplePopupHelper();
        }

        UXDialogManager popup = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_title_bottom_padding)))
                .setMessage(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Message, String.valueOf(currentLevel)))
                .setMessageBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_message_bottom_padding)))
                .setNextButtonText(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Next_Button))
                .setCancelButtonText(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Stay))
                .setCancelButtonTopMargin(Math.round(getResources().getDimension(R.dimen.level_jump_popup_cancel_button_top_margin)))
                .setBottomMargin(Math.round(getResources().getDimension(R.dimen.level_jump_popup_bottom_padding)))
                .setImageSpanDelegate(new ImageSpanDelegate(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Flag_Key), R.drawable.star_small, R.dimen.level_jump_popup_span_icon_size, R.dimen.level_jump_popup_span_icon_bottom_padding))
                .setNextButtonListener(list -> onLevelSelected(islandId, list))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, popup, false);
    }

    public boolean nextLevelIsAvailable(MapDTO mapDTO, int nextMonsterLevel) {
        // Map islands are keyed "island_" plus the level, e.g. 7 becomes "island_7"; a level
        // missing from the map counts as available.
        MapIslandDTO mapIslandDTO = mapDTO.findMapIsland("island_" + nextMonsterLevel);
        return mapIslandDTO != null ? mapIslandDTO.isAvailable() : true;
    }

    /**
     * Reloads an island on resume or on request. Promise slots are 0 island, 1 notification, 2
     * classes and 3 assignments. The notification promise is part of the set, so a parked sale
     * deferred holds back the whole result until it resolves, and this path starts no timeout.
     */
    public void refreshIslandAndFetchNotificationsConcurrent(final int loadingLevel) {
        // app.getUser() is dereferenced here, so a user must be loaded before a refresh.
        Promise promise = new DefaultDeferredManager().when(loadIsland(loadingLevel), showNotificationWithPromise(), getClasses(app.getUser().isClassroomOrNexusMember()), getAssignments());
        promise.done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                onIslandPageResult(loadingLevel, (MultipleResults) result);
            }
        });
        promise.fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                onRefreshFailed(loadingLevel, (OneReject) result);
            }
        });
    }

    /**
     * Failure calls resolve(null) rather than failing, so the combined load still reaches onDone with an
     * empty island slot. Success also stores the island in the island field, saves the streak
     * count as flames and posts the badge update.
     */
    public Promise loadIsland(final int loadingLevel) {
        this.loadingLevel = loadingLevel;
        final DeferredObject deferred = new DeferredObject();
        webServerService.getThematicsByLevel(app.getCurrentLocale(), loadingLevel, new Callback<IslandDTO>() {
            @Override
            public void failure(RetrofitError error) {
                deferred.resolve(null);
            }

            @Override
            public void success(IslandDTO islandDTO, Response response) {
                if (islandDTO.getMyResults() != null) {
                    app.getSettings().setFlames(islandDTO.getMyResults().getCurrentStreakCount());
                }
                islandDTO.setUser(app.getUser());
                island = islandDTO;

                ServiceBus.triggerEvent(new UpdateExpressionLearnerButtonBadgeEvent(islandDTO.getBadgeInfo()));

                deferred.resolve(islandDTO);
            }
        });
        deferred.promise();
        return deferred;
    }


    /**
     * Classes come from slot 2 here, unlike showIsland's slot 1. The rebind is posted 400 ms later
     * on the main looper and happens only if the island result is non-null and the activity is
     * started; the bottom bar is made clickable again after it.
     */
    public void onIslandPageResult(final int pendedLevel, final MultipleResults result) {
        if (adapter.getPage(0) instanceof IslandFragment) {
            if (result.get(2) != null && result.get(2).getResult() != null) {
                ClassRoomDataHolder.setClassRooms((List) result.get(2).getResult());
                if (result.get(2).getResult() != null) {
                    getUnreadMessagesForClasses(ClassRoomDataHolder.getClassRooms());
                }
            }
            // The rebind runs after this delay, so the island and adapter page are read again at
            // run time rather than now.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (result.get(0).getResult() != null) {
                        if (GameActivity.this.isStarted()) {
                            ((IslandFragment) GameActivity.this.adapter.getPage(0)).bind(pendedLevel, (IslandDTO) result.get(0).getResult(), ClassRoomDataHolder.getClassRooms(), GameActivity.this.notificationHelper.hasNotification());
                            if (bottomBar != null) {
                                bottomBar.setBottomBarClickable(true);
                            }
                        }
                    }
                }
            }, 400L);
        }
    }

    public void onRefreshFailed(final int loadingLevel, OneReject result) {
        // The retry reruns the whole concurrent refresh for the same level unless the activity is
        // finishing.
        String message = getResources().getString(R.string.refresh_island_and_fetch_notifications_concurrent_failed);
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (!isFinishing()) {
                    refreshIslandAndFetchNotificationsConcurrent(loadingLevel);
                }
            }
        }));
    }

    /**
     * Resolves with the user from the returned profile; a failure calls reject with a fixed
     * localized message, and only if the deferred is still pending.
     */
    protected Promise<UserDTO, String, Object> changeUserName(final NameRequest nameRequest) {
        final Deferred deferred = new DeferredObject();
        Callback<ProfileDTO> nameSaveCB = new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                String message = GameActivity.this.getResources().getString(R.string.name_chooser_popup_error_message);
                if (deferred.isPending() && !deferred.isResolved()) {
                    deferred.reject(message);
                }
            }

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                deferred.resolve(profileDTO.getUser());
            }
        };
        webServerService.updateUserName(nameRequest, nameSaveCB);

        deferred.promise();
        return (Promise<UserDTO, String, Object>) deferred;
    }


    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public LessonType getLessonType() {
        return lessonType;
    }

    public int getOpenKey() {
        return openKey;
    }

    /**
     * handleDeeplink passes 0 after acting, which also makes openedFromDeepLink return false.
     */
    public void setOpenKey(int openKey) {
        this.openKey = openKey;
    }

    public void setClassRoomIdToOpen(String classRoomIdToOpen) {
        this.classRoomIdToOpen = classRoomIdToOpen;
    }

    public IslandDTO getIsland() {
        return island;
    }

    public Boolean isDialogWillAppearOnIsland() {
        return classroomJoinPopupWillShow;
    }

    public IslandFragment getIslandFragment() {
        // Null until the pager and adapter exist and page 0 holds an IslandFragment.
        if (viewPager != null && adapter != null && adapter.getPage(0) instanceof IslandFragment) {
            return (IslandFragment) adapter.getPage(0);
        }
        return null;
    }

    public String getFirstThematicName() {
        if (getIslandFragment() != null) {
            return getIslandFragment().getFirstThematicName();
        } else {
            // Returns an empty string when the island page is not available.
            return "";
        }
    }

    public void startLesson(final int lessonId, final LessonType lessonType) {
        // Fetches the lesson and hands a valid one to lessonManager with LESSON_RESOLVE_CODE. An
        // invalid lesson shows the server's error message, or an empty string, and both error
        // paths retry the same id and type.
        Callback<LessonDTO> lessonCallback = new Callback<LessonDTO>() {
            @Override
            public void failure(RetrofitError error) {
                String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            startLesson(lessonId, lessonType);
                        }
                    }
                }));
            }

            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                if (lessonDTO.isValid()) {
                    lessonManager.startLesson(GameActivity.this, lessonDTO, LESSON_RESOLVE_CODE, new LessonManager.LessonCallback() {
                        @Override
                        public void onLessonLocked() {
                            Log.d(getClass().getCanonicalName(), "onLessonLocked: ");
                        }

                        @Override
                        public void onLessonStarted() {
                            Log.d(getClass().getCanonicalName(), "onLessonStarted: ");
                        }
                    });
                } else {
                    String message = lessonDTO.getErrorMessage() != null ? lessonDTO.getErrorMessage() : "";
                    handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isFinishing()) {
                                startLesson(lessonId, lessonType);
                            }
                        }
                    }));
                }
            }
        };

        webServerService.getLesson(lessonId, lessonCallback);
    }

    public boolean openedForClassroomJoin() {
        // True while the classroom-join key is pending, and afterwards whenever isClassroomOpen
        // was set by handling it.
        return openKey == SplashActivity.OPEN_CLASSROOM_JOIN ? true : isClassroomOpen;
    }

    @Override
    public void showIsland() {
        Log.d("showIsland a main", "LEVEL--> " + String.valueOf(app.getCurrentIsland()));
        showIsland(app.getCurrentIsland());
    }

    public void showIsland(final int islandLevel) {
        // With the level chooser open it is hidden first and the animated switch runs in its
        // callback; otherwise the island loads directly.
        if (levelChooserIsVisible) {
            hideLevelChooser(new SimpleSuccessCallback() {
                @Override
                public void success() {
                    onIslandSwitchRequested(islandLevel);
                }
            });
        } else {
            showIsland(islandLevel, null);
        }

    }

    /**
     * First load of an island. Slots are 0 island, 1 classes and 2 assignments, matching what
     * onIslandDataLoaded reads. The learning tab is selected and hideFragments runs at once, while
     * the requests are still pending. Both cancel and retry on the error dialog reload the same
     * level.
     */
    public void showIsland(final int levelNo, final IslandFragment.IslandLoadingListener islandLoadingListener) {
        Log.d("ISLAND_LOAD", "showIsland");
        Log.d("showIsland", "LEVEL--> " + levelNo);
        getBottomBar().setSelectedItem(BottomBarView.MenuItem.LEARNING);

        // app.getUser() is dereferenced here, so a user must be loaded before the first island
        // load.
        Promise promise = new DefaultDeferredManager().when(loadIsland(levelNo), getClasses(app.getUser().isClassroomOrNexusMember()), getAssignments());
        promise.done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                onIslandDataLoaded(levelNo, (MultipleResults) result);
            }
        });

        promise.fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                if (islandLoadingListener != null) {
                    islandLoadingListener.onError();
                }
                String message = GameActivity.this.getResources().getString(R.string.island_result_rejected);

                handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onCancel() {
                        if (!isFinishing()) {
                            showIsland(levelNo);
                        }
                    }

                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            showIsland(levelNo);
                        }
                    }
                }));
            }
        });
        hideFragments();
    }

    public void showNotification() {
        // Passing null runs the same notification choice with no promise to resolve.
        showNotificationWithDeferred(null);
    }

    public void showNameDialog(OnNameChangedCallback nameChangedCallback) {
        // Ignored while a name dialog is already in progress; the dialog is prefilled with the
        // current user name, so a loaded user is required.
        if (!nameChoosingInProgress) {
            nameChoosingInProgress = true;
            if (!nameChooserInitiated) {
                inputPopupHelper = new InputPopupHelper();
                initNameCallback(nameChangedCallback);
                nameChooserInitiated = true;
            }
            inputPopupHelper.showWordInfoDialog(this, getResources().getString(R.string.profile_change_name_popup_title), app.getUser().getName(),
                    getResources().getString(R.string.profile_change_name_popup_ok_button_label),
                    getResources().getString(R.string.profile_change_name_popup_cancel_button_label), nameCallback);
        }
    }

    public void showLogin() {
    }

    /**
     * Non-members get resolve(null) and an emptied ClassRoomDataHolder without a request. On failure the
     * classroom error dialog is shown, but resolve(null) is still called so the combined load goes on.
     * On success the value passed on is ClassRoomDataHolder.getClassRooms(), not the assignment
     * list.
     */
    public Promise getAssignments() {
        final DeferredObject deferred = new DeferredObject();
        if (!app.getUser().isClassroomOrNexusMember()) {
            deferred.resolve(null);
            // Non-members have their classroom data cleared here as well as in getClasses, so no
            // stale assignments remain after leaving every class.
            ClassRoomDataHolder.clear();
        } else {
            classRoomWebServerService.getOpenAssignments(app.getUser().getId(), new Callback<AssignmentResponse>() {
                @Override
                public void failure(RetrofitError error) {
                    // The retry callback only starts a new getAssignments request; this call still
                    // resolves with null right after the dialog is shown.
                    ClassRoomErrorHandler.handleError(error, GameActivity.this, new ClassroomRetryCallback() {
                        @Override
                        public void onRetryRequest() {
                            getAssignments();
                        }

                    });
                    deferred.resolve(null);
                }

                @Override
                public void success(AssignmentResponse assignmentResponse, Response response) {
                    if (assignmentResponse != null) {
                        ClassRoomDataHolder.setAssignmentList(assignmentResponse.getAssignments());
                        deferred.resolve(ClassRoomDataHolder.getClassRooms());
                    } else {
                        deferred.resolve(null);
                    }
                }
            });
        }
        deferred.promise();
        return deferred;
    }

    /**
     * Unlike getAssignments, a failure here shows no error; it only calls resolve(null). A non-null list
     * is stored and announced with RefreshMyClassesEvent before resolve(classRooms).
     */
    public Promise getClasses(final boolean isClassroomOrNexusMember) {
        final DeferredObject deferred = new DeferredObject();
        if (!isClassroomOrNexusMember) {
            deferred.resolve(null);
            ClassRoomDataHolder.clear();
        } else {
            classRoomWebServerService.getClassRooms(app.getUser().getId(), new Callback<List<ClassRoom>>() {
                        @Override
                        public void failure(RetrofitError error) {
                            deferred.resolve(null);
                        }

                        @Override
                        public void success(List<ClassRoom> classRooms, Response response) {
                            if (classRooms != null) {
                                ClassRoomDataHolder.setClassRooms(classRooms);
                                // Posted before resolve so screens listening for
                                // RefreshMyClassesEvent update with the same list that the
                                // combined load receives.
                                ServiceBus.triggerEvent(new RefreshMyClassesEvent(classRooms));
                            }
                            deferred.resolve(classRooms);
                        }
                    }
            );
        }
        deferred.promise();
        return deferred;
    }


    @UiThread
    void bind(final int pendedLevel, final IslandDTO islandDTO) {
        if (isFinishing()) {
            return;
        }
        super.setupBase();
        if (islandDTO != null) {
            // islandDTO.getUser() was set by loadIsland, so the points shown come from the user
            // held when the island arrived.
            HudVM hudVM = new HudVM(app.getSettings().getFlames(), islandDTO, true, app.getCurrentIsland(), islandDTO.getUser().getPoints());

            bottomBar.bind(hudVM, new GameController() {
                @Override
                public boolean showIsland() {
                    showIslandFragment();
                    refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
                    return false;
                }

                @Override
                public void showMap() {
                    showMapFragment();
                }

                @Override
                public void showMyClasses() {
                    // My-classes and notifications open on top of the profile, so the profile tab
                    // is shown first.
                    showProfile();
                    showClassRoomScreen();
                }

                @Override
                public void showProfileAndNotifications() {
                    showProfile();
                    showNotificationsScreen();
                }

                @Override
                public void showShop() {
                    showShopFragment();
                }

                @Override
                public void showProfile() {
                    showProfileFragment();
                }

                @Override
                public void showLibrary() {
                    showLibraryFragment();
                }
            });
            app.setLastVisitedIsland(pendedLevel);
            ServiceBus.triggerEvent(new IslandChangedEvent());
            DeferredManager request = new DefaultDeferredManager();
            Promise promise = showNotificationWithPromise();
            request.when(promise);
            promise.done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    onIslandNotificationsShown(pendedLevel, islandDTO, result);
                }
            });
            // Started after the done callback is registered. If the notification promise had
            // already resolved, onIslandNotificationsShown ran first, so this timeout still fires
            // after 5000 ms but finds the loading view cleared and only drops the handler.
            startLookingForTimeOut(pendedLevel, islandDTO);
        } else {
            showIsland(app.getCurrentIsland(), null);
        }

    }

    /**
     * Levels below 13 go through the map, and 13 or above open the level chooser instead, e.g. 12
     * loads via the map and 13 opens the chooser. The full-screen loader is shown only while the
     * map is not initialized. An available level is loaded with the listener told first; otherwise
     * the level-jump popups decide.
     */
    public void showNewIslandById(final int nextMonsterLevel, final IslandFragment.IslandLoadingListener islandLoadingListener) {
        if (nextMonsterLevel < 13) {
            if (!levelListFragment.mapInitialized()) {
                showFullScreenLoading(300, 0.5F);
            }
            DeferredManager request = new DefaultDeferredManager();
            Promise<MapDTO, RetrofitError, Object> map = levelListFragment.getMap();
            request.when(map);
            map.done(new DoneCallback<MapDTO>() {
                @Override
                public void onDone(final MapDTO mapDTO) {
                    hideFullScreenLoading(null, true);
                    if (nextLevelIsAvailable(mapDTO, nextMonsterLevel)) {
                        if (islandLoadingListener != null) {
                            islandLoadingListener.onReadyToLoadIsland(nextMonsterLevel);
                        }
                        mapDTO.findMapIsland("island_" + nextMonsterLevel);
                        jumpToNextIsland(nextMonsterLevel, islandLoadingListener);
                    } else {
                        showPopUp(nextMonsterLevel);
                    }
                }
            });

            map.fail(new FailCallback<RetrofitError>() {
                @Override
                public void onFail(RetrofitError result) {
                    if (islandLoadingListener != null) {
                        islandLoadingListener.onError();
                    }
                    hideFullScreenLoading(null, true);
                    String message = (result != null && result.getCause() != null) ? result.getCause().toString() : "";
                    // The retry repeats the whole map check for the same level and listener unless
                    // the activity is finishing.
                    handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isFinishing()) {
                                showNewIslandById(nextMonsterLevel, islandLoadingListener);
                            }
                        }
                    }));
                }
            });
        } else {
            getBottomBar().levelChooserClick();
        }
    }

    /**
     * Advances the base class's loadingLevel, loads the island with the listener, then updates the
     * level list for the new island.
     */
    private void jumpToNextIsland(int islandId, IslandFragment.IslandLoadingListener islandLoadingListener) {
        loadingLevel++;
        showIsland(islandId, islandLoadingListener);

        levelListFragment.setUpLevelsAfterMonsterSuccess(islandId);
    }

    @UiThread
    protected void performIslandJump(final int islandId) {
        refreshLevelListWhenMonsterSuccess(islandId);
        showNewIslandWithAnimation(islandId);
    }

    @UiThread
    protected void performIslandLevelUpWithoutMonster(final int levelUp) {
        RunTask.startTask(COMIC_BOOK_SHOW_DELAY, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                performIslandJump(levelUp);
            }
        });
    }

    public void prepareBottomNavBarMask() {
        if (bottomNavBarMask != null) {
            // The mask is the bar's height minus the _7sdp dimension, e.g. 180 px minus 14 px
            // gives 166 px; it is made visible but fully transparent, so a caller can fade it in.
            int newHeight = bottomBar.getHeight() - Math.round(getResources().getDimension(R.dimen._7sdp));
            bottomNavBarMask.getLayoutParams().height = newHeight;
            bottomNavBarMask.setAlpha(0.0f);
            bottomNavBarMask.setVisibility(View.VISIBLE);
        }
    }

    public FrameLayout getBottomNavBarMask() {
        return bottomNavBarMask;
    }

    /**
     * Works only when the island page exists. It enables the continue-with-last-lesson logic,
     * hides the full-screen loader and leaves the profile tab if it is open. It then stops when
     * the requested island is already shown; otherwise it loads the new island while the listener
     * drives the page's loading animation or error state.
     */
    public void showNewIslandWithAnimation(final int nextMonsterLevel) {
        if (getIslandFragment() != null) {
            final IslandFragment islandFragment = (IslandFragment) adapter.getPage(0);

            if (adapter.getPage(selectedPagePosition) != null && adapter.getPage(0) instanceof IslandFragment) {
                ((IslandFragment) adapter.getPage(0)).setHasToEnableContinueWithLastLearnedLessonLogic(true);
            }

            hideFullScreenLoading(null, false);

            // Pager index 2 is the profile page; the island page is shown and the bar reset so the
            // jump is visible.
            if (viewPager.getCurrentItem() == 2) { //if profile is open
                showIslandFragment();

                bottomBar.resetFromProfileToLearning();

            }

            if (nextMonsterLevel == islandFragment.getCurrentIslandId()) //is the same island is opened
                return;

            showNewIslandById(nextMonsterLevel, new IslandFragment.IslandLoadingListener() { //need to open the new island
                @Override
                public void onError() {
                    if (islandFragment != null) islandFragment.handleIslandLoadingError();
                }

                @Override
                public void onReadyToLoadIsland(int islandLevel) {
                    if (islandFragment != null) islandFragment.startNextLevelLoadingAnim(islandLevel);
                }
            });
        }
    }


    public void setScreenAndBottomBarEnabled(boolean enabled) {
        // Disabling shows the click trap and makes it focusable and clickable so it swallows
        // touches; enabling hides it.
        if (clickTrap != null) {
            clickTrap.setFocusable(!enabled);
            clickTrap.setClickable(!enabled);
            clickTrap.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }

    }

    public boolean shouldShowPopupOnLevelList(int islandId) {
        int currentLevel = app.getCurrentIsland();
        int increasedLevel = island.getStarsForChangeLevel();
        // True when the user's current level is the one just before islandId, floored at 0, and
        // has enough stars; e.g. islandId 4, current 3, 30 stars with a threshold of 25 gives
        // true.
        return ((currentLevel == Math.max(0, islandId - 1)) && (island.getCurrentStars() >= increasedLevel));
    }

    public void onIslandSwitchRequested(int islandLevel) {
        if (viewPager != null) {
            showNewIslandWithAnimation(islandLevel);
        }
    }

    /**
     * Off the island with the level chooser open, a loader is shown and the level opens after the
     * chooser hides; otherwise the level is opened on the server at once.
     */
    public void onLevelChooserRequested(final int islandLevel, List results) {
        if (!isIsland() && levelChooserIsVisible) {
            showFullScreenLoading(300, 0.5F);
            hideLevelChooser(new SimpleSuccessCallback() {
                @Override
                public void success() {
                    openIslandIfPagerReady(islandLevel);
                }
            });
        } else {
            openIsland(islandLevel);
        }
    }

    private void showNameSavedDropdownNotification() {
        // Posted 400 ms later on the main looper, after the name dialog has closed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showNameSavedNotification();
            }
        }, 400L);
    }

    public void showNameSavedNotification() {
        notificationHelper.showInfoBar(this, new NotificationDTO(NotificationType.DEFAULT_DROPDOWN, "ic_notification_pipe_blue_bg",
                getResources().getString(R.string.dropdown_notification_name_saved_title),
                getResources().getString(R.string.dropdown_notification_name_saved_description)));
    }

    public boolean isIslandVisible() {
        // True only when the pager's current page is an IslandFragment.
        if (adapter != null && viewPager != null && adapter.getPage(viewPager.getCurrentItem()) instanceof IslandFragment) {
            return true;
        }
        return false;
    }

    public void onExitClicked(View v) {
        GameActivity.this.exit();
        // exit sets the kill flag and finishes the activity; System.exit then ends the process.
        System.exit(0);
    }

    public void onLevelSelected(int islandId, List dtos) {
        // Popup button handler: the list is ignored and islandId is opened on the server.
        openIsland(islandId);
    }


    @Subscribe
    public void onReloadIslandEvent(ReloadIslandEvent event) {
        refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
    }

    @Subscribe
    public void onOpenClassroomConversationEvent(OpenClassroomConversationEvent openClassroomConversationEvent) {
        // Unlike the onIslandDataLoaded path, the id is kept after navigating, and navigateToChat
        // does nothing while classroomOpened is still set.
        classRoomIdToOpen = openClassroomConversationEvent.getClassRoomId();
        navigateToChat();
    }

    public void onClassroomFetched(ClassRoom classRoom, List list) {
        // Popup button handler for the join dialog; the list is ignored.
        startJoinFlow(classRoom);
    }

    public void onJoinProfileLoaded(Student student, ClassRoom classRoom, ProfileDTO profileDTO) {
        // The refreshed profile is not used; the join finishes with the student and classroom from
        // earlier steps.
        doOnSuccessFullJoin(student, classRoom);
    }

    /**
     * The retry restarts the chain at getProfile, which refetches the profile and refreshes the
     * user again.
     */
    public void onJoinFailed(final Student student, final ClassRoom classRoom, RetrofitError error) {
        String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (!isFinishing()) {
                    getProfile(student, classRoom);
                }
            }
        }));
    }

}
