/*
 * Checks the island hub: the first screen's content, each bottom bar tab, refreshing on resume and
 * on reload events, the error and retry when the backend is down, the back button order, renaming,
 * starting a lesson, and the shop and PRO events. hub, find, started and http are shared with
 * IslandCardsTest. find and started poll through await until something appears, while search walks
 * the view tree once. http calls the backend server directly with a user's token, to read what the
 * app saved or to change the account outside the app.
 */
package com.application.xeropan;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.fragment.ClassRoomListFragment;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowMoreAboutPROScreenEvent;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.dto.IslandDTO;

import host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IslandHubTest extends AppTestBase {

    static GameActivity_ hub(String token) {
        GameActivity_ hub = (GameActivity_) launch(token);
        // Each token's island has a different name, so waiting for it shows the island has loaded.
        awaitText(hub, ANNA.equals(token) ? "Travel" : "Work");
        return hub;
    }

    /** The view showing this text under root (shown or not), once there is one. */
    static View find(View root, String text) {
        // A one-element array holds the result because the polled lambda cannot assign a local
        // variable.
        View[] found = new View[1];
        await("a view with \"" + text + "\"", () -> (found[0] = search(root, text)) != null);
        return found[0];
    }

    private static View search(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth first in child order; views count whether shown or not, and null means no match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Intent started() {
        Intent[] next = new Intent[1];
        // Polls the application's record of started activities and consumes the first one found.
        await("an activity started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String http(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        c.setRequestMethod(method);
        // Each request carries the token as a bearer credential.
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (method.equals("POST")) {
            // Every POST sends the same fixed coupon body, so this helper serves only coupon
            // redemption for POST.
            c.setDoOutput(true);
            c.getOutputStream().write("{\"coupon\":\"WELCOME30\"}".getBytes());
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole response one token; HttpURLConnection throws on an
            // error status, so the test fails instead of reading an error body.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    private static int page(GameActivity_ hub) {
        // ViewPager index: 0 learning, 1 library, 2 profile, as the bottom bar test asserts.
        return hub.<ViewPager>findViewById(R.id.viewPager).getCurrentItem();
    }

    @Test
    public void openIslandShowsIslandClassesAndIntro() {
        GameActivity_ hub = hub(ANNA);
        awaitText(hub, "English 7B");
        assertTrue(texts(hub).containsAll(Arrays.asList("Island 2", "860", "5 / 12 stars", "Airport", "At the airport")));
        // ClassRoomDataHolder is static and holds the two assignments once the island has loaded.
        assertEquals(2, ClassRoomDataHolder.getAssignmentList().size());
        await("welcome intro", () -> hub.getSupportFragmentManager().findFragmentByTag("intro") != null);
    }

    @Test
    public void bottomBarOpensEachScreen() {
        GameActivity_ hub = hub(ANNA);
        View chooser = hub.findViewById(R.id.levelChooserContainer);
        click(hub.findViewById(R.id.barMap));
        awaitText(hub, "3. Work (locked)");
        click(hub.findViewById(R.id.barProfile));
        // Opening the profile also closes the level chooser the map tab opened.
        await("profile, chooser closed", () -> page(hub) == 2 && chooser.getVisibility() == View.GONE);
        click(hub.findViewById(R.id.barLibrary));
        assertEquals(1, page(hub));
        click(hub.findViewById(R.id.barClasses));
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.screenContainer) instanceof ClassRoomListFragment);
        click(hub.findViewById(R.id.barNotifications));
        awaitText(hub, "Ben follows you.");
        click(hub.findViewById(R.id.barShop));
        await("shop", () -> hub.findViewById(R.id.shopContainer).getVisibility() == View.VISIBLE);
        click(hub.findViewById(R.id.barLearning));
        assertEquals(0, page(hub));
        assertTrue(hub.isIsland());
    }

    @Test
    public void resumeAndReloadRefreshTheIsland() {
        GameActivity_ hub = hub(ANNA);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hub);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        // Pausing and resuming asks the server again, which answers with a notification dialog.
        await("server notification", () -> AppHost.texts(latestDialog().getWindow().getDecorView()).contains("Welcome back, Anna!"));
        IslandDTO before = hub.getIsland();
        ServiceBus.triggerEvent(new ReloadIslandEvent());
        // A new island object shows that the reload fetched it again.
        await("island fetched again", () -> hub.getIsland() != before);
        // The token is replaced so the next reload's request fails and the retry dialog appears.
        XeropanApplication_.getInstance().setAccessToken("expired");
        ServiceBus.triggerEvent(new ReloadIslandEvent());
        await("retry dialog", () -> latestDialog() instanceof androidx.appcompat.app.AlertDialog && latestDialog().isShowing());
    }

    // An island that can't be fetched (no network) shows its error, whose retry loads it
    @Test
    public void islandThatCannotBeFetchedOffersRetry() {
        // The user is stored before the backend stops, so launch needs no token and the first
        // island request fails.
        AppHost.storeUser(ANNA);
        backend.BackendServer.stop();
        GameActivity_ hub = (GameActivity_) launch(null);
        await("error dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && AppHost.texts(latestDialog().getWindow().getDecorView()).contains("The island could not be loaded."));
        // The backend is started again before retry is pressed, so the retry can load the island.
        backend.BackendServer.ensureStarted();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        awaitText(hub, "Travel");
    }

    @Test
    public void backClosesChooserThenReturnsToIslandThenAsksToExit() {
        GameActivity_ hub = hub(ANNA);
        click(hub.findViewById(R.id.barMap));
        // Lets the map's level chooser finish opening so that back closes it first.
        AppHost.settle(400);
        hub.onBackPressed();
        await("chooser closed", () -> hub.findViewById(R.id.levelChooserContainer).getVisibility() == View.GONE);
        click(hub.findViewById(R.id.barProfile));
        // Back from a page other than the island returns to page 0; only the next back asks to
        // leave.
        hub.onBackPressed();
        assertEquals(0, page(hub));
        hub.onBackPressed();
        Dialog exit = latestDialog();
        assertTrue(AppHost.texts(exit.getWindow().getDecorView()).contains("Do you really want to leave?"));
        click(find(exit.getWindow().getDecorView(), "Stay"));
        assertTrue(!exit.isShowing() && !hub.isFinishing());
    }

    @Test
    public void changeNameSavesItOnTheServer() throws Exception {
        GameActivity_ hub = hub(ANNA);
        click(hub.findViewById(R.id.barProfile));
        click(hub.findViewById(R.id.profileMenu));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Clicks item 0 of the profile menu popup.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Dialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.popupInput);
        input.setText(" ");
        click(dialog.findViewById(R.id.popupOk));
        // A blank name is rejected inside the dialog with a message.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.popupMessage).getVisibility());
        input.setText("Annabel");
        click(dialog.findViewById(R.id.popupOk));
        awaitText(hub, "Name saved");
        // The new name shows on the server profile, in the stored user and on the hub.
        assertTrue(http("GET", "/profile", ANNA).contains("\"name\":\"Annabel\""));
        assertEquals("Annabel", XeropanApplication_.getInstance().getUser().getName());
        assertTrue(texts(hub).contains("Annabel"));
    }

    @Test
    public void tapOnLessonStartsIt() {
        GameActivity_ hub = hub(ANNA);
        click(find(hub.getWindow().getDecorView(), "At the airport"));
        // Lesson starts are for a result, so the activity's own record of such starts is polled.
        await("lesson started", () -> shadowOf(hub).peekNextStartedActivityForResult() != null);
        Intent lesson = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(ContentActivity_.class.getName(), lesson.getComponent().getClassName());
        assertEquals(111, lesson.getIntExtra("id", 0));
    }

    @Test
    public void shopEventsShowTheShopAndProRefreshesTheLevelList() throws Exception {
        GameActivity_ hub = hub(ANNA);
        View shop = hub.findViewById(R.id.shopContainer);
        ServiceBus.triggerEvent(new ShowShopEvent());
        await("shop", () -> shop.getVisibility() == View.VISIBLE);
        click(hub.findViewById(R.id.barLearning));
        await("shop closed", hub::isIsland);
        ServiceBus.triggerEvent(new ShowMoreAboutPROScreenEvent());
        await("more about PRO", () -> !hub.isIsland());
        // Before the coupon is redeemed, the chooser does not list this level.
        assertNull(search(hub.findViewById(R.id.levelChooserContainer), "1. Greetings"));
        http("POST", "/coupons/redeem", ANNA);
        // Redeeming through the API changes the account only on the server; the subscription event
        // is what makes the hub refresh its level list.
        ServiceBus.triggerEvent(new com.application.xeropan.core.event.ProSubscriptionEvent(true));
        // find waits, so it stands as the assertion that the level appears.
        find(hub.findViewById(R.id.levelChooserContainer), "1. Greetings");
    }
}
