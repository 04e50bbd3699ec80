/*
 * Notification kinds, read into NotificationDTO's type field.
 */
package com.application.xeropan.models.enums;

public enum NotificationType {
    DEFAULT_DROPDOWN, SOMEBODY_FOLLOW_YOU, SHOW_FULLSCREEN_SALE, ISLAND_EXTRA_OFFER
}
