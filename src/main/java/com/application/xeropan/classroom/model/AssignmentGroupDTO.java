/*
 * Holds one titled section of assignments for a sectioned list: the list it is given serves as its
 * rows, and emptyLayoutText is the text for when that list has no rows.
 */
package com.application.xeropan.classroom.model;

import com.application.xeropan.adapters.section.Section;

import java.util.List;

/** A section of the assignment list (e.g. open or closed ones), built by the app. */
public class AssignmentGroupDTO implements Section<AssignmentDTO> {
    private final String title;
    private final List<AssignmentDTO> assignments;
    private final String emptyLayoutText;

    public AssignmentGroupDTO(String title, List<AssignmentDTO> assignments, String emptyLayoutText) {
        this.title = title;
        this.assignments = assignments;
        this.emptyLayoutText = emptyLayoutText;
    }

    public String getTitle() { return title; }
    /**
     * getAssignments and getChildItems return the same list object the constructor stored, so a
     * change made through either shows in both.
     */
    public List<AssignmentDTO> getAssignments() { return assignments; }
    @Override
    public List<AssignmentDTO> getChildItems() { return assignments; }
    public String getEmptyLayoutText() { return emptyLayoutText; }
}
