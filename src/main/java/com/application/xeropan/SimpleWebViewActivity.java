/*
 * Shows a title bar with the given title and loads the given address into a web view below it.
 */
package com.application.xeropan;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/** A web page (url) under a title bar (title). */
@EActivity(R.layout.activity_simple_web_view)
public class SimpleWebViewActivity extends XActivity {

    @Extra
    String title;
    @Extra
    String url;
    @FragmentById
    TitleBar titleBar;
    @ViewById
    WebView webView;

    @AfterViews
    void init() {
        titleBar.init(this, title);
        // A plain WebViewClient makes pages that the loaded page navigates to load inside this web
        // view rather than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
