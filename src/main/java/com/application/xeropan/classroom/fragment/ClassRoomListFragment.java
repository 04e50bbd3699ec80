/*
 * Shows one row per class from ClassRoomDataHolder, rebuilding every row when a
 * RefreshMyClassesEvent arrives and updating one row's badge when a RefreshUnreadMessagesEvent
 * names its position. It listens on ServiceBus only between onStart and onStop, while onCreateView
 * binds whatever the holder has when the view is made. A row's button opens
 * ClassRoomPagerActivity_ on the assignments page.
 */
package com.application.xeropan.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.classroom_list.ClassRoomListItemView;
import com.application.xeropan.classroom.classroom_list.ClassRoomListItemView_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomListItem;
import com.application.xeropan.classroom.model.RefreshMyClassesEvent;
import com.application.xeropan.classroom.model.RefreshUnreadMessagesEvent;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * "My classes": a row per class of ClassRoomDataHolder (placeholder rows while a member's classes
 * load); a row's button opens the classroom's assignments.
 */
public class ClassRoomListFragment extends Fragment {

    private static final int PLACEHOLDER_ROWS = 2;

    private LinearLayout classList;
    private View noClasses;
    /**
     * Rows in the order they were added to classList, so an event's position indexes this list
     * directly.
     */
    private final List<ClassRoomListItemView> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom_list, container, false);
        classList = view.findViewById(R.id.classList);
        noClasses = view.findViewById(R.id.noClasses);
        bindClasses(ClassRoomDataHolder.getClassRooms());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events only reach a started fragment.
        ServiceBus.register(this);
    }

    @Override
    public void onStop() {
        ServiceBus.unregister(this);
        super.onStop();
    }

    private void bindClasses(List<ClassRoom> classRooms) {
        // Everything is rebuilt, so each refresh replaces all rows and their listeners.
        classList.removeAllViews();
        rows.clear();
        // Cases: no list yet for a classroom or nexus member gives two placeholder rows; no list
        // for anyone else, or an empty list, shows noClasses; otherwise one row per class.
        // getUser() must not be null here.
        boolean loading = classRooms == null && XeropanApplication_.getInstance().getUser().isClassroomOrNexusMember();
        noClasses.setVisibility(!loading && (classRooms == null || classRooms.isEmpty()) ? View.VISIBLE : View.GONE);
        if (loading) {
            for (int i = 0; i < PLACEHOLDER_ROWS; i++) {
                addRow(new ClassRoomListItem());
            }
        } else if (classRooms != null) {
            for (final ClassRoom classRoom : classRooms) {
                // The unread count is copied onto the class before binding so the new row shows
                // it.
                classRoom.setUnseenMessages(ClassRoomDataHolder.getUnreadMessagesCountForClassroom(classRoom.getId()));
                addRow(classRoom).findViewById(R.id.navigateToClassButton).setOnClickListener(v ->
                        ClassRoomPagerActivity_.intent(getContext()).classRoom(classRoom).startingPage(0).start());
            }
        }
    }

    private ClassRoomListItemView addRow(ClassRoomListItem item) {
        ClassRoomListItemView row = ClassRoomListItemView_.build(getContext());
        classList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row.bind(item);
        rows.add(row);
        return row;
    }

    @Subscribe
    public void onRefreshMyClassesEvent(RefreshMyClassesEvent event) {
        bindClasses(event.getClassRooms());
    }

    @Subscribe
    public void onRefreshUnreadMessagesEvent(RefreshUnreadMessagesEvent event) {
        ClassRoom classRoom = ClassRoomDataHolder.getClassRoomById(event.getClassRoomId());
        // Positions outside the current rows are ignored, and a class the holder no longer has is
        // skipped.
        if (classRoom != null && event.getPosition() < rows.size()) {
            // The badge combines the class's unresolved assignments with the unread count read
            // again from the holder.
            rows.get(event.getPosition()).setBadge(classRoom.getUnresolvedAssignments(),
                    ClassRoomDataHolder.getUnreadMessagesCountForClassroom(classRoom.getId()));
        }
    }
}
