/*
 * Lesson lock state; LessonManager refuses LOCKED lessons to non-PRO users.
 */
package com.application.xeropan.models.enums;

public enum SubscriptionState {
    UNLOCKED, LOCKED
}
