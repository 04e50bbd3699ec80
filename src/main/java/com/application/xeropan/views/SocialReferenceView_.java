/*
 * Gives SocialReferenceView its content. build creates the view and calls onFinishInflate, which
 * inflates view_social_reference once and then has the notifier call onViewChanged, where
 * referencePager is looked up by id. A view created through build is therefore ready for bind.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** Inflates view_social_reference into SocialReferenceView and binds its pager. Create it through build(). */
public final class SocialReferenceView_
    extends SocialReferenceView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SocialReferenceView_(Context context) {
        super(context);
        // Registration has to happen here, before onFinishInflate triggers the notifier, or
        // onViewChanged would never be called.
        init_();
    }

    public static SocialReferenceView build(Context context) {
        SocialReferenceView_ instance = new SocialReferenceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this view's notifier current only while registering, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a later onFinishInflate call from inflating the layout a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_social_reference, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout has no referencePager id, and the base class's methods would
        // then fail.
        referencePager = ((ViewPager) hasViews.internalFindViewById(R.id.referencePager));
    }

}
