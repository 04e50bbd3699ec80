/*
 * Loads in-app notifications in pages through WebServerService and groups them into day sections
 * shown by NotificationsAdapter. getInAppNotifications runs the request off the UI thread, and
 * initInAppNotifications merges the result on the UI thread. The adapter calls
 * loadMoreNotifications when its last row binds, and the loading and hasMore flags decide whether
 * another page is requested. A failed request opens the activity's error dialog, whose retry
 * repeats the same call.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.tests.view.NotificationEmptyView;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's in-app notifications by day, loaded a page at a time as the list reaches its end. A
 * notification about a classroom opens its page, one from another user shows that user's profile.
 */
@EFragment(R.layout.fragment_notifications)
public class NotificationsFragment extends XFragment {

    @Bean
    WebServerService service;

    @ViewById
    ShimmerFrameLayout shimmerLayout;
    @ViewById
    RecyclerView sectionRecyclerView;
    @ViewById
    NotificationEmptyView emptyView;
    @ViewById
    FrameLayout loginContainer;
    @ViewById
    ConstraintLayout notificationsRoot;

    /**
     * Shared with the adapter, which holds this same list; sections and their rows are changed
     * only in initInAppNotifications.
     */
    private final List<NotificationsAdapter.DaySection> sections = new ArrayList<>();
    private NotificationsAdapter adapter;
    /**
     * Page requested by the next load-more; it is 0 before any page has loaded.
     */
    private int nextPage;
    private boolean hasMore;
    /**
     * Set while a request is out, so further end-of-list binds do not start a second one.
     */
    private boolean loading;

    @AfterViews
    void init() {
        adapter = new NotificationsAdapter(getContext(), sections, this);
        sectionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sectionRecyclerView.setAdapter(adapter);
        // The shimmer shows until the first page arrives and is hidden in initInAppNotifications.
        shimmerLayout.startShimmer();
        getInAppNotifications(true);
    }

    /** forRefresh loads the first page again and replaces the list; otherwise the next page is added. */
    @Background
    public void getInAppNotifications(final boolean forRefresh) {
        loading = true;
        // A refresh always requests page 0; a load-more requests nextPage.
        service.getInAppNotifications(forRefresh ? 0 : nextPage, new Callback<InAppNotificationsWrapperDTO>() {
            @Override
            public void success(InAppNotificationsWrapperDTO wrapper, Response response) {
                initInAppNotifications(wrapper, forRefresh);
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared on failure so a later scroll to the end can try again.
                loading = false;
                // The retry repeats the same mode, so a failed refresh is retried as a refresh.
                showError(error, () -> getInAppNotifications(forRefresh));
            }
        });
    }

    @Background
    public void loadMoreNotifications() {
        // While hasMore is false, which includes the time before the first page arrives, no
        // request is made.
        if (!loading && hasMore) {
            getInAppNotifications(false);
        }
    }

    @UiThread
    protected void initInAppNotifications(InAppNotificationsWrapperDTO wrapper, boolean forRefresh) {
        if (forRefresh) {
            sections.clear();
        }
        // A refresh loads page 0 and leaves 1 as the next page; each load-more adds one, so pages
        // 1, 2 and 3 follow.
        nextPage = forRefresh ? 1 : nextPage + 1;
        hasMore = wrapper.hasMore();
        for (NotificationDTO notification : wrapper.getNotifications()) {
            NotificationsAdapter.DaySection last = sections.isEmpty() ? null : sections.get(sections.size() - 1);
            // A notification joins the last section while its date string matches, also across
            // pages: a page that starts on the day the previous page ended on extends that
            // section. A date met again after a different one starts a new section.
            if (last == null || !last.date.equals(notification.getDate())) {
                last = new NotificationsAdapter.DaySection(notification.getDate());
                sections.add(last);
            }
            last.notifications.add(notification);
        }
        adapter.notifyDataChanged(sections);
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        // The empty view shows only when no section exists after the merge.
        emptyView.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
        // Cleared last, after the adapter has the new rows, so load-more stays blocked during the
        // merge.
        loading = false;
    }

    void onNotificationClicked(NotificationDTO notification) {
        // A classroom id takes precedence over a related user; a user id of 0 counts as none, and
        // with neither the tap does nothing.
        if (notification.getClassRoomId() != null) {
            navigateToClassroomPage(notification.getClassRoomId());
        } else if (notification.getRelatedUserId() != 0) {
            openFriendProfile(notification.getRelatedUserId());
        }
    }

    @Background
    public void openFriendProfile(final int userId) {
        service.getFriendProfile(userId, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                UserDTO friend = profile.getUser();
                new AlertDialog.Builder(getContext())
                        .setTitle(friend.getName())
                        .setMessage(getString(R.string.notifications_friend_points, friend.getPoints()))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, () -> openFriendProfile(userId));
            }
        });
    }

    /** Opens the classroom's assignments when it is one of the user's classes. */
    @UiThread
    void navigateToClassroomPage(String classroomId) {
        ClassRoom classRoom = ClassRoomDataHolder.getClassRoomById(classroomId);
        // A found classroom opens at page 0.
        if (classRoom != null) {
            ClassRoomPagerActivity_.intent(getContext()).classRoom(classRoom).startingPage(0).start();
        }
    }

    private void showError(RetrofitError error, final Runnable retry) {
        // The dialog text is the cause's toString, or empty when the error or its cause is null.
        String cause = error != null && error.getCause() != null ? error.getCause().toString() : "";
        getXActivity().handleError(new DialogMessage(cause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                retry.run();
            }
        }));
    }
}
