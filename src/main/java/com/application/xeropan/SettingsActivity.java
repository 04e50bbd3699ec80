/*
 * Runs the settings screen: after the views are injected, init builds the popup and share helpers,
 * fills the header labels and calls bindSettings, which binds every toggle and link row to a
 * handler and shows the content. fetchSettings then loads the server options in the background,
 * stores them on the user and binds again. Each change that must reach the server goes through a
 * background call (setOption, updateEmail, refreshUser, deleteProfile, redeemCoupon). Its callback
 * hands the result to a UI-thread notify method, or shows an error dialog whose retry repeats the
 * same call. Logout and profile deletion both end in clearUserAndLogOut, which wipes local user
 * data, deletes the Firebase instance id and restarts the app at the splash screen. cacheSize and
 * promotionCodeVerifyInProgress are state shared between handlers.
 */
package com.application.xeropan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.fragments.ClassroomJoinDialogActivity_;
import com.application.xeropan.fragments.SettingsLoginFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.DeleteProfileResponseDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.Goal;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.FileUtils;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.SettingLinkView;
import com.application.xeropan.views.SettingToggleView;
import com.application.xeropan.views.SettingsHeaderView;
import com.badoo.mobile.util.WeakHandler;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends XActivity {

    @Bean
    GoogleApiManager googleApiManager;
    /**
     * Injected instance used only when a profile deletion is confirmed; the other handlers fetch
     * the same manager through AnalyticsManager_.getInstance_.
     */
    @Bean
    AnalyticsManager analyticsManager;
    @Bean
    SalesFlowManager salesFlowManager;
    @ViewById
    SettingsHeaderView userIdLabel;
    @ViewById
    SettingsHeaderView buildLabel;
    @ViewById
    SettingsHeaderView versionLabel;
    @ViewById
    SettingsHeaderView memoryLabel;
    @ViewById
    TextView settingsFooter;
    @ViewById
    LinearLayout memorySeparator;
    @ViewById
    SettingToggleView lessonSounds;
    @ViewById
    SettingToggleView playAudioInSlowMode;
    @ViewById
    SettingToggleView motivationInTest;
    @ViewById
    SettingToggleView optionalAdaptiveTesting;
    @ViewById
    SettingLinkView joinToClassroom;
    @ViewById
    SettingLinkView promotionCode;
    @ViewById
    SettingLinkView questionnaire;
    @ViewById
    SettingLinkView rateUs;
    @ViewById
    SettingLinkView facebookShare;
    @ViewById
    SettingLinkView facebookLike;
    @ViewById
    SettingLinkView eMail;
    @ViewById
    SettingLinkView chooseLanguage;
    @ViewById
    SettingLinkView dailyRoutine;
    @ViewById
    SettingLinkView knowledgeBase;
    @ViewById
    SettingLinkView blog;
    @ViewById
    SettingLinkView privacyPolicy;
    @ViewById
    SettingLinkView termsAndConditions;
    @ViewById
    SettingLinkView versionHistory;
    @ViewById
    SettingLinkView deleteCache;
    @ViewById
    SettingLinkView logout;
    @ViewById
    SettingLinkView deleteProfile;
    /**
     * Faded in while logging out on devices without a notch; devices with a notch get showXLoading
     * instead.
     */
    @ViewById
    View loadingView;
    /**
     * bindSettings makes this visible with a fade only while it is GONE, so the reveal and
     * initLineCounterManager happen once although bindSettings runs again after fetchSettings.
     */
    @ViewById
    ScrollView scrollableRoot;
    @ViewById
    RelativeLayout mainRoot;
    /**
     * Hidden together with optionalAdaptiveTesting whenever the A/B flag for that feature is off.
     */
    @ViewById
    View optionalAdaptiveTestingDivider;
    @FragmentById
    TitleBar titleBar;
    /**
     * Set to null in onDestroy after it is destroyed, which is why onActivityResult checks it
     * before forwarding.
     */
    @FragmentById
    SettingsLoginFragment loginFragment;

    /**
     * Last measured cache size, written by getCacheSize and set to 0 by a successful deleteCache;
     * showCacheLabel reads it and treats 0 as an empty cache.
     */
    private long cacheSize;
    SimplePopupHelper simplePopupHelper;
    InputPopupHelper inputPopupHelper;
    LinkHelper linkHelper;
    ShareDialog shareDialog;
    /**
     * Overwritten from ClassRoomDataHolder each time a join finishes or onboarding starts, so it
     * always holds the most recent classroom to join.
     */
    ClassRoom classRoom;

    /**
     * Created in init on the UI thread; restartWithSplash only posts through it when it is
     * non-null.
     */
    private WeakHandler weakHandler;

    /**
     * Category keys attached to the SETTINGS_CHANGED analytics event, one for each kind of setting
     * change.
     */
    private static final String LEARNING_REMINDER_SETTING = "learning_reminder";
    private static final String MOTIVATION_SETTING = "motivation";
    private static final String SLOW_AUDIO_SETTING = "slow_audio";
    private static final String LESSON_SOUNDS_SETTING = "lesson_sounds";
    private static final String OPTIONAL_ADAPTIVE_TESTING = "optional_adaptive_testing";
    /**
     * Request codes: onActivityResult handles SURVEY, BETA_TESTER and CLASSROOM_JOIN directly, and
     * onRequestPermissionsResult handles REQUEST_PUSH.
     */
    public static int REQUEST_PUSH = 123;
    public static int SURVEY_RESULT_CODE = 2100;
    public static int RATE_US_RESULT_CODE = 2200;
    public static int BETA_TESTER_RESULT_CODE = 2300;
    public static int FACEBOOK_LIKE_RESULT_CODE = 2400;
    public static int CLASSROOM_JOIN_RESULT_CODE = 1222;

    private static int FOOTER_ANIM_DURATION = 200;

    /**
     * Set by onPromotionCodeClick and cleared only by the coupon popup's cancel, success or
     * failure paths; while it is true, further taps on the promotion row do nothing.
     */
    private boolean promotionCodeVerifyInProgress;

    /**
     * Order matters here: the Facebook SDK is initialised before the ShareDialog is created, the
     * helpers are created before any row can be tapped, and promotionPopupCallback is assigned
     * before the promotion row can open its popup.
     */
    @AfterViews
    public void init() {
        weakHandler = new WeakHandler();
        simplePopupHelper = new SimplePopupHelper();
        userActionManager.sendUserAction(UserActionType.USER_ACTION_OPEN_SETTINGS, 1);
        linkHelper = new LinkHelper(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareDialog = new ShareDialog(this);
        // callbackManager is not declared in this class; onActivityResult forwards codes it does
        // not handle itself to it, which is how share results reach this callback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // A finished share is stored as a server option; notifyOptionSetted then records
                // it locally and marks the share row as done.
                setOption("settings_facebook_share", true);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {

                // The dialog text falls back to an empty string when the SDK error has no cause.
                String errorDesc = "";

                if (error != null && error.getCause() != null) {
                    errorDesc = error.getCause().toString();
                }

                handleError(new DialogMessage(errorDesc, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter()));
            }
        });

        inputPopupHelper = new InputPopupHelper();
        titleBar.init(this, getString(R.string.menu_settings));
        // Binding happens before the labels below are filled, and again later when fetchSettings
        // brings the server options.
        bindSettings();
        // The screen expects a logged-in user: getUser() is dereferenced without a null check
        // here, in bindSettings and in the footer code.
        userIdLabel.setText(getResources().getString(R.string.settings_user_id, app.getUser().getInvitationCode()));
        buildLabel.setText(getResources().getString(R.string.build, "4.0.58"));
        versionLabel.setText(getResources().getString(R.string.version, String.valueOf(958000)));
        // The memory header and its separator are always hidden on this screen.
        memoryLabel.setVisibility(View.GONE);
        memorySeparator.setVisibility(View.GONE);
        // Built once and reused: the failure path passes this same callback back into resetInput,
        // so a wrong code reopens the same input and the next OK goes through here again.
        promotionPopupCallback = new InputPopupHelper.PopupCallback() {
            @Override
            public void cancel() {
                // finished with cancel
                promotionCodeVerifyInProgress = false;
            }

            @Override
            public void ok(String inputText) {
                // start the coupon verification request
                inputPopupHelper.showLoading();
                DeferredManager deferredManager = new DefaultDeferredManager();
                // The coupon request runs through verifyPromotionCode; done and fail are attached
                // directly to the returned promise.
                Promise<UserDTO, String, Object> promise = verifyPromotionCode(inputText);
                deferredManager.when(promise);
                promise.done(user -> {
                    promotionCodeVerifyInProgress = false;
                    // A null user skips the local update and the pro event, but the popup still
                    // reports success.
                    if (user != null) {
                        app.setUser(user);
                        // Tells other screens the current pro status from the redeemed user's
                        // payment state.
                        ServiceBus.triggerEvent(new ProSubscriptionEvent(user.getState().getPayment().isProStatus()));
                    }
                    // finished with success
                    runOnUiThread(() -> inputPopupHelper.inputSuccess(SettingsActivity.this,
                            () -> inputPopupHelper.closeDialogs()));
                });
                // checkFail is the error message the server sent with the rejection; inputFailed
                // shows it before the input is reset.
                promise.fail(checkFail -> {
                    promotionCodeVerifyInProgress = false;
                    // wrong code: reset the input and let the user try again
                    runOnUiThread(() -> inputPopupHelper.inputFailed(SettingsActivity.this, checkFail,
                            () -> inputPopupHelper.resetInput(SettingsActivity.this,
                                    getResources().getString(R.string.settings_add_promotion_code_popup),
                                    promotionPopupCallback)));
                });
            }
        };

        // After a sign-in through the embedded login fragment, the footer is re-evaluated with
        // animation, because it needs a social-provider id.
        loginFragment.setLoginListener(() -> refreshFooterText());

        // Runs in the background; local settings stay bound until the server answer arrives.
        fetchSettings();
    }

    /**
     * Fades the size label out over 300 ms and, when that ends, showCacheLabel fades it back in
     * with the current cacheSize, which deleteCache has just set to 0.
     */
    private void animateCacheClear() {
        AnimationHelper.alphaFadeOutWithBlowAnimation(deleteCache.getTextLabel(), 300, new Runnable() {
            @Override
            public void run() {
                showCacheLabel();
            }
        });
    }

    /**
     * Returns the whole days between the registration stamp and now as a string, or null for null
     * or unparsable input. Both times use the device's default time zone. Example: a registration
     * 10 days and 5 hours ago gives 882,000,000 ms, which convert truncates to "10".
     */
    private String calculatePassedDays(final String registrationDateString) {
        if (registrationDateString != null) {
            try {
                Date regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(registrationDateString);
                Date todayDate = Calendar.getInstance().getTime();
                long diffInMillisec = todayDate.getTime() - regDate.getTime();

                return String.valueOf(TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS));

            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Deletes both the internal and external cache directories. cacheSize is set to 0 and the
     * label animated only if neither deletion throws; any exception is only logged. Logout passes
     * false because the screen is about to be left.
     */
    private void deleteCache(boolean showLabel) {
        try {
            FileUtils.deleteDir(this.getCacheDir());
            FileUtils.deleteDir(this.getExternalCacheDir());
            cacheSize = 0;
            if (showLabel) {
                animateCacheClear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides returning a readable size string, this refreshes the cacheSize field that
     * showCacheLabel and the empty check in bindSettings depend on.
     */
    private String getCacheSize() {
        cacheSize = FileUtils.getCacheSize(this);
        return FileUtils.readableFileSize(cacheSize);
    }

    /**
     * Parses the stamp, reformats it as year-month and splits on "-" to get {year, month}. A month
     * of "03" becomes 3 because parseInt drops the leading zero. Null or unparsable input returns
     * null, which bindFooterText treats as "no footer".
     */
    private int[] getDatePartials(final String registrationDateString) {
        if (registrationDateString != null) {
            try {
                int[] dateArray = new int[2];
                Date regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(registrationDateString);
                String formattedDate = new SimpleDateFormat("yyyy-MM").format(regDate);
                String[] partials = formattedDate.split("-");

                dateArray[0] = Integer.parseInt(partials[0]);
                dateArray[1] = Integer.parseInt(partials[1]);

                return dateArray;

            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Chooses one string resource per month, 1 to 12, each formatted with the year. A non-positive
     * year or month, or a month above 12, returns null.
     */
    private String getFormattedRegistrationDate(int year, int month) {
        String formattedDate = null;
        if (year > 0 && month > 0) {
            switch (month) {
                case 1:
                    formattedDate = getResources().getString(R.string.settings_footer_text_january, String.valueOf(year));
                    break;
                case 2:
                    formattedDate = getResources().getString(R.string.settings_footer_text_february, String.valueOf(year));
                    break;
                case 3:
                    formattedDate = getResources().getString(R.string.settings_footer_text_march, String.valueOf(year));
                    break;
                case 4:
                    formattedDate = getResources().getString(R.string.settings_footer_text_april, String.valueOf(year));
                    break;
                case 5:
                    formattedDate = getResources().getString(R.string.settings_footer_text_may, String.valueOf(year));
                    break;
                case 6:
                    formattedDate = getResources().getString(R.string.settings_footer_text_june, String.valueOf(year));
                    break;
                case 7:
                    formattedDate = getResources().getString(R.string.settings_footer_text_july, String.valueOf(year));
                    break;
                case 8:
                    formattedDate = getResources().getString(R.string.settings_footer_text_august, String.valueOf(year));
                    break;
                case 9:
                    formattedDate = getResources().getString(R.string.settings_footer_text_september, String.valueOf(year));
                    break;
                case 10:
                    formattedDate = getResources().getString(R.string.settings_footer_text_october, String.valueOf(year));
                    break;
                case 11:
                    formattedDate = getResources().getString(R.string.settings_footer_text_november, String.valueOf(year));
                    break;
                case 12:
                    formattedDate = getResources().getString(R.string.settings_footer_text_december, String.valueOf(year));
                    break;
            }
        }

        return formattedDate;
    }

    /**
     * Null or empty input is false; otherwise the whole sequence must match the platform's email
     * pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * student may be null; that is what the RESULT_FIRST_USER path in onActivityResult passes.
     * Whether the name chooser and login step is shown comes from the user's classroom info.
     */
    private void startClassRoomOnboarding(final Student student) {
        classRoom = ClassRoomDataHolder.getClassroomToJoin();
        ClassRoomOnboardingActivity_.intent(this).classRoom(classRoom).student(student).isNameChooserAndLoginNeeded(app.getUser().getClassroomInfo().isNeedToShowChangeNameScreen()).start();
    }

    /**
     * The second argument is true only when the cache is empty.
     */
    public void showCacheLabel() {
        deleteCache.showTextLabel(FileUtils.readableFileSize(cacheSize), cacheSize == 0);
        AnimationHelper.alphaFadeInWithBlowAnimation(deleteCache.getTextLabel(), 300);
    }

    public void onFacebookLikeClick(View view) {
        openFacebookForLike();
    }

    /**
     * Analytics failures are swallowed so that the setting is saved even when tracking throws; the
     * other toggle handlers follow the same pattern.
     */
    public void onLessonSoundsToggled(CompoundButton buttonView, boolean isChecked) {
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(LESSON_SOUNDS_SETTING));
        } catch (Exception e) {
        }

        app.getSettings().setLessonSoundsEnabled(isChecked);
    }

    /**
     * The join event is sent first. Onboarding starts only when the classroom interest chooser has
     * not been shown yet, the same condition passed as the event's fourth argument.
     */
    public void onClassroomJoined(final Student student) {
        classRoom = ClassRoomDataHolder.getClassroomToJoin();
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classRoom, false, !app.getSettings().isClassroomInterestChooserShown(), false));
        if (!app.getSettings().isClassroomInterestChooserShown()) {
            startClassRoomOnboarding(student);
        }
    }

    /**
     * Animated variant of bindFooterText, used after a login finishes on this screen.
     */
    public void refreshFooterText() {
        bindFooterText(true);
    }

    /**
     * Opens an input popup prefilled with the user's current email. An empty entry and an invalid
     * entry both show an error and close the dialogs after 2 s. A valid entry shows success and,
     * after 1.5 s, closes the dialogs and sends the update.
     */
    public void onAddEmailClick(View view) {
        inputPopupHelper.showWordInfoDialog(this, getResources().getString(R.string.settings_add_email), app.getUser().getEmail(), null, null, new InputPopupHelper.PopupCallback() {
            @Override
            public void ok(final String email) {

                // The check for empty input comes first so that the empty case gets its own
                // message rather than the invalid-format one.
                if (email.isEmpty()) {
                    inputPopupHelper.inputFailed(SettingsActivity.this, "Please add a valid email address.", new InputPopupHelper.InputFailCallBack() {
                        @Override
                        public void closeCallBack() {

                            // Timer runs its task on its own thread, so closing the dialogs is
                            // posted to the UI thread. Each timer is cancelled once its task runs,
                            // which ends that thread.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            inputPopupHelper.closeDialogs();
                                        }
                                    });

                                }
                            }, 2000);
                        }
                    });
                } else {
                    if (isValidEmail(email)) {
                        inputPopupHelper.inputSuccess(SettingsActivity.this, new InputPopupHelper.InputSuccessCallBack() {

                            @Override
                            public void closeCallBack() {
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                inputPopupHelper.closeDialogs();
                                                // The dialogs close before the background update
                                                // starts; its result arrives later through
                                                // notifyEmailChange.
                                                updateEmail(email);
                                            }
                                        });
                                    }
                                }, 1500);
                            }
                        });
                    } else {
                        inputPopupHelper.inputFailed(SettingsActivity.this, "The entered email seems to be invalid.", new InputPopupHelper.InputFailCallBack() {
                            @Override
                            public void closeCallBack() {
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                inputPopupHelper.closeDialogs();
                                            }
                                        });

                                    }
                                }, 2000);
                            }
                        });
                    }
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    public void onSlowAudioToggled(CompoundButton buttonView, boolean isChecked) {
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(SLOW_AUDIO_SETTING));
        } catch (Exception e) {
        }

        app.getSettings().setSlowSoundPlayEnabled(isChecked);
    }

    /**
     * Acts only while the footer is GONE, so a footer that is already shown is never rewritten. It
     * becomes visible only when the registration date parses and the user has a Facebook or Google
     * id; the text gets the month-and-year label and the day count from calculatePassedDays.
     */
    void bindFooterText(boolean isAnimated) {
        if (settingsFooter.getVisibility() == View.GONE) {
            int[] datePartials = getDatePartials(app.getUser().getRegistrationDate());

            if (datePartials != null && loggedInWithSocialProvider()) {
                settingsFooter.setText(
                        getString(R.string.settings_footer_text,
                                getFormattedRegistrationDate(datePartials[0], datePartials[1]),
                                calculatePassedDays(app.getUser().getRegistrationDate())));

                // The animated fade is used after a login; the first bind from bindSettings just
                // makes the footer visible.
                if (isAnimated) {
                    AnimationHelper.alphaFadeInWithBlowAnimation(settingsFooter, FOOTER_ANIM_DURATION);
                } else {
                    settingsFooter.setVisibility(View.VISIBLE);
                }
            } else {
                settingsFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs from init and again after fetchSettings succeeds; each run binds every row again with
     * the current local values, replacing the listeners.
     */
    @UiThread
    void bindSettings() {
        lessonSounds.bindToggle(app.getSettings().getLessonSoundsEnabled(), new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onLessonSoundsToggled(compoundButton, isChecked);
            }
        });
        playAudioInSlowMode.bindToggle(app.getSettings().isSlowSoundPlayEnabled(), new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onSlowAudioToggled(compoundButton, isChecked);
            }
        });
        motivationInTest.bindToggle(app.getSettings().isTestMotivationEnabled(), new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onMotivationToggled(compoundButton, isChecked);
            }
        });

        // The A/B check is null-safe at each step, so a missing user or AB info simply hides the
        // toggle.
        boolean optionalAdaptiveTestingAbTestFeatureOpen = app.getUser() != null && app.getUser().getAbInfo() != null
                && app.getUser().getAbInfo().isOptionalAdaptiveTesting();

        if (optionalAdaptiveTestingAbTestFeatureOpen) {
            optionalAdaptiveTesting.bindToggle(app.getSettings().isOptionalAdaptiveTestingEnabled(), new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
                    onOptionalAdaptiveTestingToggled(compoundButton, isEnabled);
                }
            });
        } else {
            optionalAdaptiveTesting.setVisibility(View.GONE);
            optionalAdaptiveTestingDivider.setVisibility(View.GONE);
        }

        joinToClassroom.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJoinClassroomClick(view);
            }
        });

        promotionCode.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPromotionCodeClick(view);
            }
        });

        // The boolean passed to bindLink is the row's completed state, taken here from local
        // settings.
        questionnaire.bindLink(app.getSettings().IsSurveyCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSurveyClick(view);
            }
        });

        rateUs.bindLink(app.getSettings().IsRatingCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRateUsClick(view);
            }
        });

        facebookShare.bindLink(app.getSettings().isFacebookShareCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFacebookShareClick(view);
            }
        });

        facebookLike.bindLink(app.getSettings().IsUserLikedOnFacebook(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFacebookLikeClick(view);
            }
        });

        // The email row counts as completed only when the user has a non-empty email.
        eMail.bindLink(app.getUser().getEmail() != null && !app.getUser().getEmail().isEmpty(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddEmailClick(view);
            }
        });

        chooseLanguage.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChooseLanguageClick(view);
            }
        });
        // The sub-label shows the name of the language that matches the user's language code.
        chooseLanguage.setSubLabel(getResources().getString(LanguageSelection.findByIdentifier(app.getUser().getLanguageCode()).getLanguageName()));

        dailyRoutine.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDailyRoutineClick(view);
            }
        });

        knowledgeBase.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onKnowledgeBaseClick(view);
            }
        });

        blog.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBlogClick(view);
            }
        });

        privacyPolicy.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrivacyPolicyClick(view);
            }
        });

        termsAndConditions.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTermsClick(view);
            }
        });

        versionHistory.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVersionHistoryClick(view);
            }
        });

        deleteCache.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteCachePopupClick(view);
            }
        });

        // The cache size is measured again on every bind, which also refreshes cacheSize.
        deleteCache.showTextLabel(getCacheSize(), cacheSize == 0);

        logout.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoutPopupClick(view);
            }
        });

        deleteProfile.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteProfilePopupClick(view);
            }
        });

        // The footer is bound without animation here; the login paths use the animated variant.
        bindFooterText(false);

        if (scrollableRoot.getVisibility() == View.GONE) {
            scrollableRoot.setVisibility(View.VISIBLE);
            loginFragment.initLineCounterManager();
            AnimationHelper.alphaFadeInAnimation(scrollableRoot, 500);
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the task, so the splash screen becomes its only
     * activity and Back cannot return to a logged-out settings screen.
     */
    public void openSplash(){
        SplashActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
    }

    public void onChooseLanguageClick(View view) {
        LanguagesActivity_.intent(this).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void onMotivationToggled(CompoundButton buttonView, boolean isChecked) {
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(MOTIVATION_SETTING));
        } catch (Exception e) {
        }

        app.getSettings().setTestMotivationEnabled(isChecked);
    }

    /**
     * Shared end of logout and profile deletion. The lesson timer is disposed while the user still
     * exists, the default account is disconnected, caches are wiped without animation, then user
     * and student are cleared. The background FCM step finally restarts at splash.
     */
    @UiThread
    protected void clearUserAndLogOut() {

        // dispose timer
        if (app.getUser() != null && app.getUser().hasTimeInLessonsLimit()) {
            LessonTimer_.getInstance_(this).dispose();
        }

        if (UiUtils.hasNotch(this)) {
            showXLoading();
        } else {
            AnimationHelper.alphaFadeInAnimation(loadingView, 500);
        }

        loginFragment.clearDefaultAccountAndReconnect();
        deleteCache(false);
        app.clearUser();
        app.clearStudent();
        invalidateFcmToken();
    }

    /**
     * Uses the learning-reminder category for analytics before opening the daily-routine screen.
     */
    public void onDailyRoutineClick(View view) {
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(LEARNING_REMINDER_SETTING));
        } catch (Exception e) {
        }

        DailyRoutineActivity_.intent(this).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void onOptionalAdaptiveTestingToggled(CompoundButton buttonView, boolean isChecked) {
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SETTINGS_CHANGED.setCategory(OPTIONAL_ADAPTIVE_TESTING));
        } catch (Exception e) {
        }

        app.getSettings().setOptionalAdaptiveTestingEnabled(isChecked);
    }

    /**
     * Runs in the background. The lesson timer is disposed before the request. A valid, successful
     * response leads to the full logout; any other response or a network error shows a dialog
     * whose retry runs this method again unless the activity is finishing.
     */
    @Background
    protected void deleteProfile() {
        if (app.getUser() != null && app.getUser().hasTimeInLessonsLimit()) {
            LessonTimer_.getInstance_(this).dispose();
        }

        webServerService.deleteProfile(new Callback<DeleteProfileResponseDTO>() {
            @Override
            public void success(DeleteProfileResponseDTO deleteProfileResponse, Response response) {
                // deleteProfileResponse is assumed non-null; a null server error message becomes an empty string.
                if (deleteProfileResponse.isValid() && deleteProfileResponse.isSuccess()) {
                    clearUserAndLogOut();
                } else {
                    String msg = deleteProfileResponse.getErrorMessage() != null ? deleteProfileResponse.getErrorMessage() : "";
                    handleError(new DialogMessage(msg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            // retry call WS
                            if (!isFinishing()) {
                                deleteProfile();
                            }
                        }
                    }));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorDesc = "";

                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorDesc = retrofitError.getCause().toString();
                }

                handleError(new DialogMessage(errorDesc, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // retry call WS
                        if (!isFinishing()) {
                            deleteProfile();
                        }
                    }
                }));
            }
        });
    }

    /**
     * The join is handled after a 300 ms delay on the main looper, once the result from the join
     * dialog has been delivered.
     */
    @UiThread
    void doOnSuccessFullJoin(Student student) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            onClassroomJoined(student);
        }, 300);
    }

    public void onKnowledgeBaseClick(View view) {
        SimpleWebViewActivity_.intent(this).title(getResources().getString(R.string.knowledge_base_knowledge)).url(getResources().getString(R.string.knowledgeBaseLink)).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void onBlogClick(View view) {
        SimpleWebViewActivity_.intent(this).title(getResources().getString(R.string.knowledge_base_blog)).url(getResources().getString(R.string.blogLink)).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    /**
     * On success the options are stored on the current user, pushed into local settings and the
     * rows are bound again. Without a user the answer is dropped, and a failure is ignored,
     * leaving the local values in place.
     */
    @Background
    void fetchSettings() {
        webServerService.getSettings(new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO settings, Response response) {
                UserDTO currentUser = app.getUser();
                if (currentUser != null) {
                    currentUser.setUserSettings(settings);
                    // update local settings
                    userActionManager.updateLocalSettings(currentUser);
                    // rebind view
                    bindSettings();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The privacy and terms links come from I18nHelper, while the other web pages use string
     * resources.
     */
    public void onPrivacyPolicyClick(View view) {
        SimpleWebViewActivity_.intent(this).title(getResources().getString(R.string.privacy_policy_title)).url(I18nHelper_.getInstance_(this).getPPLink()).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    /**
     * Strings are read from the application's base context when the app object exists, and from
     * the activity's own resources otherwise.
     */
    @Override
    public Resources getResourcesForString() {
        if (app != null) {
            return app.getBaseContext().getResources();
        }
        else{
            return super.getResources();
        }
    }

    public void onTermsClick(View view) {
        SimpleWebViewActivity_.intent(this).title(getResources().getString(R.string.terms_and_conditions_title)).url(I18nHelper_.getInstance_(this).getTocLink()).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void onVersionHistoryClick(View view) {
        SimpleWebViewActivity_.intent(this).title(getResources().getString(R.string.settings_version_history)).url(getResources().getString(R.string.versionHistoryLink)).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    /**
     * deleteInstanceId is a blocking call, which is why this runs in the background. The restart
     * at splash is scheduled whether or not the deletion succeeds.
     */
    @Background
    void invalidateFcmToken() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            restartWithSplash();
        } catch (IOException exception) {
            exception.printStackTrace();
            restartWithSplash();
        }
    }

    /**
     * True only when the app locale is exactly "hu"; it decides whether the beta-tester result is
     * reported to the server.
     */
    public boolean isHungarianUser() {
        if (app.getAppLocale().equals("hu")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the confirm button has a listener; cancel passes null, so the dialog simply closes.
     */
    public void onDeleteCachePopupClick(View view) {
        simplePopupHelper.showWordInfoDialog(this,
                getResources().getString(R.string.settings_delete_cache_popup_title),
                getResources().getString(R.string.settings_delete_cache_popup_message),
                getResources().getString(R.string.settings_popup_delete_button),
                getResources().getString(R.string.settings_popup_cancel_button), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View confirmView) {
                        onDeleteCacheConfirmed(confirmView);
                    }
                }, null, false);

    }

    public void onLogoutPopupClick(View view) {
        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.settings_logout_popup_title), getResources().getString(R.string.settings_logout_popup_message), getResources().getString(R.string.settings_logout_popup_button), getResources().getString(R.string.settings_popup_cancel_button), 0, new View.OnClickListener() {
            @Override
            public void onClick(View confirmView) {
                onLogoutConfirmed(confirmView);
            }
        }, null, false);
    }

    public void onDeleteProfilePopupClick(View view) {
        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.settings_delete_profile_popup_title), getResources().getString(R.string.settings_delete_profile_popup_message), getResources().getString(R.string.settings_popup_delete_button), getResources().getString(R.string.settings_popup_cancel_button), 0, new View.OnClickListener() {
            @Override
            public void onClick(View confirmView) {
                onDeleteProfileConfirmed(confirmView);
            }
        }, null, false);
    }

    /**
     * True when either the Facebook ID or the Google+ ID is non-empty; getUser() must be
     * non-null.
     */
    protected boolean loggedInWithSocialProvider() {
        return (app.getUser().getFacebookId() != null && !app.getUser().getFacebookId().isEmpty()) ||
                (app.getUser().getGooglePlusId() != null && !app.getUser().getGooglePlusId().isEmpty());
    }

    /**
     * A tracking failure is logged and the join popup is still shown.
     */
    public void onJoinClassroomClick(View view) {
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.CLASSROOM_JOIN_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showManualJoinToClassroomPopup();
    }

    /**
     * The flag is set before the popup opens, so a second tap cannot open another coupon popup
     * until one of the callback paths clears it.
     */
    public void onPromotionCodeClick(View view) {
        if (!promotionCodeVerifyInProgress) {
            promotionCodeVerifyInProgress = true;
            inputPopupHelper.showWordInfoDialog(this, getResources().getString(R.string.settings_add_promotion_code_popup), null, getResources().getString(R.string.add_promotion_code_button_text), null, promotionPopupCallback);
        }
    }

    private InputPopupHelper.PopupCallback promotionPopupCallback;

    /**
     * A valid profile replaces the user and updates the email in local settings. An invalid one
     * shows its error, and retry runs this method again with the same profile object rather than
     * sending a new request.
     */
    @UiThread
    public void notifyEmailChange(final ProfileDTO profile) {
        if (profile.isValid()) {
            app.setUser(profile.getUser());
            app.getSettings().setEmail(profile.getUser().getEmail());

        } else {
            String msg = profile.getErrorMessage() != null ? profile.getErrorMessage() : "";
            handleError(new DialogMessage(msg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    // retry call WS
                    if (!isFinishing()) {
                        notifyEmailChange(profile);
                    }
                }
            }));
        }
    }

    /**
     * Called with the option key sent by setOption. Like, rating and beta keys fetch the user
     * again and set their local flag; the share key sets its flag and marks the share row. Other
     * keys and invalid responses change nothing here.
     */
    @UiThread
    public void notifyOptionSetted(String option, OptionsDTO optionsDTO) {
        if (optionsDTO.isValid()) {
            if (option.equals("facebook_liked")) {
                refreshUser();
                app.getSettings().setUserLikedOnFacebook(true);
            } else if (option.equals("rating_complete")) {
                refreshUser();
                app.getSettings().setRatingCompleted(true);
            } else if (option.equals("join_beta_tester_complete")) {
                refreshUser();
                app.getSettings().setJoinBetaTesterCompleted(true);
            } else if (option.equals("settings_facebook_share")) {
                app.getSettings().setFacebookShareCompleted(true);
                facebookShare.completeFacebookShare();
            }
        }
    }

    /**
     * Only a valid user replaces the stored one, and the title bar's coin display is refreshed
     * with animation.
     */
    @UiThread
    public void notifyRefreshUser(UserDTO user) {
        if (user.isValid()) {
            app.setUser(user);
            titleBar.updateCoin(true);
        }
    }

    public void onSurveyClick(View view) {
        linkHelper.openSurvey(SURVEY_RESULT_CODE);
    }

    /**
     * Routing order: the survey code, the beta code, Facebook SDK request codes (sent to the login
     * fragment), the classroom join code, and everything else to callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The survey counts as completed whenever it returns, whatever the result code.
        if (requestCode == SURVEY_RESULT_CODE) {
            app.getSettings().setSurveyCompleted(true);
        } else if (requestCode == BETA_TESTER_RESULT_CODE) {
            if (!isHungarianUser()) {
                setOption("join_beta_tester_complete", true);
            }
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (loginFragment != null) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == CLASSROOM_JOIN_RESULT_CODE) {
            // RESULT_OK joins with the stored student after a delay, RESULT_FIRST_USER starts
            // onboarding with no student, and any other result code does nothing.
            if (resultCode == RESULT_OK) {
                doOnSuccessFullJoin(app.getStudent());
            } else if (resultCode == RESULT_FIRST_USER) {
                startClassRoomOnboarding(null);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empties the scroll content and destroys the login fragment; setting the field to null makes
     * later onActivityResult calls skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scrollableRoot != null) {
            scrollableRoot.removeAllViews();
        }
        if (loginFragment != null) {
            loginFragment.destroy();
            loginFragment = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant turns on the practice reminder locally and on the server; an empty result array
        // is handled as a refusal.
        if (requestCode == REQUEST_PUSH) {
            // the results are empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setPushEnabled(true);
            } else {
                Toast.makeText(this, "Permission was not granted!", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // The daily-routine badge shows when the chosen goal is SKIP and notifications are
        // enabled. It is computed again on every resume, so returning from the daily-routine
        // screen updates it.
        if (dailyRoutine != null) {
            dailyRoutine.bindBagde(app.getSettings().getChosenGoal() == Goal.SKIP.ordinal()
                    && NotificationManagerCompat.from(this).areNotificationsEnabled());
        }
        super.onResume();
    }

    /**
     * Reacts only to logins made in the classroom context, refreshing the login buttons and fading
     * the footer in if it now applies.
     */
    @Subscribe
    public void onUserLoggedInEvent(UserLoggedInEvent event) {
        if (event.getLoginContext().equals(UserLoggedInEvent.LoginContext.CLASSROOM)) {
            loginFragment.initButtons();
            bindFooterText(true);
        }
    }

    public void openFacebookForLike() {
        // The option is sent before the page opens, so the like is recorded whether or not the
        // user actually likes the page.
        setOption("facebook_liked", true);
        linkHelper.openFacebookForLike(FACEBOOK_LIKE_RESULT_CODE);
    }

    public void onRateUsClick(View view) {
        // The local rating flag is set at once and again in notifyOptionSetted when the server
        // confirms.
        setOption("rating_complete", true);
        app.getSettings().setRatingCompleted(true);
        linkHelper.rateUsForSettings();
    }

    public void onFacebookShareClick(View view) {
        // Nothing happens when the share dialog cannot show link content. The post description
        // carries the user's invitation code and name.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.facebook_share_post_title))
                    .setContentDescription(getString(R.string.facebook_share_post_content, app.getUser().getInvitationCode(), app.getUser().getName()))
                    .setContentUrl(Uri.parse("http://language-app.example"))
                    .build();
            shareDialog.show(content);
        }
    }

    public void onDeleteCacheConfirmed(View view) {
        deleteCache(true);
    }

    /**
     * Fetches the profile with the simple-user scopes. A valid profile goes to notifyRefreshUser
     * and an invalid one is ignored; a network error offers a retry that runs this method again.
     */
    @Background
    public void refreshUser() {
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO.isValid()) {
                    notifyRefreshUser(profileDTO.getUser());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorDesc = "";

                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorDesc = retrofitError.getCause().toString();
                }

                handleError(new DialogMessage(errorDesc, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // retry call WS
                        if (!isFinishing()) {
                            refreshUser();
                        }
                    }
                }));
            }
        });

    }

    /**
     * Called from the background FCM step; posting through the handler created on the UI thread in
     * init moves the splash start onto that thread after 500 ms.
     */
    void restartWithSplash() {
        if (weakHandler != null) {
            weakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openSplash();
                }
            }, 500);
        }
    }

    public void onLogoutConfirmed(View view) {
        clearUserAndLogOut();
    }

    /**
     * Wraps one key and value as {"option": {key: "true" or "false"}}. For example,
     * setOption("rating_complete", true) sends {"option":{"rating_complete":"true"}}. A failure
     * offers a retry with the same pair.
     */
    @Background
    public void setOption(String option, boolean optionValue) {
        final HashMap<String, String> optionMap = new HashMap<>();
        optionMap.put(option, String.valueOf(optionValue));

        HashMap<String, HashMap<String, String>> optionBody = new HashMap<>();
        optionBody.put("option", optionMap);

        webServerService.setOption(optionBody, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                notifyOptionSetted(option, optionsDTO);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorDesc = "";

                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorDesc = retrofitError.getCause().toString();
                }

                handleError(new DialogMessage(errorDesc, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // retry call WS
                        if (!isFinishing()) {
                            setOption(option, optionValue);
                        }
                    }
                }));
            }
        });
    }

    /**
     * The local flag is updated before the server call, so it holds the new value even if the
     * request fails.
     */
    public void setPushEnabled(boolean isChecked) {
        app.getSettings().setPracticeReminderEnabled(isChecked);
        setOption("practice_reminder", isChecked);
    }

    /**
     * The dialog activity's result comes back to onActivityResult under
     * CLASSROOM_JOIN_RESULT_CODE.
     */
    @UiThread
    public void showManualJoinToClassroomPopup() {
        ClassroomJoinDialogActivity_.intent(this).startForResult(CLASSROOM_JOIN_RESULT_CODE);
    }

    public void onDeleteProfileConfirmed(View view) {
        try {
            // Uses the injected manager; a tracking failure is logged and the deletion still
            // starts.
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.DELETE_PROFILE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteProfile();
    }

    /**
     * The local flag is set first, then the value is sent as a server option.
     */
    public void toggleFollowNotificationEnabled(boolean isChecked) {
        app.getSettings().setFollowerNotificationEnabled(isChecked);
        setOption("follower_notifications_enabled", isChecked);
    }

    /**
     * The server's answer, valid or not, goes to notifyEmailChange. A network failure offers a
     * retry that resends the same email.
     */
    @Background
    public void updateEmail(final String email) {
        webServerService.updateEmail(email, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                notifyEmailChange(profileDTO);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorDesc = "";

                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorDesc = retrofitError.getCause().toString();
                }

                handleError(new DialogMessage(errorDesc, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            updateEmail(email);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Resolves with the redeemed user when the response is valid and rejects with the server's
     * error message otherwise. A null response or a network error shows an error dialog whose
     * retry sends the request again and settles this promise with its answer.
     */
    protected Promise<UserDTO, String, Object> verifyPromotionCode(final String coupon) {
        final Deferred<UserDTO, String, Object> deferred = new DeferredObject<>();

        webServerService.redeemCoupon(coupon, new Callback<RedeemCouponRestResponse>() {
            @Override
            public void success(RedeemCouponRestResponse response, Response httpResponse) {
                if (response != null) {
                    if (response.isValid()) {
                        deferred.resolve(response.getUser());
                    } else {
                        // The rejection value is the server's error message, which init's fail
                        // handler shows in the coupon popup.
                        deferred.reject(response.getErrorMessage());
                    }
                } else {
                    // A null body leaves the deferred unsettled until a retry answers, so the
                    // popup stays in its loading state until then.
                    String message = getResources().getString(R.string.redeem_coupon_rest_response_is_null);

                    handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isFinishing()) {
                                // The retry starts a new request and forwards its outcome into
                                // this deferred, so the done and fail handlers the first caller
                                // attached still fire.
                                verifyPromotionCode(coupon).done(deferred::resolve).fail(deferred::reject);
                            }
                        }
                    }));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorDesc = "";

                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorDesc = retrofitError.getCause().toString();
                }

                handleError(new DialogMessage(errorDesc, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            verifyPromotionCode(coupon).done(deferred::resolve).fail(deferred::reject);
                        }
                    }
                }));
            }
        });

        deferred.promise();

        return deferred;
    }
}
