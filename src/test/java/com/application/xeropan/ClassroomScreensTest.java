/*
 * Checks the classroom screens: the class list row on the island, the assignment pager reached
 * from it, the notification list with its paging, and the lesson details card. openClassroom is
 * shared: it asserts the list row and returns the intent the row's button started, which a test
 * can then run as a pager activity. Rows are found by their text with find and row, and oldResult
 * reads a lesson's private field by reflection to see whether a finished lesson was fetched again.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.views.LessonListItemView;

import host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassroomScreensTest extends AppTestBase {

    @Test
    public void classroomListRowShowsClassTeacherDueCountAndBadge() {
        // The intent from the class row's button opens the pager on page 0.
        assertEquals(0, openClassroom().getIntExtra("startingPage", -1));
    }

    @Test
    public void assignmentListShowsSectionsAndUpdatesAfterFinishedLesson() throws Exception {
        ActivityController<ClassRoomPagerActivity_> pager = Robolectric.buildActivity(ClassRoomPagerActivity_.class, openClassroom()).setup();
        RecyclerView list = pager.get().findViewById(R.id.assignmentsRecyclerView);
        // Waits until the adapter is attached and holds six items.
        await("closed page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Scrolled to the last position so every row is bound before its text is looked up.
        list.scrollToPosition(5);
        shows(pager.get(), "Closed assignments", "Saying hello", "Best result: 85%", "Practise it again to improve your result", "Hobbies");
        click(row(list, "Saying hello"));
        // The pager is paused and stopped while the lesson runs and restarted afterwards, as when
        // the user leaves for the lesson and comes back.
        pager.pause().stop();
        Activity lesson = AppHost.followStarted(2000);
        click(lesson.findViewById(R.id.simpleDone));
        pager.restart().resume();
        Field old = LessonDTO.class.getDeclaredField("oldResult");
        old.setAccessible(true);
        // After the restart the assignments are fetched again; the finished lesson then carries 85
        // as its previous result, while the untaken one keeps -1.
        await("refetched", () -> oldResult(old, list, "Saying hello") == 85);
        assertEquals(-1, oldResult(old, list, "Hobbies"));
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationsLoadPagesAndOpenFriendAndClassroom() {
        Activity island = launch(ANNA);
        click(island.findViewById(R.id.barNotifications));
        RecyclerView list = island.findViewById(R.id.sectionRecyclerView);
        awaitText(island, "Ben follows you.");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last row makes the list load its second page, after which it holds 13
        // items.
        await("second page", () -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(0);
        AppHost.settle(500);
        // The click goes to the text's parent, the notification row itself.
        click((View) find(list, "Ben follows you.").getParent());
        await("friend", () -> AppHost.texts(latestDialog().getWindow().getDecorView()).containsAll(asList("Ben", "2310 points")));
        click((View) find(list, "Teresa Hill assigned Introducing yourself.").getParent());
        Intent page = shadowOf(island.getApplication()).getNextStartedActivity();
        assertEquals("English 7B", ((ClassRoom) page.getSerializableExtra("classRoom")).getName());
    }

    @Test
    public void userWithoutNotificationsSeesEmptyView() {
        Activity island = launch(BEN);
        click(island.findViewById(R.id.barNotifications));
        awaitText(island, "You have no notifications yet.");
    }

    @Test
    public void lessonDetailsShowObtainableXpPerSkill() {
        Activity island = launch(ANNA);
        awaitText(island, "My family");
        View card = find(island.getWindow().getDecorView(), "My family");
        // Climbs from the title to the first ancestor that holds the info button.
        while (card.findViewById(R.id.cardInfo) == null) {
            card = (View) card.getParent();
        }
        click(card.findViewById(R.id.cardInfo));
        Activity details = AppHost.followStarted(2000);
        awaitText(details, "30 XP");
        // Entries 2 to 7 are the heading and the five skill XP values.
        assertEquals(asList("Skills you can earn", "20 XP", "30 XP", "30 XP", "10 XP", "10 XP"), texts(details).subList(2, 8));
    }

    /** Anna's island, My classes, the class's row and its button; returns the started pager's intent. */
    private static Intent openClassroom() {
        Activity island = launch(ANNA);
        click(island.findViewById(R.id.barClasses));
        awaitText(island, "English 7B");
        shows(island, "Teresa Hill", "2 assignments due");
        assertEquals(View.VISIBLE, island.findViewById(R.id.badge).getVisibility());
        click(island.findViewById(R.id.navigateToClassButton));
        Intent pager = shadowOf(island.getApplication()).getNextStartedActivity();
        assertEquals("English 7B", ((ClassRoom) pager.getSerializableExtra("classRoom")).getName());
        return pager;
    }

    private static void shows(Activity screen, String... texts) {
        AppHost.settle(300);
        assertTrue(texts(screen).toString(), texts(screen).containsAll(asList(texts)));
    }

    /** The first text view under root showing text. */
    private static TextView find(View root, String text) {
        // Depth first in child order; the first exact match wins, and null comes back at once when
        // there is none, with no waiting.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static LessonListItemView row(RecyclerView list, String lesson) {
        // A lesson row is the grandparent of its title text view.
        return (LessonListItemView) find(list, lesson).getParent().getParent();
    }

    private static int oldResult(Field old, RecyclerView list, String lesson) {
        // IllegalAccessException is turned into an AssertionError so the method can run inside a
        // wait lambda, which allows no checked exceptions.
        try {
            return old.getInt(row(list, lesson).getAssignment().getLesson());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
