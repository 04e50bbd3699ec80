/*
 * Subclass that inflates view_section_empty and wires emptyText for SectionEmptyView; build is how
 * one is created in code.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionEmptyView_ extends SectionEmptyView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SectionEmptyView_(Context context) {
        super(context);
        // Installs this view's own notifier as the current one just long enough to register this
        // view on it, then restores the previous one so other views under construction are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SectionEmptyView build(Context context) {
        SectionEmptyView_ instance = new SectionEmptyView_(context);
        // A view made in code never gets onFinishInflate from a layout inflater, so build calls it
        // to inflate the layout and look up emptyText.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate runs again, which would
        // otherwise add a second copy of the layout.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_section_empty, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyText = (TextView) hasViews.internalFindViewById(R.id.emptyText);
    }
}
