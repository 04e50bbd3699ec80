/*
 * Keeps the data passed to bind and redraws the whole page from it in render, which does nothing
 * until both the views and an island exist, so bind and view creation may come in either order.
 * Each render rebuilds the class rows and then the thematic headers with their lesson rows. Taps
 * become bus events (open a class conversation, show the shop) or calls into the hosting
 * GameActivity (start a lesson, show the next island). startNextLevelLoadingAnim shows the loading
 * text, and render or handleIslandLoadingError hides it.
 */
package com.application.xeropan.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.OpenClassroomConversationEvent;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.fragments.IslandLoginRecommendationFragment;
import com.application.xeropan.fragments.IslandLoginRecommendationFragment_;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.views.LessonRecommendationsView;
import com.application.xeropan.views.ObservableScrollView;

import java.util.List;

/**
 * Island page of the hub: the island's name and stars, the user's classes with their unread
 * counts, the thematics with their lessons (a tap starts the lesson), the bonus lessons or the
 * follow-us strip, and the login recommendation panel for users not signed in with a provider.
 */
public class IslandFragment extends Fragment {

    public interface IslandLoadingListener {
        void onError();

        void onReadyToLoadIsland(int islandLevel);
    }

    /**
     * Used as the island's number in the title fallback, returned as the current island id, and
     * plus one for the next-island button.
     */
    private int level;
    private IslandDTO island;
    private List<ClassRoom> classes;
    /**
     * One-shot: set from outside, consumed by the next render that actually draws.
     */
    private boolean hasToEnableContinueWithLastLearnedLessonLogic;

