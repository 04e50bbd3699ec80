/*
 * Runs SimpleWebViewActivity with its title and url read from the intent, then sets the layout.
 * Setting the layout fires onViewChanged, which finds the title bar fragment and the web view and
 * calls init. The builder's title and url setters write the same keys that onCreate reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import android.webkit.WebView;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** SimpleWebViewActivity with its extras, title bar and web view set; start it through intent(Context). */
public final class SimpleWebViewActivity_ extends SimpleWebViewActivity implements HasViews, OnViewChangedListener {

    /**
     * The builder and onCreate share these keys, so changing one here changes both sides together.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String URL_EXTRA = "url";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The containsKey guards leave a field unchanged when its key is absent. A key that is
            // present with a null value still sets the field to null.
            if (extras.containsKey(TITLE_EXTRA)) {
                title = extras.getString(TITLE_EXTRA);
            }
            if (extras.containsKey(URL_EXTRA)) {
                url = extras.getString(URL_EXTRA);
            }
        }
        // The extras are set before super.onCreate, so they already hold their values while the
        // superclass runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_simple_web_view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The title bar is a fragment, so it comes from the fragment manager. If it is not
        // attached by the time the layout is inflated, the field is null and titleBar.init in init
        // throws.
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
        webView = (WebView) hasViews.internalFindViewById(R.id.webView);
        init();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SimpleWebViewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can deliver the result. From any other context the page
            // opens without one.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }
    }
}
