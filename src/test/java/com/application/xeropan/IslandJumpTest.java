/*
 * Robolectric tests for leaving the island hub for another island. Each test opens the hub as ANNA
 * through IslandHubTest.hub and then acts on it. There are two ways forward from "On to the next
 * island". One runs a level test that the hub starts for a result, and the test hands that result
 * back. The other redeems a coupon first, and the hub then moves on at once. The tests check the
 * island shown, the application's current island and the server's /map answer. The level chooser
 * tests check the popup for a locked island and the count of filled dots.
 */
package com.application.xeropan;

import android.app.Activity;
import android.view.View;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.GameActivity_;

import host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static com.application.xeropan.IslandHubTest.find;
import static com.application.xeropan.IslandHubTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IslandJumpTest extends AppTestBase {

    /**
     * Waits for the newest dialog to show the given text and returns its decor view, so callers
     * can search inside it for buttons. The null check comes before isShowing so the condition
     * does not throw while no dialog has opened yet.
     */
    private static View popup(String text) {
        await("popup " + text, () -> latestDialog() != null && latestDialog().isShowing()
                && AppHost.texts(latestDialog().getWindow().getDecorView()).contains(text));
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void wonLevelTestJumpsToTheNextIsland() throws Exception {
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        click(find(hub.getWindow().getDecorView(), "On to the next island"));
        click(popup("Take the level test").findViewById(R.id.uxDialogNext));
        await("level test", () -> shadowOf(hub).peekNextStartedActivityForResult() != null);
        // The hub must start the level test for a result, with LEVELUP_MONSTER as the request code
        // and 129 as the id extra.
        ShadowActivity.IntentForResult test = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(GameActivity.LEVELUP_MONSTER, test.requestCode);
        assertEquals(129, test.intent.getIntExtra("id", 0));
        // The level test runs as its own activity, built from the captured intent, and finishes
        // once simpleDone is tapped.
        Activity levelTest = AppHost.start(test.intent);
        tap(levelTest.findViewById(R.id.simpleDone));
        await("level test done", levelTest::isFinishing);
        // receiveResult passes the level test's result code to the hub, as onActivityResult would
        // receive it.
        shadowOf(hub).receiveResult(test.intent, shadowOf(levelTest).getResultCode(), null);
        awaitText(hub, "Work");
        assertEquals(3, XeropanApplication_.getInstance().getCurrentIsland());
        // The match is on the exact JSON substring, so the key order and the lack of spaces in the
        // server's answer matter.
        assertTrue(http("GET", "/map", ANNA).contains("\"name\":\"Work\",\"available\":true"));
    }

    @Test
    public void proUserUnlocksTheNextIslandOnTheServer() throws Exception {
        // After the coupon is redeemed, the same button leads straight to "Work" with no level
        // test popup.
        http("POST", "/coupons/redeem", ANNA);
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        click(find(hub.getWindow().getDecorView(), "On to the next island"));
        awaitText(hub, "Work");
        assertTrue(http("GET", "/map", ANNA).contains("\"name\":\"Work\",\"available\":true"));
    }

    @Test
    public void levelChooserOpensOpenIslandsAndExplainsLockedOnes() {
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        View chooser = hub.findViewById(R.id.levelChooserContainer);
        click(hub.findViewById(R.id.barMap));
        click(find(chooser, "3. Work (locked)"));
        // Island 3 is locked for ANNA, so choosing it opens a popup instead of moving.
        View locked = popup("Not enough stars yet");
        assertTrue(AppHost.texts(locked).contains("Collect more STAR stars on island 2 first."));
        click(find(locked, "Stay here"));
        // "Stay here" only closes the popup, and the chooser stays where it was.
        assertFalse(latestDialog().isShowing());
        click(find(chooser, "1. Greetings"));
        awaitText(hub, "Greetings");
        // Choosing an open island hides the chooser again.
        assertEquals(View.GONE, chooser.getVisibility());
    }

    @Test
    public void levelChooserDotsShowTheCurrentIsland() {
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        click(hub.findViewById(R.id.barMap));
        int filled = 0;
        // Five dots are checked, and a dot counts as filled when its drawable was created from
        // level_dot_active.
        for (int id : new int[]{R.id.dot0, R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot12}) {
            filled += shadowOf(((android.widget.ImageView) hub.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.level_dot_active ? 1 : 0;
        }
        assertEquals(2, filled);
    }
}
