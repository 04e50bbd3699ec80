package com.application.xeropan.classroom.model;

/** A classroom as the classroom service sends it; travels in Intents and fragment args. */
public class ClassRoom extends ClassRoomListItem {
    private String code;
    private String chatRoomId;

    public String getCode() { return code; }
    public String getChatRoomId() { return chatRoomId; }
}
