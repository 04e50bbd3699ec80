/*
 * Extends NotificationsFragment with dependency wiring, view binding and thread routing. In
 * onCreate, init_ fills the singleton fields and registers the fragment on its own change
 * notifier. Once the view exists, onViewCreated fires that notifier, which binds the five views by
 * id and then calls setupBase and init. getInAppNotifications, loadMoreNotifications and
 * openFriendProfile run their superclass bodies on BackgroundExecutor, while loading overlays,
 * initInAppNotifications and navigation are queued on the main thread. onDestroyView drops every
 * bound view so the next view cycle binds fresh ones.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.tests.view.NotificationEmptyView;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationsFragment_
    extends NotificationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: init_ registers this fragment on it, and onViewCreated fires it,
     * which is what triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current view cycle; internalFindViewById searches only inside it, and it is
     * null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Entry point for creating instances: build() instantiates this subclass rather than the
     * parent, so the wiring below takes effect.
     */
    public static NotificationsFragment_.FragmentBuilder_ builder() {
        return new NotificationsFragment_.FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; only when it returns null is
        // fragment_notifications inflated, with attachToRoot false because the fragment manager
        // attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_notifications, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged now that contentView_ exists, so views are bound before setupBase and
        // init use them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view keeps the destroyed hierarchy from being held by
        // the fragment; onViewChanged binds them again for the next view.
        contentView_ = null;
        shimmerLayout = null;
        sectionRecyclerView = null;
        emptyView = null;
        loginContainer = null;
        notificationsRoot = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so registerOnViewChangedListener
        // lands on this fragment's own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields are already set when the
        // superclass's onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        // webServerService and service are both filled from the same getInstance_ call on the
        // activity.
        service = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        sectionRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.sectionRecyclerView));
        emptyView = ((NotificationEmptyView) hasViews.internalFindViewById(R.id.emptyView));
        loginContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.loginContainer));
        notificationsRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.notificationsRoot));
        // setupBase and init run only after all five lookups, so they can rely on these fields; a
        // lookup yields null if the layout lacks that id.
        setupBase();
        init();
    }

    @Override
    public void getInAppNotifications(final boolean forRefresh) {
        // The superclass body runs off the main thread with no delay; any throwable is handed to
        // the default uncaught-exception handler so the failure surfaces there.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, ""){
            @Override
            public void execute() {
                try {
                    NotificationsFragment_.super.getInAppNotifications(forRefresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Queued on the main thread with no delay, because overlay changes touch views; callers
        // may therefore invoke it from a background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    protected void initInAppNotifications(final InAppNotificationsWrapperDTO wrapper, final boolean forRefresh) {
        // The fetched wrapper reaches the views through this main-thread hop, with wrapper and
        // forRefresh passed on unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.initInAppNotifications(wrapper, forRefresh);
            }
        }, 0L);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so lookups before onCreateView or after onDestroyView
        // give null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void loadMoreNotifications() {
        // Same background pattern as getInAppNotifications, including forwarding failures to the
        // default handler.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, ""){
            @Override
            public void execute() {
                try {
                    NotificationsFragment_.super.loadMoreNotifications();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    void navigateToClassroomPage(final String classroomId) {
        // Navigation touches the UI, so it is also queued on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.navigateToClassroomPage(classroomId);
            }
        }, 0L);
    }

    @Override
    public void openFriendProfile(final int userId) {
        // Runs the superclass body on a background thread, forwarding failures like the other
        // background tasks.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, ""){
            @Override
            public void execute() {
                try {
                    NotificationsFragment_.super.openFriendProfile(userId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.showXLoading(fadeInDuration);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationsFragment_.super.showXLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    /**
     * A fragment builder for NotificationsFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<NotificationsFragment_.FragmentBuilder_, NotificationsFragment>
    {


        @Override
        public NotificationsFragment build() {
            NotificationsFragment_ fragment_ = new NotificationsFragment_();
            // Attaches the arguments collected by the builder, and the instance is returned typed
            // as the parent class.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
