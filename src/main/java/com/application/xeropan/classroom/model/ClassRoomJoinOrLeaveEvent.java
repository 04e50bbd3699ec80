/*
 * Immutable event with whether the user joined or left, the classroom concerned, and two flags for
 * the receiver, showInterestChooser and fromIsland, all fixed at construction.
 */
package com.application.xeropan.classroom.model;

/** Posted after the user joined (or left) a classroom. */
public class ClassRoomJoinOrLeaveEvent {
    private final boolean joined;
    private final ClassRoom classRoom;
    private final boolean left;
    private final boolean showInterestChooser;
    private final boolean fromIsland;

    public ClassRoomJoinOrLeaveEvent(boolean joined, ClassRoom classRoom, boolean left, boolean showInterestChooser, boolean fromIsland) {
        this.joined = joined;
        this.classRoom = classRoom;
        this.left = left;
        this.showInterestChooser = showInterestChooser;
        this.fromIsland = fromIsland;
    }
}
