/*
 * Gives LevelJumpNoTestPopUpView its content. build creates the view and calls onFinishInflate,
 * which inflates view_level_jump_no_test_popup once and then has the notifier call onViewChanged.
 * There the CTA title and price fields are found by id and the CTA button's click is sent to
 * onCtaClick, which opens the shop.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_level_jump_no_test_popup, binds its views and the CTA click. Create it with build().
 */
public final class LevelJumpNoTestPopUpView_ extends LevelJumpNoTestPopUpView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is never inflated twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LevelJumpNoTestPopUpView_(Context context) {
        super(context);
        // Registers this view with its own notifier by making that notifier current for a moment,
        // so the registration does not land on the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Until onFinishInflate has run, ctaTitle is null and setCtaTitle does nothing. Creating the
     * popup here avoids that.
     */
    public static LevelJumpNoTestPopUpView build(Context context) {
        LevelJumpNoTestPopUpView_ instance = new LevelJumpNoTestPopUpView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.view_level_jump_no_test_popup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ctaTitle = hasViews.internalFindViewById(R.id.ctaTitle);
        ctaPrice = hasViews.internalFindViewById(R.id.ctaPrice);
        View ctaButton = hasViews.internalFindViewById(R.id.ctaButton);
        // The click is wired only if the layout contains ctaButton. Without it, nothing in the
        // popup opens the shop.
        if (ctaButton != null) {
            ctaButton.setOnClickListener(v -> onCtaClick());
        }
    }
}
