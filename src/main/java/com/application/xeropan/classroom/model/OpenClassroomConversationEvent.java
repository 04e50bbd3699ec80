package com.application.xeropan.classroom.model;

/** Asks the island to open the chat of a classroom. */
public class OpenClassroomConversationEvent {
    private final String classRoomId;

    public OpenClassroomConversationEvent(String classRoomId) {
        this.classRoomId = classRoomId;
    }

    public String getClassRoomId() {
        return classRoomId;
    }
}