    private ObservableScrollView scrollView;
    private TextView islandTitle;
    private TextView islandStars;
    private TextView islandLoading;
    private LinearLayout classList;
    private LinearLayout thematicList;
    private LessonRecommendationsView bonusLessons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_island, container, false);
        scrollView = view.findViewById(R.id.islandScroll);
        islandTitle = view.findViewById(R.id.islandTitle);
        islandStars = view.findViewById(R.id.islandStars);
        islandLoading = view.findViewById(R.id.islandLoading);
        classList = view.findViewById(R.id.islandClassList);
        thematicList = view.findViewById(R.id.islandThematicList);
        bonusLessons = view.findViewById(R.id.islandBonusLessons);
        bonusLessons.setOnIsland(true);
        // The only callback the bonus view gets posts ShowShopEvent on the bus.
        bonusLessons.setLessonRecommendationsManager(() -> ServiceBus.triggerEvent(new ShowShopEvent()));
        // The host must be a GameActivity; on level 3 this asks it for island 4.
        view.findViewById(R.id.islandNext).setOnClickListener(v -> ((GameActivity) getActivity()).showNewIslandWithAnimation(level + 1));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager has already restored the panel, so this check keeps a
        // second one from being added; with no user, or a provider-registered user, no panel is
        // added.
        if (getLoginRecommendationFragment() == null && XeropanApplication_.getInstance().getUser() != null
                && !XeropanApplication_.getInstance().getUser().isRegisteredWithProvider()) {
            // commitNow so the panel can already be found by id in the render call just below.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.loginRecommendationContainer, IslandLoginRecommendationFragment_.builder().build()).commitNow();
        }
        render();
    }

    /** Shows the island; before the view exists it is kept and shown once the view is made. */
    public void bind(int level, IslandDTO island, List<ClassRoom> classes, boolean hasNotification) {
        this.level = level;
        this.island = island;
        this.classes = classes;
        render();
    }

    private void render() {
        // islandTitle is set only in onCreateView and island only in bind; whichever of the two
        // comes second does the drawing.
        if (islandTitle == null || island == null) {
            return;
        }
        // Clears any text left by startNextLevelLoadingAnim.
        islandLoading.setVisibility(View.GONE);
        // With no name the title falls back to the string formatted with the level, for example
        // level 5.
        islandTitle.setText(island.getName() != null ? island.getName() : getString(R.string.island_title_fallback, level));
        // Formatted from current and needed stars, for example 12 and 30.
        islandStars.setText(getString(R.string.island_stars, island.getCurrentStars(), island.getStarsForChangeLevel()));

        // Cleared first so a repeated bind does not duplicate rows; row index equals class index,
        // which updateIslandItemByConversationId relies on.
        classList.removeAllViews();
        if (classes != null) {
            for (int i = 0; i < classes.size(); i++) {
                final ClassRoom classRoom = classes.get(i);
                TextView row = addRow(classList, R.layout.item_island_row, classRoomText(classRoom));
                row.setOnClickListener(v -> ServiceBus.triggerEvent(new OpenClassroomConversationEvent(classRoom.getId())));
            }
        }

        // Headers and lesson rows share one list; headers get no click listener.
        thematicList.removeAllViews();
        if (island.getThematics() != null) {
            for (ThematicDTO thematic : island.getThematics()) {
                addRow(thematicList, R.layout.item_island_thematic, thematic.getName());
                if (thematic.getLessons() != null) {
                    for (final LessonDTO lesson : thematic.getLessons()) {
                        addRow(thematicList, R.layout.item_island_row, lessonText(lesson))
                                .setOnClickListener(v -> startLesson(lesson.getId(), lesson.getLessonType()));
                    }
                }
            }
        }

        // A null or empty bonus list shows the follow-us strip instead.
        if (island.getBonusLessons() != null && !island.getBonusLessons().isEmpty()) {
            bonusLessons.bindForBonusLessons(island.getBonusLessons(), getString(R.string.island_bonus_lessons_subtitle));
        } else {
            bonusLessons.bindForFollowUs();
        }

        IslandLoginRecommendationFragment login = getLoginRecommendationFragment();
        // The panel is asked to open again on every render that draws.
        if (login != null && getView() != null) {
            // after the panel's first layouts, which measure it and then collapse it
            getView().postDelayed(login::openContainer, 500);
        }
        if (hasToEnableContinueWithLastLearnedLessonLogic) {
            // after a jump the new island starts from its first lesson
            hasToEnableContinueWithLastLearnedLessonLogic = false;
            scrollView.scrollTo(0, 0);
        }
    }

    private void startLesson(int lessonId, LessonType lessonType) {
        // Outside a GameActivity a lesson tap does nothing.
        if (getActivity() instanceof GameActivity) {
            ((GameActivity) getActivity()).startLesson(lessonId, lessonType);
        }
    }

    private TextView addRow(LinearLayout list, int layout, String text) {
        // Inflated without attaching so the list's layout params apply, then added by hand; the
        // layout's root must be a TextView or the cast throws.
        TextView row = (TextView) getLayoutInflater().inflate(layout, list, false);
        row.setText(text);
        list.addView(row);
        return row;
    }

    private String classRoomText(ClassRoom classRoom) {
        // The count comes from ClassRoomDataHolder by class id, not from the ClassRoom object;
        // with 3 unread the row uses the unread string, with 0 it shows the bare name.
        int unread = ClassRoomDataHolder.getUnreadMessagesCountForClassroom(classRoom.getId());
        return unread > 0 ? getString(R.string.island_class_unread, classRoom.getName(), unread) : classRoom.getName();
    }

    private String lessonText(LessonDTO lesson) {
        // Checked first, so a locked lesson with a best result still shows as locked.
        if (lesson.getSubscriptionState() == SubscriptionState.LOCKED) {
            return getString(R.string.island_lesson_locked, lesson.getName());
        }
        // Any best result above zero marks the lesson as done.
        return lesson.getBestResult() > 0 ? getString(R.string.island_lesson_done, lesson.getName()) : lesson.getName();
    }

    /** Rewrites the row of a class (by its position) with its unread message count. */
    public void updateIslandItemByConversationId(ClassRoom classRoom, int position) {
        // Ignored before the view exists or when the position is past the last row, for example
        // position 4 with three rows.
        if (classList != null && position < classList.getChildCount()) {
            ((TextView) classList.getChildAt(position)).setText(classRoomText(classRoom));
        }
    }

    public IslandLoginRecommendationFragment getLoginRecommendationFragment() {
        // Null while the fragment is not added, so callers must check before use.
        return isAdded() ? (IslandLoginRecommendationFragment) getChildFragmentManager().findFragmentById(R.id.loginRecommendationContainer) : null;
    }

    public String getFirstThematicName() {
        // Empty string when there is no island or it has no thematics.
        return island != null && island.getThematics() != null && !island.getThematics().isEmpty() ? island.getThematics().get(0).getName() : "";
    }

    public int getCurrentIslandId() {
        // Returns the level passed to bind, not an id taken from the island data.
        return level;
    }

    public void setHasToEnableContinueWithLastLearnedLessonLogic(boolean value) {
        hasToEnableContinueWithLastLearnedLessonLogic = value;
    }

    /** Shown while the next island loads after a jump. */
    public void startNextLevelLoadingAnim(int islandLevel) {
        if (islandLoading != null) {
            islandLoading.setText(getString(R.string.island_loading, islandLevel));
            islandLoading.setVisibility(View.VISIBLE);
        }
    }

    public void handleIslandLoadingError() {
        // Only hides the loading text; the page is not redrawn.
        if (islandLoading != null) {
            islandLoading.setVisibility(View.GONE);
        }
    }
}
