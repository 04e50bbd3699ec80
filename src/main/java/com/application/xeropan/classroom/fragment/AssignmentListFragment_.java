/*
 * Extends AssignmentListFragment to fill in its helper fields, its saved state and its view
 * fields, and to run chosen methods on a set thread. onCreate installs this instance's
 * OnViewChangedNotifier while init_ registers the fragment, fetches each helper from its
 * getInstance_ and restores islandRes. onCreateView keeps the root in contentView_. onViewCreated
 * fires the notifier, and onViewChanged then looks up each view by id before calling setupBase and
 * init. The overridden UI methods post the superclass call to the main thread, while the two fetch
 * and load methods run it on BackgroundExecutor; onDestroyView clears the root and every view
 * field.
 */
package com.application.xeropan.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.view.AssignmentListEmptyView;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.HashSet;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AssignmentListFragment_
    extends AssignmentListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: onCreate makes it the current one so the registration in init_
     * attaches this fragment to it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root returned by onCreateView; internalFindViewById searches under it, and it is null before
     * the view exists and after onDestroyView.
     */
    private View contentView_;

    public AssignmentListFragment_() {
    }

    /**
     * build() creates this subclass with the collected arguments, so callers get the wired
     * fragment rather than a bare AssignmentListFragment.
     */
    public static AssignmentListFragment_.FragmentBuilder_ builder() {
        return new AssignmentListFragment_.FragmentBuilder_();
    }

    /**
     * Runs inside onCreate before super.onCreate, so these fields are already set when the
     * superclass's onCreate runs; each helper is fetched with the hosting activity, which must be
     * attached by then.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        lessonManager = LessonManager_.getInstance_(getActivity());
        tooltipManager = TooltipManager_.getInstance_(getActivity());
        // islandRes is the only field carried across recreation; onSaveInstanceState writes it
        // under the same key.
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no bundle, so islandRes keeps whatever value the superclass gave it.
        if (savedInstanceState == null) {
            return;
        }
        islandRes = ((IslandRes) savedInstanceState.getSerializable("islandRes"));
    }

    @Override
    protected void bindAssignmentList() {
        // Posts the superclass body to the main thread with an empty id and zero delay, so this
        // method may be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.bindAssignmentList();
            }
        }, 0l);
    }

    @Override
    void doOnAssignmentsLoaded(final AssignmentResponse assignmentResponse, final List<LessonDTO> lessonDTOS) {
        // Same hop to the main thread; the response and lesson list are captured as finals for the
        // posted task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.doOnAssignmentsLoaded(assignmentResponse, lessonDTOS);
            }
        }, 0l);
    }

    @Override
    void fetchMoreClosedAssignments() {
        // The superclass fetch runs on BackgroundExecutor with an empty id and serial, off the
        // caller's thread.
        BackgroundExecutor.Task  task_ = new BackgroundExecutor.Task("", 0l, "") {


            @Override
            public void execute() {
                try {
                    AssignmentListFragment_ .super.fetchMoreClosedAssignments();
                } catch (Throwable e) {
                    // A throwable from the task goes to the default uncaught handler, so a failure
                    // in the executor is not lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0l);
    }

    @Override
    public void hideXLoading() {
        // Each show and hide loading overload posts to the main thread the same way, passing its
        // own arguments through unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.hideXLoading();
            }
        }, 0l);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.hideXLoading(doneCallback);
            }
        }, 0l);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0l);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // With no root view, lookups return null, so onViewChanged would store null in every view
        // field.
        if (contentView_ == null) {
            return null;
        }
        // The unchecked cast means a wrong target type only fails where the caller uses the
        // result.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    void loadLessonsForAssignments(final HashSet<Integer> lessonIdSet, final boolean initial, final AssignmentResponse assignmentResponse) {
        // Lesson loading runs on BackgroundExecutor; the id set, the initial flag and the response
        // are captured as finals.
        BackgroundExecutor.Task  task_ = new BackgroundExecutor.Task("", 0l, "") {


            @Override
            public void execute() {
                try {
                    AssignmentListFragment_ .super.loadLessonsForAssignments(lessonIdSet, initial, assignmentResponse);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    void loadLessonsForFirstInit(final List<LessonDTO> lessonDTOS) {
        // Unlike loadLessonsForAssignments, this step is posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.loadLessonsForFirstInit(lessonDTOS);
            }
        }, 0l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and put back after super.onCreate, so only registrations
        // made during this creation go to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used if it returns one; otherwise fragment_assignment_list is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_assignment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are nulled only after super.onDestroyView, so the superclass can still reach its
        // views while tearing down.
        super.onDestroyView();
        contentView_ = null;
        mainRoot = null;
        assignmentsRecyclerView = null;
        tooltipContainer = null;
        root = null;
        contentRoot = null;
        coinValue = null;
        shimmerLayout = null;
        listEmptyView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that restoreSavedInstanceState_ reads, so islandRes must stay
        // Serializable.
        outState.putSerializable("islandRes", islandRes);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is set before setupBase and init, so both can use them; an id absent
        // from the layout leaves its field null.
        mainRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainRoot));
        assignmentsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.assignmentsRecyclerView));
        tooltipContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        contentRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.contentRoot));
        coinValue = ((TextView) hasViews.internalFindViewById(R.id.coinValue));
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        listEmptyView = ((AssignmentListEmptyView) hasViews.internalFindViewById(R.id.listEmptyView));
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, when contentView_ is already set, so the lookups in
        // onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void scrollOnUI(final int lastPosition) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.scrollOnUI(lastPosition);
            }
        }, 0l);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0l);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.showXLoading(fadeInDuration);
            }
        }, 0l);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_ .super.showXLoading(fadeInDuration, alpha);
            }
        }, 0l);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AssignmentListFragment_.FragmentBuilder_, AssignmentListFragment>
    {


        /**
         * Returns the subclass typed as the base fragment; args holds whatever arguments the
         * builder collected.
         */
        @Override
        public AssignmentListFragment build() {
            AssignmentListFragment_ fragment_ = new AssignmentListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
