/*
 * Robolectric tests for links that open the app. Each test stores a user token and starts the
 * app's launcher intent with the extras openKey, lessonId and code. It then follows the app into
 * the island hub and checks which screen, hub page, popup or started activity the link produced.
 * The shared open helper returns only after the hub's loading view is gone, so every check runs
 * after the link has been handled. The last tests cover the unread count on a class row, which is
 * seeded through the chat server, and the info bar shown after a friend invitation.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.fragment.ClassRoomListFragment;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.enums.LessonType;

import host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.application.xeropan.IslandHubTest.find;
import static com.application.xeropan.IslandHubTest.started;
import static com.application.xeropan.SplashActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

public class IslandLinksTest extends AppTestBase {

    /**
     * Shorthand for a link that carries no code extra.
     */
    private static GameActivity_ open(String token, int openKey, int lessonId) {
        return open(token, openKey, lessonId, null);
    }

    /** Opens the app from a link with this open key (and lesson or code) as the stored user, and waits for the island. */
    private static GameActivity_ open(String token, int openKey, int lessonId, String code) {
        // The token is stored before the app starts, so it opens as that user.
        AppHost.storeUser(token);
        // The package manager gives the launcher intent for the app's own package, the same intent
        // a home screen tap would send.
        Intent link = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.start(link.putExtra("openKey", openKey).putExtra("lessonId", lessonId).putExtra("code", code));
        // Follows the next activity the app starts within 5000 ms, which must be the hub because
        // of the cast.
        GameActivity_ hub = (GameActivity_) AppHost.followStarted(5000);
        // The hub's first text differs by user, "Travel" for ANNA and "Work" for any other token,
        // so the wait matches the island each user starts on.
        awaitText(hub, ANNA.equals(token) ? "Travel" : "Work");
        await("link handled", () -> !hub.launchIslandLoadingViewIsVisible());
        return hub;
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // Parallel arrays: key i must start an activity of screens[i]. A null entry means the
        // started intent has no component, as for an intent that only carries a data URI.
        int[] keys = {OPEN_INVITE_KEY, OPEN_EXPRESSION_LEARNER_KEY, OPEN_CATALOGUE, OPEN_START_PRACTICE_KEY, OPEN_INVALID_CARD};
        Class<?>[] screens = {ContactsActivity_.class, ExpressionLearnerActivity_.class, LessonCatalogueActivity_.class, ContentActivity_.class, null};
        Intent screen = null, practice = null;
        for (int i = 0; i < keys.length; i++) {
            open(ANNA, keys[i], 0);
            screen = started();
            // Keeps the intent from OPEN_START_PRACTICE_KEY, and screen ends up holding the intent
            // from the last key, OPEN_INVALID_CARD. Both are checked after the loop.
            practice = keys[i] == OPEN_START_PRACTICE_KEY ? screen : practice;
            assertEquals(screens[i] == null ? null : screens[i].getName(), screen.getComponent() == null ? null : screen.getComponent().getClassName());
        }
        assertTrue(screen.getData().toString().startsWith("https://play.google.com/store/account/subscriptions"));
        assertEquals(LessonType.EXERCISE, practice.getSerializableExtra("lessonType"));
        assertEquals(2, practice.getIntExtra("id", 0));
    }

    @Test
    public void deepLinksOpenTheirPartsOfTheHub() {
        // Each of these keys must turn the pager to page 2 and show the matching entry of shown.
        int[] keys = {OPEN_PROFILE_KEY, OPEN_LEAGUE, OPEN_PROFILE_NOTIFICATIONS};
        String[] shown = {"Menu", "League: 860 points this week", "Ben follows you."};
        for (int i = 0; i < keys.length; i++) {
            GameActivity_ hub = open(ANNA, keys[i], 0);
            assertEquals(2, hub.<ViewPager>findViewById(R.id.viewPager).getCurrentItem());
            awaitText(hub, shown[i]);
        }
        GameActivity_ shop = open(ANNA, OPEN_SHORTCUT_KEY, 0);
        await("shop", () -> shop.findViewById(R.id.shopContainer).getVisibility() == View.VISIBLE);
        // The classroom assignment link puts a ClassRoomListFragment into screenContainer.
        GameActivity_ classes = open(ANNA, OPEN_CLASSROOM_ASSIGNMENT, 0);
        assertTrue(classes.getSupportFragmentManager().findFragmentById(R.id.screenContainer) instanceof ClassRoomListFragment);
        click(classes.findViewById(R.id.barMap));
        // After moving to island 1 through the chooser, screenContainer must be empty, so the link
        // is not replayed when the hub changes island.
        click(find(classes.findViewById(R.id.levelChooserContainer), "1. Greetings"));
        awaitText(classes, "Greetings");
        assertNull("the link acts once", classes.getSupportFragmentManager().findFragmentById(R.id.screenContainer));
    }

    @Test
    public void lessonLinkStartsTheLessonOrShowsTheError() {
        // Three lesson ids give three outcomes: 113 starts an activity with that id, 122 starts
        // nothing, and 999 shows an AlertDialog.
        open(ANNA, OPEN_LESSON_KEY, 113);
        assertEquals(113, started().getIntExtra("id", 0));
        open(ANNA, OPEN_LESSON_KEY, 122);
        // Settling for 1000 ms first means that no start came late, so the null check below is
        // meaningful.
        AppHost.settle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        open(ANNA, OPEN_LESSON_KEY, 999);
        await("error dialog", () -> latestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void classroomJoinFromStoredCode() throws Exception {
        // BEN opens the join link with the class code ENG7B.
        open(BEN, OPEN_CLASSROOM_JOIN, 0, "ENG7B");
        await("join popup", () -> AppHost.texts(latestDialog().getWindow().getDecorView()).contains("Join the classroom"));
        View popup = latestDialog().getWindow().getDecorView();
        // The popup must carry this full invitation text, with the class, teacher and address
        // joined. The view that find returns is not used.
        find(popup, "You were invited to English 7B by Teresa Hill. Join the class of Teresa Hill? t.hill@school.example");
        click(popup.findViewById(R.id.uxDialogNext));
        Intent onboarding = started();
        assertEquals(ClassRoomOnboardingActivity_.class.getName(), onboarding.getComponent().getClassName());
        assertEquals("class-1", ((ClassRoom) onboarding.getSerializableExtra("classRoom")).getId());
        // The server now lists the class for user 2, and the stored class code has been cleared
        // after the join.
        assertTrue(IslandHubTest.http("GET", "/classroom/users/2/classes", BEN).contains("English 7B"));
        assertNull(XeropanApplication_.getInstance().getSettings().getClassRoomCode());
    }

    @Test
    public void classRowCountsUnreadAndOpensItsConversationEachTime() throws Exception {
        // Two messages from BEN give ANNA's class row the label "English 7B (2 unread)".
        for (String text : new String[]{"Hi", "Homework?"}) {
            ChatConversationTest.server(BEN, "POST", "messages", "{\"senderName\":\"Ben\",\"text\":\"" + text + "\",\"type\":\"Text\"}");
        }
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        tap(find(hub.getWindow().getDecorView(), "English 7B (2 unread)"));
        Intent chat = started();
        assertEquals(ClassRoomPagerActivity_.class.getName(), chat.getComponent().getClassName());
        // The row opens the class pager on page 1 with the room-7b chat.
        assertEquals(1, chat.getIntExtra("startingPage", 0));
        assertEquals("room-7b", ((ClassRoom) chat.getSerializableExtra("classRoom")).getChatRoomId());
        // The hub is paused before the conversation starts and resumed after it, as when one
        // activity covers another.
        getInstrumentation().callActivityOnPause(hub);
        Activity conversation = AppHost.start(chat);
        awaitText(conversation, "Homework?");
        getInstrumentation().callActivityOnResume(hub);
        AppHost.settle(1000); // the refresh on resume binds the island's rows anew
        // After the conversation is read, the label has lost its unread count, and tapping the
        // rebound row must still open the pager.
        tap(find(hub.getWindow().getDecorView(), "English 7B"));
        assertEquals(ClassRoomPagerActivity_.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void friendInvitationShowsNewFriendInfoBar() {
        // The friend invitation carries the code in the code extra.
        GameActivity_ hub = open(ANNA, FRIEND_INVITE_KEY, 0, "BEN-FRIEND");
        awaitText(hub, "Ben is your friend now.");
        assertTrue(texts(hub).contains("New friend"));
    }
}
