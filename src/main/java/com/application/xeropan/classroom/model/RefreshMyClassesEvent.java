/*
 * Immutable event that hands the reloaded list of classes to event bus subscribers; the list
 * reference is passed as given.
 */
package com.application.xeropan.classroom.model;

import java.util.List;

/** Posted when the user's classes were (re)loaded. */
public class RefreshMyClassesEvent {
    private final List<ClassRoom> classRooms;

    public RefreshMyClassesEvent(List<ClassRoom> classRooms) {
        this.classRooms = classRooms;
    }

    public List<ClassRoom> getClassRooms() {
        return classRooms;
    }
}
