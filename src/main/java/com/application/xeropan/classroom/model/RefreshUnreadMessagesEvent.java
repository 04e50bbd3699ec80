package com.application.xeropan.classroom.model;

/** Posted when the unread chat count of a class (at position in the class list) was updated. */
public class RefreshUnreadMessagesEvent {
    private final String classRoomId;
    private final int position;

    public RefreshUnreadMessagesEvent(String classRoomId, int position) {
        this.classRoomId = classRoomId;
        this.position = position;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public int getPosition() {
        return position;
    }
}
