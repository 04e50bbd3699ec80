package com.application.xeropan.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;
import com.application.xeropan.classroom.fragment.ClassRoomListFragment;
import com.application.xeropan.classroom.net.ClassRoomChatService;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.fragments.LevelListFragment;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.ShopFragment_;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.models.dto.LessonRecommendationsDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.ux.hud.BottomBarView;
import com.application.xeropan.views.LessonRecommendationsView;
import com.application.xeropan.views.LessonRecommendationsView_;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The island hub's frame: a pager with the island (page 0), the library (1) and the profile (2),
 * the bottom bar, the level chooser over them, a screen layer for the classroom list, the shop on
 * top and the launch loading view. What each bar item shows lives here; loading and binding the
 * island live in GameActivity.
 */
public class BaseIslandActivity extends XActivity {
    private static final int CHOOSER_ANIM_DURATION = 200;

    @Extra
    int notificationIdFromPush;
    @Extra
    String pushNotificationId;
    @Extra
    int notchSize;

    @Bean
    protected NotificationHelper notificationHelper;
    @Bean
    protected ClassRoomChatService classRoomChatService;
    @Bean
    protected SalesFlowManager salesFlowManager;

    @ViewById
    protected ViewPager viewPager;
    @ViewById
    protected BottomBarView bottomBar;
    @ViewById
    protected FrameLayout levelChooserContainer;
    @ViewById
    protected FrameLayout screenContainer;
    @ViewById
    protected FrameLayout shopContainer;
    @ViewById
    protected View launchIslandLoadingView;

    /** Set while the camera is open for the profile picture; kept over a recreation. */
    @InstanceState
    protected boolean cameraLaunched;

    protected IslandPagerAdapter adapter;
    protected LevelListFragment levelListFragment;
    private UxShopFragment shop;
    private boolean shopVisible;

    protected boolean levelChooserIsVisible;
    protected boolean levelChooserAnimInProgress;
    protected boolean classroomOpened;
    protected boolean isFirstStart = true;
    protected int loadingLevel;
    protected int selectedPagePosition;

