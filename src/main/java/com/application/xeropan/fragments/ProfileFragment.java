/*
 * Binds the current user's name and points from XeropanApplication on every resume. It swaps the
 * area below between a child NotificationsFragment and the league text. The menu button builds a
 * drop-down list whose ids come back to onMenuItem, which edits the name, flips the
 * notificationsShown flag, or hands off to GameActivity or SettingsActivity. Every flip goes
 * through showSections, which also reapplies the flag on resume.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.dropdown.model.DropDownModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile page of the hub: the user's name and points, and below them the notifications or the
 * league section. Its menu changes the name, switches the section, opens the classes or the
 * settings.
 */
public class ProfileFragment extends Fragment {
    /**
     * The drop-down items carry these ids and onMenuItem matches them, so each must stay distinct.
     */
    private static final int MENU_NAME = 1, MENU_NOTIFICATIONS = 2, MENU_LEAGUE = 3, MENU_CLASSES = 4, MENU_SETTINGS = 5;

    private TextView profileName;
    private TextView profilePoints;
    private TextView profileLeague;
    private View profileNotifications;
    /**
     * False by default, so the league text shows until notifications are chosen.
     */
    private boolean notificationsShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        profileName = view.findViewById(R.id.profileName);
        profilePoints = view.findViewById(R.id.profilePoints);
        profileLeague = view.findViewById(R.id.profileLeague);
        profileNotifications = view.findViewById(R.id.profileNotifications);
        view.findViewById(R.id.profileMenu).setOnClickListener(this::showMenu);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when there is no user, leaving the texts as they were; both the points text and
        // the league text are formatted from the points.
        UserDTO user = XeropanApplication_.getInstance().getUser();
        if (user != null) {
            profileName.setText(user.getName());
            profilePoints.setText(getString(R.string.profile_points, user.getPoints()));
            profileLeague.setText(getString(R.string.profile_league, user.getPoints()));
        }
        showSections();
    }

    private void showMenu(View anchor) {
        List<DropDownModel> items = new ArrayList<>();
        items.add(new DropDownModel(MENU_NAME, getString(R.string.profile_menu_change_name), null));
        items.add(new DropDownModel(MENU_NOTIFICATIONS, getString(R.string.profile_menu_notifications), null));
        items.add(new DropDownModel(MENU_LEAGUE, getString(R.string.profile_menu_league), null));
        UserDTO user = XeropanApplication_.getInstance().getUser();
        // Classes appears only for classroom or nexus members, between league and settings; the
        // other four items are always present.
        if (user != null && user.isClassroomOrNexusMember()) {
            items.add(new DropDownModel(MENU_CLASSES, getString(R.string.profile_menu_classes), null));
        }
        items.add(new DropDownModel(MENU_SETTINGS, getString(R.string.profile_menu_settings), null));
        DropDownHelper_.getInstance_(getContext()).showPopup(getContext(), anchor, items, this::onMenuItem, null);
    }

    private void onMenuItem(DropDownModel item) {
        GameActivity activity = (GameActivity) getActivity();
        // A menu choice that arrives after the fragment is detached is dropped.
        if (activity == null) {
            return;
        }
        switch (item.getId()) {
            case MENU_NAME:
                // Only the name text on screen is updated from the dialog's result.
                activity.showNameDialog(name -> profileName.setText(name));
                break;
            case MENU_NOTIFICATIONS:
                showNotifications();
                break;
            case MENU_LEAGUE:
                showLeague();
                break;
            case MENU_CLASSES:
                activity.showClassRoomScreen();
                break;
            case MENU_SETTINGS:
                SettingsActivity_.intent(activity).start();
                break;
        }
    }

    public void showNotifications() {
        notificationsShown = true;
        showSections();
    }

    public void showLeague() {
        notificationsShown = false;
        showSections();
    }

    /** The notifications list is made the first time it is shown. */
    private void showSections() {
        // Null before onCreateView; the flag stays stored and onResume applies it later.
        if (profileNotifications == null) {
            return;
        }
        // Looking up the container id finds a child that was already added, so the list is created
        // at most once. commitNowAllowingStateLoss adds it synchronously and does not throw after
        // state has been saved.
        if (notificationsShown && getChildFragmentManager().findFragmentById(R.id.profileNotifications) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.profileNotifications, NotificationsFragment_.builder().build()).commitNowAllowingStateLoss();
        }
        // Exactly one of the notifications container and the league text is visible.
        profileNotifications.setVisibility(notificationsShown ? View.VISIBLE : View.GONE);
        profileLeague.setVisibility(notificationsShown ? View.GONE : View.VISIBLE);
    }
}
