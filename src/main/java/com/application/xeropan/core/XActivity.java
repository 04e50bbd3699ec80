/*
 * Common base activity: onCreate fetches the shared singletons and registers on the event bus
 * before calling through, onDestroy unregisters, and onStart and onStop keep a started flag that
 * gates the e-mail event. It also offers an error dialog driven by a DialogMessage's adapter, a
 * lazily added full-screen pulse loading overlay, and a switch that can swallow back presses.
 */
package com.application.xeropan.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.event.SendEmailEvent;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.facebook.CallbackManager;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's activities: the shared beans (wired in onCreate), the event bus registration,
 * the error dialog, the loading overlay and the back-press switch.
 */
public class XActivity extends AppCompatActivity {

    public static final int DEFAULT_FADE_IN = 300;
    public static final float DEFAULT_ALPHA = 0.5f;

    @App
    protected XeropanApplication app;
    @Bean
    protected UserActionManager userActionManager;
    @Bean
    public WebServerService webServerService;
    @Bean
    public ClassRoomWebServerService classRoomWebServerService;
    protected CallbackManager callbackManager;

    protected boolean backPressEnabled = true;
    private boolean started;
    private PulseLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The beans are fetched by hand before super.onCreate, so they are already set when any
        // subclass code that follows its own super.onCreate call runs.
        app = XeropanApplication_.getInstance();
        userActionManager = UserActionManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        callbackManager = CallbackManager.Factory.create();
        // Registering here and unregistering in onDestroy keeps the activity subscribed for its
        // whole life, including while stopped, which is why onSendEmailEvent checks started.
        ServiceBus.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ServiceBus.unregister(this);
        super.onDestroy();
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onBackPressed() {
        // When false the press is dropped with no other action; subclasses can also set the
        // protected field directly.
        if (backPressEnabled) {
            super.onBackPressed();
        }
    }

    public void setBackPressEnabled(boolean backPressEnabled) {
        this.backPressEnabled = backPressEnabled;
    }

    /** Opens the shop; the island activity, which hosts it, overrides this. */
    public void showShop() {
    }

    /** Resources used for texts; subclasses may read them from another context. */
    public Resources getResourcesForString() {
        return getResources();
    }

    /** Error dialog: retry and cancel go to the message's adapter. */
    public void handleError(DialogMessage message) {
        // Does nothing once the activity is finishing, since a dialog shown on a finishing window
        // can fail to attach.
        if (isFinishing()) {
            return;
        }
        final DialogErrorMessageAdapter adapter = message.getAdapter();
        // Not cancelable, so the user must choose retry or cancel; both buttons call straight into
        // the message's adapter, which must therefore be non-null.
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_dialog_title)
                .setMessage(message.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.error_dialog_retry, (dialog, which) -> adapter.onRetry())
                .setNegativeButton(R.string.error_dialog_cancel, (dialog, which) -> adapter.onCancel())
                .show();
    }

    public void showXLoading() {
        showFullScreenLoading(DEFAULT_FADE_IN, DEFAULT_ALPHA);
    }

    public void hideXLoading() {
        hideFullScreenLoading(null, false);
    }

    public void showFullScreenLoading(int fadeInDuration, float alpha) {
        PulseLoadingView view = getLoadingView();
        // bringToFront keeps the overlay above any views added to the content frame after it was
        // first created.
        view.bringToFront();
        view.show(fadeInDuration, alpha);
    }

    public void hideFullScreenLoading(PulseLoadingView.DoneCallback doneCallback, boolean callbackOnEnd) {
        getLoadingView().hide(doneCallback, callbackOnEnd);
    }

    private PulseLoadingView getLoadingView() {
        // Created on first use and added to android.R.id.content filling it, so the overlay covers
        // the whole content area; later calls reuse the same view.
        if (loadingView == null) {
            loadingView = new PulseLoadingView(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return loadingView;
    }

    /** The support e-mail link (already-PRO panel) opens a mail composer. */
    @Subscribe
    public void onSendEmailEvent(SendEmailEvent event) {
        // Only a started activity opens the chooser; stopped activities in the back stack are
        // still registered and ignore the event.
        if (started) {
            // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the address comes
            // from the Info_Email string.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.Info_Email)));
            startActivity(Intent.createChooser(mail, null));
        }
    }
}
