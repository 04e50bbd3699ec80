/*
 * Wraps SettingsActivity so that its manager beans, views and fragments are set before its init
 * runs, and so that selected methods run on a fixed thread. onCreate injects the three managers,
 * runs the superclass, then sets the layout; this triggers onViewChanged, which looks up every
 * view and both fragments and calls init. refreshUser, setOption, updateEmail, deleteProfile,
 * fetchSettings and invalidateFcmToken are moved onto the background executor. bindSettings,
 * logout, the join popup, the join result and the notify methods are posted to the main thread. So
 * a background method that calls one of the latter has that UI work done on the main thread.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.fragments.SettingsLoginFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.views.SettingLinkView;
import com.application.xeropan.views.SettingToggleView;
import com.application.xeropan.views.SettingsHeaderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** SettingsActivity with its beans, views and fragments set and its threads applied; start it through intent(Context). */
public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in while super.onCreate runs, so listeners registered in
        // that window attach to this activity. The previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The beans are injected before super.onCreate, so they are already set when the
        // superclass's own onCreate runs.
        googleApiManager = GoogleApiManager_.getInstance_(this);
        analyticsManager = AnalyticsManager_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This is called after super.onCreate. The overridden setContentView notifies
        // onViewChanged, and that is where init runs.
        setContentView(R.layout.activity_settings);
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
        // Each cast must match the layout's element for that id, or a ClassCastException is thrown
        // here before init runs. An id that is absent from the layout leaves its field null.
        userIdLabel = (SettingsHeaderView) hasViews.internalFindViewById(R.id.userIdLabel);
        buildLabel = (SettingsHeaderView) hasViews.internalFindViewById(R.id.buildLabel);
        versionLabel = (SettingsHeaderView) hasViews.internalFindViewById(R.id.versionLabel);
        memoryLabel = (SettingsHeaderView) hasViews.internalFindViewById(R.id.memoryLabel);
        settingsFooter = (TextView) hasViews.internalFindViewById(R.id.settingsFooter);
        memorySeparator = (LinearLayout) hasViews.internalFindViewById(R.id.memorySeparator);
        lessonSounds = (SettingToggleView) hasViews.internalFindViewById(R.id.lessonSounds);
        playAudioInSlowMode = (SettingToggleView) hasViews.internalFindViewById(R.id.playAudioInSlowMode);
        motivationInTest = (SettingToggleView) hasViews.internalFindViewById(R.id.motivationInTest);
        optionalAdaptiveTesting = (SettingToggleView) hasViews.internalFindViewById(R.id.optionalAdaptiveTesting);
        joinToClassroom = (SettingLinkView) hasViews.internalFindViewById(R.id.joinToClassroom);
        promotionCode = (SettingLinkView) hasViews.internalFindViewById(R.id.promotionCode);
        questionnaire = (SettingLinkView) hasViews.internalFindViewById(R.id.questionnaire);
        rateUs = (SettingLinkView) hasViews.internalFindViewById(R.id.rateUs);
        facebookShare = (SettingLinkView) hasViews.internalFindViewById(R.id.facebookShare);
        facebookLike = (SettingLinkView) hasViews.internalFindViewById(R.id.facebookLike);
        eMail = (SettingLinkView) hasViews.internalFindViewById(R.id.eMail);
        chooseLanguage = (SettingLinkView) hasViews.internalFindViewById(R.id.chooseLanguage);
        dailyRoutine = (SettingLinkView) hasViews.internalFindViewById(R.id.dailyRoutine);
        knowledgeBase = (SettingLinkView) hasViews.internalFindViewById(R.id.knowledgeBase);
        blog = (SettingLinkView) hasViews.internalFindViewById(R.id.blog);
        privacyPolicy = (SettingLinkView) hasViews.internalFindViewById(R.id.privacyPolicy);
        termsAndConditions = (SettingLinkView) hasViews.internalFindViewById(R.id.termsAndConditions);
        versionHistory = (SettingLinkView) hasViews.internalFindViewById(R.id.versionHistory);
        deleteCache = (SettingLinkView) hasViews.internalFindViewById(R.id.deleteCache);
        logout = (SettingLinkView) hasViews.internalFindViewById(R.id.logout);
        deleteProfile = (SettingLinkView) hasViews.internalFindViewById(R.id.deleteProfile);
        loadingView = hasViews.internalFindViewById(R.id.loadingView);
        scrollableRoot = (ScrollView) hasViews.internalFindViewById(R.id.scrollableRoot);
        mainRoot = (RelativeLayout) hasViews.internalFindViewById(R.id.mainRoot);
        optionalAdaptiveTestingDivider = hasViews.internalFindViewById(R.id.optionalAdaptiveTestingDivider);
        // Both fragments come from the fragment manager by id rather than from a view lookup. If
        // no fragment is attached under an id by this point, its field is null when init runs.
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
        loginFragment = (SettingsLoginFragment) getSupportFragmentManager().findFragmentById(R.id.loginFragment);
        init();
    }

    /** @Background: the body on the background executor; a Throwable goes to the uncaught-exception handler. */
    private static void background(final Runnable body) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    body.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void refreshUser() {
        // super.refreshUser inside the lambda runs SettingsActivity's body, not this override, so
        // the task does not queue itself again; the same holds for every wrapper below.
        background(() -> super.refreshUser());
    }

    @Override
    public void setOption(final String option, final boolean optionValue) {
        background(() -> super.setOption(option, optionValue));
    }

    @Override
    public void updateEmail(final String email) {
        background(() -> super.updateEmail(email));
    }

    @Override
    protected void deleteProfile() {
        background(() -> super.deleteProfile());
    }

    @Override
    void fetchSettings() {
        background(() -> super.fetchSettings());
    }

    @Override
    void invalidateFcmToken() {
        background(() -> super.invalidateFcmToken());
    }

    @Override
    void bindSettings() {
        // These methods post super's body through UiThreadExecutor with no delay, so they may
        // return to their caller before the body has run. Code after such a call cannot rely on
        // its effects.
        UiThreadExecutor.runTask("", () -> super.bindSettings(), 0L);
    }

    @Override
    protected void clearUserAndLogOut() {
        // Because logout is posted too, a background method that calls it still has its UI work
        // done on the main thread.
        UiThreadExecutor.runTask("", () -> super.clearUserAndLogOut(), 0L);
    }

    @Override
    public void showManualJoinToClassroomPopup() {
        UiThreadExecutor.runTask("", () -> super.showManualJoinToClassroomPopup(), 0L);
    }

    @Override
    public void notifyEmailChange(final ProfileDTO profile) {
        // The captured profile is passed along unchanged, and the superclass body receives it on
        // the main thread.
        UiThreadExecutor.runTask("", () -> super.notifyEmailChange(profile), 0L);
    }

    @Override
    public void notifyOptionSetted(final String option, final OptionsDTO optionsDTO) {
        UiThreadExecutor.runTask("", () -> super.notifyOptionSetted(option, optionsDTO), 0L);
    }

    @Override
    public void notifyRefreshUser(final UserDTO user) {
        UiThreadExecutor.runTask("", () -> super.notifyRefreshUser(user), 0L);
    }

    /**
     * The joined Student is handed to the superclass handling, which runs on the main thread.
     */
    @Override
    void doOnSuccessFullJoin(final Student student) {
        UiThreadExecutor.runTask("", () -> super.doOnSuccessFullJoin(student), 0L);
    }

    /**
     * The builder targets SettingsActivity_, so a screen started through it gets the injection
     * above.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity, the request code comes back through that Activity's
            // onActivityResult. From another context the screen starts without a result and
            // requestCode is dropped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
