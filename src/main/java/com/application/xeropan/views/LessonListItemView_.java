/*
 * Gives LessonListItemView its content. build creates the view and calls onFinishInflate, which
 * inflates view_lesson_list_item once and then has the notifier call onViewChanged. onViewChanged
 * looks up the three TextView fields by id, so creating the row through build makes it ready for
 * bindWithAssignment.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonListItemView_ extends LessonListItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LessonListItemView_(Context context) {
        super(context);
        // Swaps this view's notifier in as the current one just long enough to register itself,
        // then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LessonListItemView build(Context context) {
        LessonListItemView_ instance = new LessonListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate call from inflating the layout again and adding
        // duplicate children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_lesson_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids must exist in view_lesson_list_item; otherwise the fields stay null.
        lessonName = (TextView) hasViews.internalFindViewById(R.id.lessonName);
        lessonResult = (TextView) hasViews.internalFindViewById(R.id.lessonResult);
        tooltip = (TextView) hasViews.internalFindViewById(R.id.tooltip);
    }
}
