/*
 * Notification that is either deserialized from the server or built locally from type, icon, title
 * and description; the related user id can be changed after construction.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.NotificationType;

/** A dropdown (or in-app list) notification; icon is a drawable name. */
public class NotificationDTO {
    private NotificationType type;
    private String icon;
    private String title;
    private String description;
    private int relatedUserId;
    private String classRoomId;
    private String date;

    public NotificationDTO() {
    }

    public NotificationDTO(NotificationType type, String icon, String title, String description) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    /**
     * Valid only when a type is set, so a reply whose type is missing, or is a name Gson cannot
     * map to the enum, counts as invalid.
     */
    public boolean isValid() { return type != null; }
    public NotificationType getType() { return type; }
    public String getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getRelatedUserId() { return relatedUserId; }
    public void setRelatedUserId(int relatedUserId) { this.relatedUserId = relatedUserId; }
    public String getClassRoomId() { return classRoomId; }
    public String getDate() { return date; }
}
