package com.application.xeropan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import host.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Every test starts on a fresh device with the server stand-ins at their seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The seeded users' tokens (stubs/backend-seed.json). */
    protected static final String ANNA = "token-anna";
    protected static final String BEN = "token-ben";

    @Before
    public void freshDevice() throws Exception {
        AppHost.reset();
    }

    /** Starts the app from its launcher, as the given stored user (null: a new user), and follows it to its first screen. */
    protected static Activity launch(String token) {
        if (token != null) {
            AppHost.storeUser(token);
        }
        Activity screen = AppHost.launch();
        Activity next;
        while ((next = AppHost.followStarted(2000)) != null) {
            screen = next;
        }
        return screen;
    }

    protected static void await(String what, BooleanSupplier condition) {
        assertTrue(what, AppHost.waitUntil(condition, 10000));
    }

    protected static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    protected static void awaitText(Activity activity, String text) {
        await("shows \"" + text + "\"", () -> texts(activity).contains(text));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppHost.settle(100);
    }
}
