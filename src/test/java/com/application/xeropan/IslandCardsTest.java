/*
 * Checks the daily lesson cards on the island and in the library tab: a card starts its lesson and
 * is refreshed when the lesson returns, its info button opens details, locked cards open the shop,
 * and a follow card opens its link. card climbs from a title to its card view and library finds
 * the library fragment's view, while IslandHubTest supplies the hub, the text lookup and the
 * started helper.
 */
package com.application.xeropan;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.DailyLessonCardAdapter;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.views.DailyLessonBasicCardView;

import host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.application.xeropan.IslandHubTest.find;
import static com.application.xeropan.IslandHubTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class IslandCardsTest extends AppTestBase {

    private static View card(View root, String name) {
        View view = find(root, name);
        // Climbs parents until the card view is reached.
        while (!(view instanceof DailyLessonBasicCardView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View library(GameActivity_ hub) {
        View library = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            // Ends with the view of the last library fragment in the manager's list, or null when
            // there is none.
            library = f instanceof BaseIslandActivity.LibraryFragment ? f.getView() : library;
        }
        return library;
    }

    @Test
    public void recommendationCardsStartLessonsAndOpenDetailsAndCatalogue() {
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        click(hub.findViewById(R.id.barLibrary));
        View library = library(hub);
        click(card(library, "My family"));
        ShadowActivity.IntentForResult lesson = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(12341, lesson.requestCode);
        assertEquals(103, lesson.intent.getIntExtra("id", 0));
        // Drains the lesson start from the application's record, so the later started calls return
        // the details and catalogue starts.
        started();
        DailyLessonCardAdapter cards = (DailyLessonCardAdapter) library.<RecyclerView>findViewById(R.id.weeklyLessonRecycleView).getAdapter();
        LessonDTO before = cards.getItem(0);
        // Returning RESULT_OK from the lesson makes the library fetch its cards again; a new first
        // item object shows the refresh.
        shadowOf(hub).receiveResult(lesson.intent, Activity.RESULT_OK, null);
        await("card fetched again", () -> cards.getItem(0) != before);
        click(card(library, "Hotel check-in").findViewById(R.id.cardInfo));
        assertEquals(113, started().getIntExtra("lessonId", 0));
        click(library.findViewById(R.id.openCatalogue));
        assertEquals(LessonCatalogueActivity_.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void lockedCardsOnTheIslandAndInTheLibraryOpenTheShop() {
        GameActivity_ hub = IslandHubTest.hub(ANNA);
        View shop = hub.findViewById(R.id.shopContainer);
        tap(card(hub.getIslandFragment().getView(), "Idioms of the week"));
        await("shop from the island", () -> shop.getVisibility() == View.VISIBLE);
        click(hub.findViewById(R.id.barLibrary));
        // Switching to the library tab hides the shop before the library's locked card is tried.
        await("shop closed", () -> shop.getVisibility() != View.VISIBLE);
        tap(card(library(hub), "Idioms of the week"));
        await("shop from the library", () -> shop.getVisibility() == View.VISIBLE);
    }

    @Test
    public void followUsCardOpensItsLink() {
        GameActivity_ hub = IslandHubTest.hub(BEN);
        click(card(hub.getWindow().getDecorView(), "Facebook"));
        assertEquals("https://www.facebook.com/", started().getDataString());
    }
}
