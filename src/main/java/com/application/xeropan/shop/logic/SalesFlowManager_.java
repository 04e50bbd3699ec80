/*
 * Keeps one lazily created SalesFlowManager_ for the process. The first getInstance_ call builds
 * it on the application context and wires both dependencies: the application instance and the
 * shared WebServerService_ created with the same context.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.WebServerService_;

/** The one SalesFlowManager of the app, with its beans set. */
public final class SalesFlowManager_
    extends SalesFlowManager
{

    private static SalesFlowManager_ instance_;
    private Context context_;

    private SalesFlowManager_(Context context) {
        context_ = context;
    }

    public static SalesFlowManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SalesFlowManager_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }

}
