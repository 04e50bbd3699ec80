/*
 * Shows the map's islands as text rows under a dot progress bar and routes taps to the hosting
 * GameActivity. The map is fetched once through WebServerService and kept in map. getMap serves it
 * from memory afterwards, fetchIslands clears it to force a refetch, and
 * setUpLevelsAfterMonsterSuccess patches one island in place. Every change ends in bindMap, which
 * rebuilds all rows and does nothing until onCreateView has found the list. fetchMonster loads an
 * island's level test and hands it to LessonManager.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.views.LevelChooserDotProgressView;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The level chooser: the islands of the map with the dot progress. An open island is entered with
 * a tap; the one after the current island offers the jump popups of the hub.
 */
public class LevelListFragment extends Fragment {

    private MapDTO map;
    private LevelChooserDotProgressView dotProgress;
    private LinearLayout islandList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_list, container, false);
        dotProgress = view.findViewById(R.id.levelDotProgress);
        islandList = view.findViewById(R.id.levelIslandList);
        view.findViewById(R.id.levelListClose).setOnClickListener(v -> getGameActivity().hideLevelChooser(null));
        // Shows a map fetched before the view existed; with none yet it only sets the dot progress
        // and empties the list.
        bindMap();
        return view;
    }

    private GameActivity getGameActivity() {
        return (GameActivity) getActivity();
    }

    public boolean mapInitialized() {
        return map != null;
    }

    /** The map, from memory once it has been fetched. */
    public Promise<MapDTO, RetrofitError, Object> getMap() {
        final Deferred<MapDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        // A cached map resolves at once, so done callbacks run without a request.
        if (map != null) {
            deferred.resolve(map);
        } else {
            WebServerService_.getInstance_(getContext()).getMap(new Callback<MapDTO>() {
                @Override
                public void success(MapDTO mapDTO, Response response) {
                    // Stored and bound before resolving, so code in done callbacks already sees
                    // mapInitialized() as true and the rows rebuilt.
                    map = mapDTO;
                    bindMap();
                    deferred.resolve(mapDTO);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure leaves map null, so the next call fetches again.
                    deferred.reject(error);
                }
            });
        }
        return deferred.promise();
    }

    /** Fetches the map again and rebinds the list; the callback runs after a successful fetch. */
    public void fetchIslands(final SimpleSuccessCallback callback) {
        // Clearing the cache makes getMap request the map again; a failed request leaves it null
        // and the callback is not called.
        map = null;
        getMap().done(result -> {
            if (callback != null) {
                callback.success();
            }
        });
    }

    /** After a won level test or a jump the island is open even before the map is fetched again. */
    public void setUpLevelsAfterMonsterSuccess(int islandId) {
        // The lookup key is the text island_ followed by the id, so islandId 4 finds island_4;
        // with no map loaded or no match nothing changes.
        if (map != null && map.findMapIsland("island_" + islandId) != null) {
            map.findMapIsland("island_" + islandId).setAvailable(true);
            bindMap();
        }
    }

    /** Starts the level test of an island; winning it (result 200) makes the hub jump there. */
    public void fetchMonster(final int islandLevel) {
        WebServerService_.getInstance_(getContext()).getMonster(islandLevel, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lesson, Response response) {
                // The response can arrive after the fragment is detached; then nothing is started.
                if (getActivity() == null) {
                    return;
                }
                // The selected level is the island level minus one, so islandLevel 3 selects 2.
                getGameActivity().setSelectedLevel(islandLevel - 1);
                // Both lesson callbacks and the request failure are left empty, so a locked lesson
                // or a failed fetch shows nothing from here.
                LessonManager_.getInstance_(getContext()).startLesson(getActivity(), lesson, GameActivity.LEVELUP_MONSTER, new LessonManager.LessonCallback() {
                    @Override
                    public void onLessonStarted() {
                    }

                    @Override
                    public void onLessonLocked() {
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void bindMap() {
        if (islandList == null) {
            return;
        }
        // current is read once per bind and captured by each row's click handler, so taps use the
        // island that was current at bind time.
        final int current = XeropanApplication_.getInstance().getCurrentIsland();
        dotProgress.setLevel(current);
        islandList.removeAllViews();
        // The dot progress and the emptied list are still updated when no map is loaded.
        if (map == null || map.getIslands() == null) {
            return;
        }
        for (final MapIslandDTO mapIsland : map.getIslands()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_island_row, islandList, false);
            // Available islands use the plain template and locked ones the locked template; both
            // take the level, then the name.
            row.setText(getString(mapIsland.isAvailable() ? R.string.level_list_island : R.string.level_list_island_locked,
                    mapIsland.getLevel(), mapIsland.getName()));
            row.setSelected(mapIsland.getLevel() == current);
            row.setOnClickListener(v -> onIslandClick(mapIsland, current));
            islandList.addView(row);
        }
    }

    private void onIslandClick(MapIslandDTO mapIsland, int current) {
        GameActivity activity = getGameActivity();
        // An open island is shown. For a locked one the activity decides whether the jump popup
        // applies; otherwise the not-enough-stars popup gets the current and tapped levels.
        if (mapIsland.isAvailable()) {
            activity.showIsland(mapIsland.getLevel());
        } else if (activity.shouldShowPopupOnLevelList(mapIsland.getLevel())) {
            activity.showLevelJumpPopUp();
        } else {
            activity.showNotEnoughStarsForJumpPopUp(current, mapIsland.getLevel());
        }
    }
}
