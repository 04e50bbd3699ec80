/*
 * Serializable so rows and the ClassRoom subclass can travel in Intents and fragment arguments. No
 * field except unseenMessages can be set from code, so all other values come from how the object
 * is filled, and only the unread chat count changes afterwards.
 */
package com.application.xeropan.classroom.model;

import java.io.Serializable;
import java.util.List;

/** A row of the classes list (counts are the user's); a null id marks a loading placeholder. */
public class ClassRoomListItem implements Serializable {
    private String id;
    private String name;
    private TeacherDTO teacher;
    private List<Student> students;
    private int openAssignments;
    private int unresolvedAssignments;
    private int unseenMessages;

    public ClassRoomListItem() {
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public TeacherDTO getTeacher() { return teacher; }
    public List<Student> getStudents() { return students; }
    public int getOpenAssignments() { return openAssignments; }
    public int getUnresolvedAssignments() { return unresolvedAssignments; }
    public int getUnseenMessages() { return unseenMessages; }
    /**
     * The only setter, so a freshly fetched unread count can be written into a row that is already
     * shown without replacing the row.
     */
    public void setUnseenMessages(int unseenMessages) { this.unseenMessages = unseenMessages; }

    /**
     * Must be Serializable because it is a field of a serializable row; otherwise serializing the
     * row would throw NotSerializableException.
     */
    public static class TeacherDTO implements Serializable {
        private String fullName;
        private String email;

        public String getFullName() { return fullName; }
        public String getEmail() { return email; }
    }
}
