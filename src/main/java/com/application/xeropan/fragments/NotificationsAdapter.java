/*
 * Adapts the fragment's list of day sections to a sectioned RecyclerView, with a TextView header
 * per day and an inflated row per notification. The adapter keeps the same list object that
 * NotificationsFragment fills, so the fragment's changes show once it notifies. Taps and the
 * end-of-list signal both go back to the fragment.
 */
package com.application.xeropan.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.adapters.section.Section;
import com.application.xeropan.adapters.section.SectionRecyclerViewAdapter;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.views.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

/** The notifications list: one section per day, a row per notification; binding the last row asks for the next page. */
class NotificationsAdapter extends SectionRecyclerViewAdapter<NotificationsAdapter.DaySection, NotificationDTO, ViewWrapper<TextView>, ViewWrapper<View>, ViewWrapper<View>> {

    /**
     * One day of notifications; NotificationsFragment appends rows here while it groups a page.
     */
    static class DaySection implements Section<NotificationDTO> {
        final String date;
        final List<NotificationDTO> notifications = new ArrayList<>();

        DaySection(String date) {
            this.date = date;
        }

        @Override
        public List<NotificationDTO> getChildItems() {
            return notifications;
        }
    }

    /**
     * The same list the fragment mutates; the last-row check below reads its current size.
     */
    private final List<DaySection> sections;
    private final NotificationsFragment fragment;

    NotificationsAdapter(Context context, List<DaySection> sections, NotificationsFragment fragment) {
        super(context, sections);
        this.sections = sections;
        this.fragment = fragment;
    }

    @Override
    public ViewWrapper<TextView> onCreateSectionViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_header, parent, false));
    }

    @Override
    public ViewWrapper<View> onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        // The listener reads the row's tag, which is set on each bind, so a recycled row opens the
        // notification it shows now, not the one it was created for.
        row.setOnClickListener(v -> fragment.onNotificationClicked((NotificationDTO) v.getTag()));
        return new ViewWrapper<>(row);
    }

    /** Never used: a day section always has rows, so it gets no footer. */
    @Override
    public ViewWrapper<View> onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(new View(parent.getContext()));
    }

    @Override
    public void onBindSectionViewHolder(ViewWrapper<TextView> holder, int sectionIndex, DaySection section) {
        holder.getView().setText(section.date);
    }

    @Override
    public void onBindChildViewHolder(ViewWrapper<View> holder, int sectionIndex, int childIndex, NotificationDTO notification) {
        View row = holder.getView();
        row.setTag(notification);
        ((TextView) row.findViewById(R.id.notificationTitle)).setText(notification.getTitle());
        ((TextView) row.findViewById(R.id.notificationDescription)).setText(notification.getDescription());
        // True only for the final row of the final section. With two sections and three rows in
        // the second, binding section 1, child 2 asks for more; the fragment skips the request
        // while a load runs or when no page remains.
        if (sectionIndex == sections.size() - 1 && childIndex == sections.get(sectionIndex).notifications.size() - 1) {
            fragment.loadMoreNotifications();
        }
    }

    /**
     * Nothing to bind, since the footer holder is a blank view.
     */
    @Override
    public void onBindFooterViewHolder(ViewWrapper<View> holder, int sectionIndex, DaySection section) {
    }
}
