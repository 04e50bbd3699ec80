/*
 * Wires a SocialLoginFragment around the parent's logic. onCreate makes this instance's notifier
 * current while init_ registers the fragment and fetches the app and manager instances, then
 * restores the previous notifier. onCreateView keeps the parent's view or inflates
 * fragment_social_login. onViewCreated fires the notifier, so onViewChanged binds four views and
 * then runs initBase and init. Six overrides hand the parent's body to the UI thread and seven run
 * it on the background executor, so these steps can be started from either thread.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.GoogleContactsManager_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** SocialLoginFragment with its views and beans set and its threads applied; create it through builder(). */
public final class SocialLoginFragment_ extends SocialLoginFragment implements HasViews, OnViewChangedListener {

    /**
     * Root of the inflated layout; internalFindViewById searches only inside it and gives null
     * until onCreateView has set it.
     */
    private View contentView_;
    /**
     * Holds the listeners registered during this instance's onCreate; it is fired once, from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the parent wins; otherwise the layout is inflated unattached, because the
        // fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_social_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super so the parent's own view setup is finished before fields are bound and
        // init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends the registration in init_ to this instance's notifier; restoring the old
        // one afterwards keeps other components from registering on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the beans are already set if the parent's onCreate reads
        // them.
        init_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // onCreate comes after the fragment is attached, so getActivity is available for these
        // lookups.
        webServerService = WebServerService_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        startButtonContainer = (PercentRelativeLayout) hasViews.internalFindViewById(R.id.startButtonContainer);
        textSwitcher = (TextSwitcher) hasViews.internalFindViewById(R.id.textSwitcher);
        uxFacebookLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        // initBase runs before init, and both run only after every view field is bound.
        initBase();
        init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of another type fails with ClassCastException at the
        // caller's assignment.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    private static void background(final Runnable body) {
        // Zero delay queues the body for immediate execution on a pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    body.run();
                } catch (Throwable e) {
                    // A throwable is passed to the default uncaught handler, so a failed
                    // background step is reported like a crash instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doAfterSuccessfulLoginWithProvider(final boolean hideLoading) {
        // The caller may be on a background thread, so the parent's view work is handed to the UI
        // thread.
        UiThreadExecutor.runTask("", () -> super.doAfterSuccessfulLoginWithProvider(hideLoading), 0L);
    }

    @Override
    void hideLoading() {
        UiThreadExecutor.runTask("", () -> super.hideLoading(), 0L);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        UiThreadExecutor.runTask("", () -> super.notifyLoggedIn(user), 0L);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", () -> super.notifyLoggedInAndRestartApp(user), 0L);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        UiThreadExecutor.runTask("", () -> super.setLoginSettings(user), 0L);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        UiThreadExecutor.runTask("", () -> super.handleLinkCredentialError(errorMessage), 0L);
    }

    @Override
    public void getProfile(final Student student, final ClassRoom classRoom) {
        // The parent's body runs on a background thread, so this call returns before that work is
        // done.
        background(() -> super.getProfile(student, classRoom));
    }

    @Override
    void getStudent(final UserDTO userDTO) {
        background(() -> super.getStudent(userDTO));
    }

    @Override
    void callClassroomJoin() {
        background(() -> super.callClassroomJoin());
    }

    @Override
    public void startConnect() {
        background(() -> super.startConnect());
    }

    @Override
    void logInWithFacebook() {
        background(() -> super.logInWithFacebook());
    }

    @Override
    void loginWithoutUser() {
        background(() -> super.loginWithoutUser());
    }

    @Override
    void registerFCM() {
        background(() -> super.registerFCM());
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SocialLoginFragment> {

        @Override
        public SocialLoginFragment build() {
            SocialLoginFragment_ fragment_ = new SocialLoginFragment_();
            // The arguments collected by the builder are set before the fragment is handed out and
            // attached.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
