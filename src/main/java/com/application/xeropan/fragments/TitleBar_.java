/*
 * Wires a TitleBar. onCreate sets the app and registers this fragment on its own notifier.
 * onCreateView keeps the parent's view or inflates fragment_title_bar, and onViewCreated fires
 * onViewChanged, which binds the three text views. Nothing here calls TitleBar.init, so the host
 * has to call it once the view exists.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** TitleBar with its app and views set; placed by layouts as a fragment tag. */
public final class TitleBar_ extends TitleBar implements HasViews, OnViewChangedListener {

    /**
     * Root searched by internalFindViewById; null until onCreateView has run.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration below lands on it; the old one is
        // restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // The app is set before super.onCreate in case the parent reads it there.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_title_bar, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super so the views exist when onViewChanged binds them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched type fails at the caller's assignment.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null.
        backButton = (TextView) hasViews.internalFindViewById(R.id.backButton);
        titleText = (TextView) hasViews.internalFindViewById(R.id.titleText);
        coinLabel = (TextView) hasViews.internalFindViewById(R.id.coinLabel);
    }
}
