/*
 * Fills ShopButton's view fields from children found by id and routes taps on buttonRoot to
 * buttonClick. The constructor registers this view on its own notifier. onFinishInflate fires the
 * notifier once, guarded by alreadyInflated_, before the superclass's onFinishInflate runs. bind
 * is overridden to hand the superclass bind to UiThreadExecutor, so the view is only updated from
 * that executor's task.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds ShopButton's children (declared inside its XML tag, no layout of its own), wires the
 * click on buttonRoot (the id pinned to 2131427671) and posts bind to the UI thread.
 */
public final class ShopButton_
    extends ShopButton
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate call looking up the fields and attaching the
     * listener again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShopButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // The same swap-register-restore sequence as in the fragments, so the registration lands
        // on this view's notifier and any previous notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own hierarchy, because the children come from its XML tag and not
        // from an inflated layout.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Firing before super.onFinishInflate means the fields are already set when
            // ShopButton's onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.buttonRoot));
        buttonTitle = ((AppCompatTextView) hasViews.internalFindViewById(R.id.buttonTitle));
        monthTitle = ((AppCompatTextView) hasViews.internalFindViewById(R.id.monthTitle));
        progressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.progressBar));
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        simpleMonthTitle = ((TextView) hasViews.internalFindViewById(R.id.simpleMonthTitle));
        // buttonRoot is looked up again, without the cast; if the id is absent, no listener is
        // attached.
        View view = hasViews.internalFindViewById(R.id.buttonRoot);
        if (view != null) {
            view.setOnClickListener(v -> buttonClick());
        }
    }

    @Override
    public void bind(final ShopButtonCallback callback, final BillingVM billingVM, final int position, final boolean isPopularSelection) {
        // Runs the superclass bind as a task with an empty id and zero delay; the arguments are
        // final so the lambda can capture them for the later run.
        UiThreadExecutor.runTask("", () -> ShopButton_.super.bind(callback, billingVM, position, isPopularSelection), 0L);
    }

}
