/*
 * Wires LessonRecommendationsView at runtime. Construction injects the application, LessonManager
 * and WebServerService. The first onFinishInflate inflates the layout into the view and assigns
 * every view field from it, including the catalogue click listener. reFetchLesson is routed
 * through BackgroundExecutor so the parent's network call runs off the calling thread.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonRecommendationsView_
    extends LessonRecommendationsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Both build() and inflation from XML call onFinishInflate, and this flag keeps the layout
     * from being inflated twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LessonRecommendationsView_(Context context) {
        super(context);
        init_();
    }

    public LessonRecommendationsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LessonRecommendationsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Used when creating the view in code; no inflater calls onFinishInflate then, so build calls
     * it to inflate and bind the views.
     */
    public static LessonRecommendationsView build(Context context) {
        LessonRecommendationsView_ instance = new LessonRecommendationsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LessonRecommendationsView build(Context context, AttributeSet attrs) {
        LessonRecommendationsView_ instance = new LessonRecommendationsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LessonRecommendationsView build(Context context, AttributeSet attrs, int defStyle) {
        LessonRecommendationsView_ instance = new LessonRecommendationsView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * This view's own notifier is swapped in only while it registers as a listener, so it receives
     * only its own view-changed callback. The previous notifier is then restored for any enclosing
     * component. The beans are fetched here, before inflation, so they exist by the time the views
     * are bound.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        lessonManager = LessonManager_.getInstance_(getContext());
        webServerService = WebServerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so a wrong target type only fails as a ClassCastException at the
     * caller.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated into this view, then the notifier calls onViewChanged to bind the
        // fields; super runs afterwards on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            RelativeLayout.inflate(getContext(), R.layout.view_lesson_recommendations, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the layout; the click listener is
        // attached only when openCatalogue was found.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        subTitle = ((TextView) hasViews.internalFindViewById(R.id.subTitle));
        openCatalogueText = ((TextView) hasViews.internalFindViewById(R.id.openCatalogueText));
        openCatalogueIcon = ((ImageView) hasViews.internalFindViewById(R.id.openCatalogueIcon));
        openCatalogueLoading = ((CircularProgressView) hasViews.internalFindViewById(R.id.openCatalogueLoading));
        weeklyLessonsSectionTitle = ((TextView) hasViews.internalFindViewById(R.id.weeklyLessonsSectionTitle));
        weeklyLessonRecycleView = ((RecyclerView) hasViews.internalFindViewById(R.id.weeklyLessonRecycleView));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        divider = ((View) hasViews.internalFindViewById(R.id.divider));
        openCatalogue = ((RelativeLayout) hasViews.internalFindViewById(R.id.openCatalogue));
        titleContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titleContainer));
        View view;
        if (openCatalogue!= null) {
            view = openCatalogue;
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    openCatalouge();
                }

            }
            );
        }

    }

    /**
     * Wraps the parent's reFetchLesson in a task queued on BackgroundExecutor and returns at once.
     * Any Throwable from the task goes to the default uncaught-exception handler instead of
     * vanishing on the worker thread.
     */
    void reFetchLesson(final int lessonId) {
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                	LessonRecommendationsView_.super.reFetchLesson(lessonId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

}
