package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/** Links that depend on the app's language (string resources, so a translation may change them). */
@EBean(scope = EBean.Scope.Singleton)
public class I18nHelper {

    @RootContext
    protected Context context;

    public String getPPLink() {
        return context.getString(R.string.uikit_privacy_policy_url);
    }

    public String getTocLink() {
        return context.getString(R.string.uikit_terms_url);
    }
}
