/*
 * A batch of assignments from the classroom service, together with the server's hasMore flag.
 */
package com.application.xeropan.classroom.model;

import java.util.List;

public class AssignmentResponse {
    private List<AssignmentDTO> assignments;
    private boolean hasMore;

    public List<AssignmentDTO> getAssignments() { return assignments; }
    public boolean hasMore() { return hasMore; }
}
