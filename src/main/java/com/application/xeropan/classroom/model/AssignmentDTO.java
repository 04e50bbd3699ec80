package com.application.xeropan.classroom.model;

import com.application.xeropan.models.dto.LessonDTO;

/** A lesson a teacher assigned to a class; the lesson itself is loaded by the app. */
public class AssignmentDTO {
    private String id;
    private String classRoomId;
    private int lessonId;
    private String deadline;
    private boolean completed;
    private LessonDTO lesson;

    public String getId() { return id; }
    public int getLessonId() { return lessonId; }
    public boolean isCompleted() { return completed; }
    public LessonDTO getLesson() { return lesson; }
    public void setLesson(LessonDTO lesson) { this.lesson = lesson; }
}
