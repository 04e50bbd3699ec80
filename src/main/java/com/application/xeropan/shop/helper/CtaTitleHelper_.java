/*
 * Supplies one lazily created CtaTitleHelper_ for the process. The first getInstance_ call builds
 * it on the application context and fills salesFlowManager with the shared SalesFlowManager_
 * instance; later calls return the same object.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.shop.logic.SalesFlowManager_;

/** The one CtaTitleHelper of the app, with its bean set. */
public final class CtaTitleHelper_
    extends CtaTitleHelper
{

    private static CtaTitleHelper_ instance_;
    private Context context_;

    private CtaTitleHelper_(Context context) {
        context_ = context;
    }

    public static CtaTitleHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CtaTitleHelper_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        salesFlowManager = SalesFlowManager_.getInstance_(context_);
    }

}
