package com.application.xeropan.models.dto;

import java.util.List;

/** One page of the notifications screen's list, newest first. */
public class InAppNotificationsWrapperDTO {
    private List<NotificationDTO> notifications;
    private boolean hasMore;

    public List<NotificationDTO> getNotifications() { return notifications; }
    public boolean hasMore() { return hasMore; }
}
