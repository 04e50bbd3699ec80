/*
 * Gives SalesPopupFragment its layout and finds its views. onCreate registers this fragment on its
 * own notifier. onCreateView inflates fragment_sales_popup unless the superclass supplies a view,
 * and keeps it in contentView_. onViewCreated then fires the notifier, which runs onViewChanged:
 * it fills salesDiscount, wires both buttons and calls init. onDestroyView drops the held view, so
 * lookups return null until a new view is created.
 */
package com.application.xeropan.shop.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** Inflates fragment_sales_popup, binds its views and clicks. Create it through builder(). */
public final class SalesPopupFragment_
    extends SalesPopupFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, so this fragment's own notifier is
        // swapped in around the registration and super.onCreate, and the previous notifier is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sales_popup, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This has to run after onCreateView has set contentView_, because every lookup in
        // onViewChanged goes through internalFindViewById, which reads it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Returns null when there is no view, for example after onDestroyView has cleared
            // contentView_.
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        salesDiscount = ((TextView) hasViews.internalFindViewById(R.id.salesDiscount));
        View cta = hasViews.internalFindViewById(R.id.salesCta);
        // Because of these null checks, a layout without one of the buttons just leaves that click
        // unwired.
        if (cta != null) {
            cta.setOnClickListener(v -> salesCta());
        }
        View close = hasViews.internalFindViewById(R.id.salesClose);
        if (close != null) {
            close.setOnClickListener(v -> salesClose());
        }
        // init runs last because it writes to salesDiscount, which is only assigned at the top of
        // this method.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SalesPopupFragment>
    {

        @Override
        public SalesPopupFragment build() {
            SalesPopupFragment_ fragment_ = new SalesPopupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
