/*
 * Subclass that injects AlreadyProUserView's dependencies and inflates and binds its child views.
 * Each constructor calls init_, which sets the application and SalesFlowManager and registers this
 * object for view-change notification. onFinishInflate inflates the layout the first time only,
 * after which onViewChanged finds the title, text and renew button by id and calls init. The build
 * factories create an instance and call onFinishInflate directly, so a view made in code gets the
 * same setup as one inflated from XML.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlreadyProUserView_
    extends AlreadyProUserView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes repeated onFinishInflate calls inflate the layout only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlreadyProUserView_(Context context) {
        super(context);
        init_();
    }

    public AlreadyProUserView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AlreadyProUserView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public AlreadyProUserView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    public static AlreadyProUserView build(Context context) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AlreadyProUserView build(Context context, AttributeSet attrs) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AlreadyProUserView build(Context context, AttributeSet attrs, int defStyle) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static AlreadyProUserView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier is swapped in only while registering and the previous one is then restored,
        // so the registration lands on this view's own notifier rather than on whatever notifier
        // was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        salesFlowManager = SalesFlowManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id, or a
        // ClassCastException appears where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this FrameLayout, then notifies so the view fields are filled before
            // super.onFinishInflate runs.
            FrameLayout.inflate(getContext(), R.layout.view_already_pro_user, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        alreadyProUserTitle = ((ShopSectionTitleView) hasViews.internalFindViewById(R.id.alreadyProUserTitle));
        alreadyProUserText = ((TextView) hasViews.internalFindViewById(R.id.alreadyProUserText));
        renewSubscriptionButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.renewSubscriptionButton));
        // init runs only after all three fields are set, because it uses alreadyProUserTitle.
        init();
    }

}
