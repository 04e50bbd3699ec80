/*
 * Injects the beans of IslandLoginRecommendationFragment, binds its views and runs its
 * thread-annotated methods on their threads. init_ fills the app and bean fields before
 * super.onCreate. After the view is created, the notifier binds five views and the close click,
 * then calls initBase before init. Each UI-thread override posts the superclass call through
 * UiThreadExecutor. Each background override runs the superclass call through BackgroundExecutor
 * and passes any throwable to the default uncaught handler. builder() creates the subclass with
 * the collected arguments.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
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

/** IslandLoginRecommendationFragment with its views, click and beans set and its threads applied; create it through builder() or XML. */
public final class IslandLoginRecommendationFragment_ extends IslandLoginRecommendationFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_island_login_recommendation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering happens inside init_, while this fragment's notifier is the current one, so
        // the view callback attaches to it.
        init_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean comes from its generated getInstance_, with the host activity as context.
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        footerText = (TextView) hasViews.internalFindViewById(R.id.footerText);
        uxFacebookLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        contentRoot = (ConstraintLayout) hasViews.internalFindViewById(R.id.contentRoot);
        loginRoot = (ConstraintLayout) hasViews.internalFindViewById(R.id.loginRoot);
        View close = hasViews.internalFindViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(view -> onCloseClick());
        }
        // initBase runs before init, so the Facebook SDK and the Google client are ready before
        // the screen's own setup.
        initBase();
        init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has produced a view.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    /**
     * Runs body on the background executor, and any throwable goes to the default uncaught handler
     * rather than being lost inside the executor.
     */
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
    void doAfterSuccessfulLogin(final UserDTO user) {
        // The superclass call is posted to the main thread, even when it is called from a
        // background task.
        UiThreadExecutor.runTask("", () -> super.doAfterSuccessfulLogin(user), 0L);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // serverLoginCallback calls this, and posting keeps the UI work on the main thread
        // whatever thread the response arrived on.
        UiThreadExecutor.runTask("", () -> super.notifyLoggedIn(user), 0L);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        // Calls from BaseLoginFragment's callback dispatch to this override, so storing the user
        // and restarting always run on the main thread.
        UiThreadExecutor.runTask("", () -> super.notifyLoggedInAndRestartApp(user), 0L);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // The superclass calls registerFCM, which dispatches to the background override below, so
        // the options request leaves the main thread.
        UiThreadExecutor.runTask("", () -> super.setLoginSettings(user), 0L);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        // Calls from onLinkCredentialError and the provider callbacks dispatch here, so the
        // parent's handler runs on the main thread.
        UiThreadExecutor.runTask("", () -> super.handleLinkCredentialError(errorMessage), 0L);
    }

    @Override
    void getStudent(final UserDTO user) {
        // getStudent runs on a background thread.
        background(() -> super.getStudent(user));
    }

    @Override
    public void startConnect() {
        // The client connect and the Google sign-in start run on a background thread.
        background(() -> super.startConnect());
    }

    @Override
    void logInWithFacebook() {
        // The FacebookManager is built, and logIn is called, on a background thread.
        background(() -> super.logInWithFacebook());
    }

    @Override
    void loginWithoutUser() {
        // The anonymous registration request is started from a background thread.
        background(() -> super.loginWithoutUser());
    }

    @Override
    void registerFCM() {
        // Reading the push token and sending the options request happen on a background thread.
        background(() -> super.registerFCM());
    }

    /**
     * This builder adds no setters, so only arguments put through the inherited FragmentBuilder
     * reach the fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IslandLoginRecommendationFragment> {

        @Override
        public IslandLoginRecommendationFragment build() {
            IslandLoginRecommendationFragment_ fragment_ = new IslandLoginRecommendationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
