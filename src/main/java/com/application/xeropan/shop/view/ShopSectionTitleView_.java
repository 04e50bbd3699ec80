/*
 * Inflates view_shop_section_title into this view and wires its three view fields. The constructor
 * registers this object as a listener on its own notifier. onFinishInflate inflates the layout
 * once and fires that notifier, which calls onViewChanged to look up crownImage, title and
 * simpleTitle by id. Until then those fields are null.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** Inflates view_shop_section_title into ShopSectionTitleView and binds its views; used from XML. */
public final class ShopSectionTitleView_
    extends ShopSectionTitleView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShopSectionTitleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // Swaps in this view's notifier only for the registration, then restores the previous one
        // so other objects being built keep theirs.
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
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is attached as children of this view.
            inflate(getContext(), R.layout.view_shop_section_title, this);
            // Calls onViewChanged, which fills the view fields before the parent's onFinishInflate
            // runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        crownImage = ((ImageView) hasViews.internalFindViewById(R.id.crownImage));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        simpleTitle = ((TextView) hasViews.internalFindViewById(R.id.simpleTitle));
    }

}
