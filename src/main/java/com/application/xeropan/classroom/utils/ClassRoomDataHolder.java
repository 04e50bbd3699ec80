/*
 * Static, process-wide store for the user's classrooms, per-class unread chat counts, the current
 * assignment list and a classroom waiting to be joined. Setters keep the given list references as
 * they are and getters hand the same references back. clear resets everything except the classroom
 * to join.
 */
package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.ClassRoom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's classroom data shared by the island and the classroom screens. */
public final class ClassRoomDataHolder {

    private static List<ClassRoom> classRooms;
    private static final Map<String, Integer> unreadMessages = new HashMap<>();
    private static ClassRoom classroomToJoin;
    private static List<AssignmentDTO> assignmentList;

    private ClassRoomDataHolder() {
    }

    public static List<ClassRoom> getClassRooms() {
        return classRooms;
    }

    public static void setClassRooms(List<ClassRoom> classRooms) {
        ClassRoomDataHolder.classRooms = classRooms;
    }

    /**
     * Linear scan by id that returns null when no classes are loaded or none matches; every stored
     * item must have a non-null id, since equals is called on it.
     */
    public static ClassRoom getClassRoomById(String id) {
        if (classRooms != null) {
            for (ClassRoom classRoom : classRooms) {
                if (classRoom.getId().equals(id)) {
                    return classRoom;
                }
            }
        }
        return null;
    }

    public static void setUnreadMessagesCountForClassroom(String classRoomId, int count) {
        unreadMessages.put(classRoomId, count);
    }

    public static int getUnreadMessagesCountForClassroom(String classRoomId) {
        // A class with no stored count reads as 0, e.g. after clear or before its first count was
        // set.
        Integer count = unreadMessages.get(classRoomId);
        return count != null ? count : 0;
    }

    public static ClassRoom getClassroomToJoin() {
        return classroomToJoin;
    }

    public static void setClassroomToJoin(ClassRoom classRoom) {
        classroomToJoin = classRoom;
    }

    public static List<AssignmentDTO> getAssignmentList() {
        return assignmentList;
    }

    public static void setAssignmentList(List<AssignmentDTO> assignments) {
        assignmentList = assignments;
    }

    /** Forgets the classes, counts and assignments (the user is no classroom member); the classroom to join stays. */
    public static void clear() {
        classRooms = null;
        unreadMessages.clear();
        assignmentList = null;
    }
}
