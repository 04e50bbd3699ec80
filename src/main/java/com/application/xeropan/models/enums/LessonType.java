/*
 * Lesson kinds a LessonDTO can carry: lesson, exercise or bonus.
 */
package com.application.xeropan.models.enums;

public enum LessonType {
    LESSON, EXERCISE, BONUS_LESSON
}