    @AfterViews
    protected void initIsland() {
        FragmentManager fm = getSupportFragmentManager();
        adapter = new IslandPagerAdapter(fm);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPagePosition = position;
                bottomBar.setSelectedItem(itemOfPage(position));
            }
        });

        levelListFragment = (LevelListFragment) fm.findFragmentById(R.id.levelChooserContainer);
        shop = (UxShopFragment) fm.findFragmentById(R.id.shopContainer);
        if (levelListFragment == null) {
            levelListFragment = new LevelListFragment();
            shop = (UxShopFragment) ShopFragment_.builder().build();
            fm.beginTransaction().add(R.id.levelChooserContainer, levelListFragment).add(R.id.shopContainer, shop).commitNow();
        }
        shop.setDismissCallback(this::hideShop);
        if (!isFinishing()) {
            showIsland();
        }
    }

    private static BottomBarView.MenuItem itemOfPage(int position) {
        return position == 1 ? BottomBarView.MenuItem.LIBRARY : position == 2 ? BottomBarView.MenuItem.PROFILE : BottomBarView.MenuItem.LEARNING;
    }

    /** Runs before every island bind: the layout makes room for a display notch. */
    public void setupBase() {
        findViewById(R.id.islandRoot).setPadding(0, notchSize, 0, 0);
    }

    /** Acts on the link the hub was opened for; GameActivity knows the links. */
    public void handleDeeplink() {
    }

    /** Loads and shows the current island; GameActivity does the loading. */
    public void showIsland() {
    }

    public void showNotification(NotificationDTO dto, View.OnClickListener onOkClickListener, View.OnClickListener onAnyClickListener) {
        notificationHelper.showMessageOnce(this, dto, onOkClickListener, onAnyClickListener);
    }

    public BottomBarView getBottomBar() {
        return bottomBar;
    }

    public UxShopFragment getShop() {
        return shop;
    }

    private ProfileFragment getProfileFragment() {
        return adapter != null ? (ProfileFragment) adapter.getPage(2) : null;
    }

    /** True while the island page is what the user sees, with nothing over it. */
    public boolean isIsland() {
        return viewPager != null && viewPager.getCurrentItem() == 0 && !levelChooserIsVisible && !shopVisible
                && screenContainer.getVisibility() != View.VISIBLE;
    }

    public boolean launchIslandLoadingViewIsVisible() {
        return launchIslandLoadingView != null && launchIslandLoadingView.getVisibility() == View.VISIBLE;
    }

    public void clearLaunchIslandLoadingView() {
        if (launchIslandLoadingView != null) {
            launchIslandLoadingView.setVisibility(View.GONE);
        }
    }

    private void showPage(int page) {
        hideLevelChooser(null);
        hideScreen();
        if (shopVisible) {
            hideShop();
        }
        viewPager.setCurrentItem(page, false);
        selectedPagePosition = page;
    }

    public void showIslandFragment() {
        showPage(0);
    }

    public void showLibraryFragment() {
        showPage(1);
    }

    public void showProfileFragment() {
        showPage(2);
    }

    public void showShopFragment() {
        showShop();
    }

    /** The level chooser fades in over the pages and refreshes its map. */
    public void showMapFragment() {
        if (levelChooserIsVisible || levelChooserAnimInProgress) {
            return;
        }
        levelChooserIsVisible = true;
        levelChooserAnimInProgress = true;
        levelChooserContainer.setAlpha(0f);
        levelChooserContainer.setVisibility(View.VISIBLE);
        levelChooserContainer.animate().alpha(1f).setDuration(CHOOSER_ANIM_DURATION).withEndAction(() -> levelChooserAnimInProgress = false);
        levelListFragment.fetchIslands(null);
    }

    /** Fades the level chooser out, then calls back (at once when it is not shown). */
    public void hideLevelChooser(final SimpleSuccessCallback callback) {
        if (!levelChooserIsVisible) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        levelChooserAnimInProgress = true;
        levelChooserContainer.animate().alpha(0f).setDuration(CHOOSER_ANIM_DURATION).withEndAction(() -> {
            levelChooserContainer.setVisibility(View.GONE);
            levelChooserIsVisible = false;
            levelChooserAnimInProgress = false;
            bottomBar.setSelectedItem(itemOfPage(viewPager.getCurrentItem()));
            if (callback != null) {
                callback.success();
            }
        });
    }

    /** The won island is open in the level list at once (the server's map follows later). */
    public void refreshLevelListWhenMonsterSuccess(int islandId) {
        levelListFragment.setUpLevelsAfterMonsterSuccess(islandId);
    }

    public void showNotificationsScreen() {
        if (getProfileFragment() != null) {
            getProfileFragment().showNotifications();
        }
    }

    public void showLeagueScreen() {
        if (getProfileFragment() != null) {
            getProfileFragment().showLeague();
        }
    }

    /** The user's classes, over the page that is shown. */
    public void showClassRoomScreen() {
        getSupportFragmentManager().beginTransaction().replace(R.id.screenContainer, new ClassRoomListFragment()).commitNowAllowingStateLoss();
        screenContainer.setVisibility(View.VISIBLE);
        bottomBar.setSelectedItem(BottomBarView.MenuItem.MY_CLASSES);
    }

    private void hideScreen() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.screenContainer);
        if (screen != null) {
            getSupportFragmentManager().beginTransaction().remove(screen).commitNowAllowingStateLoss();
        }
        screenContainer.setVisibility(View.GONE);
    }

    /** Closes what lies over the island: the screen layer and the shop, and shows page 0. */
    public void hideFragments() {
        showPage(0);
    }

    @Override
    public void showShop() {
        if (shop != null && !shopVisible) {
            shopVisible = true;
            shop.showShopScreen(shopContainer);
        }
    }

    public void hideShop() {
        if (shop != null && shopVisible) {
            shopVisible = false;
            shop.hideShopScreen(shopContainer, null);
            bottomBar.setSelectedItem(itemOfPage(viewPager.getCurrentItem()));
        }
    }

    /** Stores a numeric option of the user on the server (the value is sent as a string). */
    public void setOption(String option, int value) {
        HashMap<String, String> optionMap = new HashMap<>();
        optionMap.put(option, String.valueOf(value));
        HashMap<String, HashMap<String, String>> body = new HashMap<>();
        body.put("option", optionMap);
        webServerService.setOption(body, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                // the local setting is already stored; the server copy is set again next time
            }
        });
    }

    /** Pages 0-2; getPage gives the fragment in use, also after a recreation. */
    public static class IslandPagerAdapter extends FragmentPagerAdapter {
        private final Fragment[] pages = {new IslandFragment(), new LibraryFragment(), new ProfileFragment()};

        IslandPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        public Fragment getPage(int position) {
            return pages[position];
        }
    }

    /** Library page: the weekly lesson recommendations, with the way to the catalogue. */
    public static class LibraryFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final LessonRecommendationsView view = LessonRecommendationsView_.build(getContext());
            view.setLessonRecommendationsManager(() -> ServiceBus.triggerEvent(new ShowShopEvent()));
            WebServerService_.getInstance_(getContext()).getLessonRecommendations(new Callback<LessonRecommendationsDTO>() {
                @Override
                public void success(LessonRecommendationsDTO dto, Response response) {
                    view.bindForLessonRecommendation(dto);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            return view;
        }
    }
}
