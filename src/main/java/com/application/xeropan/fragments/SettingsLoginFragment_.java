/*
 * Subclass of SettingsLoginFragment that supplies the wiring its parent relies on: it injects
 * service beans and fragment arguments in onCreate, inflates fragment_settings_login when the
 * parent returns no view, binds seven view fields once the view exists, and moves several parent
 * methods onto the main thread or a background executor. Control runs onCreate, then init_, then
 * onCreateView, then onViewCreated, which fires the notifier so onViewChanged binds the views and
 * calls initBase and init. The nested builder writes skipTutorial and visitorClassification into
 * the argument bundle that injectFragmentArguments_ reads back.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager_;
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

public final class SettingsLoginFragment_
    extends SettingsLoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder and injectFragmentArguments_. Both sides must use the same
     * constant, or arguments set through the builder are silently ignored.
     */
    public final static String VISITOR_CLASSIFICATION_ARG = "visitorClassification";
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    /**
     * Root view kept for internalFindViewById. It is null before onCreateView and after
     * onDestroyView, so view lookups in those windows return null.
     */
    private View contentView_;
    /**
     * Per-instance notifier that collects the listeners registered during init_ and triggers them
     * from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingsLoginFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence, and the layout is inflated only when the
        // parent returns null. attachToRoot is false because the fragment manager attaches the
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view already exists. It fires onViewChanged, which binds the
        // view fields and runs initBase and init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier as the static current one, so the
        // registerOnViewChangedListener call in init_ lands on it. The previous notifier is
        // restored afterwards. init_ runs before super.onCreate so the parent's onCreate already
        // sees the injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only keys present in the bundle overwrite the fields. With no arguments, or a missing
        // key, the field keeps its existing value.
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        // Each bean is obtained through its class's getInstance_ with the hosting activity. This
        // needs getActivity() to be non-null, which holds during onCreate.
        webServerService = WebServerService_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(VISITOR_CLASSIFICATION_ARG)) {
                visitorClassification = args.getString(VISITOR_CLASSIFICATION_ARG);
            }
            if (args.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args.getBoolean(SKIP_TUTORIAL_ARG);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view hierarchy. A later onCreateView and onViewChanged
        // rebind them.
        contentView_ = null;
        proStatusLabel = null;
        subscriptionPlanLabel = null;
        renewalLabel = null;
        extraDayForInvitationLabel = null;
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        renewSubscriptionButton = null;
    }

    @Override
    void doAfterSuccessfulLogin() {
        // Posts the parent's body to the main thread with zero delay, so callers on background
        // threads can invoke it and it runs after the current main-thread work.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsLoginFragment_.super.doAfterSuccessfulLogin();
            }

        }, 0);
    }

    @Override
    public void startConnect() {
        // Runs the parent's body on the background executor with an empty id and serial and no
        // delay. No caller waits for a result, so any Throwable is passed to the default uncaught
        // exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void logInWithFacebook() {
        // Same background pattern as startConnect: the task is built first and then queued. A
        // failure is reported through the default uncaught exception handler.
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    void loginWithoutUser() {
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.loginWithoutUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsLoginFragment_.super.notifyLoggedIn(user);
            }

        }, 0);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsLoginFragment_.super.notifyLoggedInAndRestartApp(user);
            }

        }, 0);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsLoginFragment_.super.setLoginSettings(user);
            }

        }, 0);
    }

    @Override
    void getStudent(final int userId) {
        BackgroundExecutor.Task task;
        // userId is captured as a final local so the background task can use it after this call
        // returns.
        task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.getStudent(userId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    void registerFCM() {
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        // Hands the error message to the parent's handler on the main thread, because that handler
        // touches views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsLoginFragment_.super.handleLinkCredentialError(errorMessage);
            }

        }, 0);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's view type for that id. A missing id yields null, and a
        // different type throws ClassCastException.
        proStatusLabel = ((TextView) hasViews.internalFindViewById(R.id.proStatusLabel));
        subscriptionPlanLabel = ((TextView) hasViews.internalFindViewById(R.id.subscriptionPlanLabel));
        renewalLabel = ((TextView) hasViews.internalFindViewById(R.id.renewalLabel));
        extraDayForInvitationLabel = ((TextView) hasViews.internalFindViewById(R.id.extraDayForInvitationLabel));
        uxFacebookLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton));
        uxGoogleLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton));
        renewSubscriptionButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.renewSubscriptionButton));
        // initBase runs before init, and both run each time a view is created. After the view is
        // recreated they run again on the new views.
        initBase();
        init();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when there is no content view, so lookups made before onCreateView or after
        // onDestroyView give null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsLoginFragment>
    {


        @Override
        public SettingsLoginFragment build() {
            // Instantiates this subclass so the injection and threading above apply, but returns
            // it as the parent type.
            SettingsLoginFragment_ fragment_ = new SettingsLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Fluent setters store values under the same keys that injectFragmentArguments_ reads,
         * then return the builder for chaining.
         */
        public FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

        public FragmentBuilder_ visitorClassification(String visitorClassification) {
            args.putString(VISITOR_CLASSIFICATION_ARG, visitorClassification);
            return this;
        }

    }

}
