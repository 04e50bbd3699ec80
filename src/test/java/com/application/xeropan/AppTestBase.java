package com.application.xeropan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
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

    /** A finger's tap at the view's centre, scrolled into sight and dispatched through its window (what covers the view takes it). */
    protected static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppHost.settle(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            assertTrue("touch taken", view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
        }
        AppHost.settle(100);
    }

    protected static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppHost.settle(100);
    }
}
