/*
 * Shows one classroom's name above a two-page pager, assignments at position 0 and the class chat
 * at 1. Tab clicks only move the pager; the page-change listener then marks the matching tab, so
 * swiping and tapping share one path.
 */
package com.application.xeropan.classroom.activity;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;
import com.application.xeropan.classroom.fragment.AssignmentListFragment_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.core.XActivity;
import com.valvolor.chat.demo.chat.fragment.ChatFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** A classroom's pages: 0 its assignments, 1 its chat, chosen by the tabs or by swiping. */
@EActivity(R.layout.activity_classroom_pager)
public class ClassRoomPagerActivity extends XActivity {

    @Extra
    ClassRoom classRoom;
    @Extra
    int startingPage;
    @Extra
    boolean openedFromIsland;

    @ViewById
    TextView className;
    @ViewById
    TextView assignmentsTab;
    @ViewById
    TextView chatTab;
    @ViewById
    ViewPager pager;

    @AfterViews
    void init() {
        className.setText(classRoom.getName());
        // With this behaviour only the visible page's fragment reaches onResume, so the assignment
        // list's resume-time refresh runs only when that page is shown.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for a position yet; the chat page
                // needs the room's chat id from the classRoom extra.
                return position == 0 ? AssignmentListFragment_.builder().build() : ChatFragment.newInstance(classRoom.getChatRoomId());
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        assignmentsTab.setOnClickListener(v -> pager.setCurrentItem(0));
        chatTab.setOnClickListener(v -> pager.setCurrentItem(1));
        pager.setCurrentItem(startingPage);
        // Needed because setCurrentItem fires onPageSelected only when the item changes, so
        // starting on page 0 would leave both tabs unselected.
        selectTab(startingPage);
    }

    private void selectTab(int page) {
        assignmentsTab.setSelected(page == 0);
        chatTab.setSelected(page == 1);
    }

    public ClassRoom getClassRoom() {
        return classRoom;
    }
}
