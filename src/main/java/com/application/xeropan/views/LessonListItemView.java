/*
 * Shows one assignment as a list row. bindWithAssignment fills the name, the result line and the
 * tooltip, and keeps the assignment so that callers can read it back through getAssignment. The
 * TextView fields are set by a subclass after it inflates the layout, so binding has to wait until
 * that is done.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.LessonListActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.PositionInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/** Row of the lesson / assignment list: lesson name, state or best result, and the tooltip hint. */
@EViewGroup(R.layout.view_lesson_list_item)
public class LessonListItemView extends FrameLayout {

    @ViewById
    TextView lessonName;
    @ViewById
    TextView lessonResult;
    @ViewById
    TextView tooltip;

    /**
     * Holds the assignment from the last bind; it is null before the first bind.
     */
    private AssignmentDTO assignment;

    public LessonListItemView(Context context) {
        super(context);
        // RecyclerView item params make the row fill the list's width.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindWithAssignment(PositionInfo positionInfo, AssignmentDTO assignment, LessonListActivity.Mode mode,
                                   boolean isSearchResult, boolean isLocked, String tooltipAssignmentId) {
        this.assignment = assignment;
        lessonName.setText(assignment.getLesson().getName());
        // A completed assignment shows its lesson's best result through the
        // lesson_list_item_best_result format string. Any other assignment shows the open label.
        lessonResult.setText(assignment.isCompleted()
                ? getResources().getString(R.string.lesson_list_item_best_result, assignment.getLesson().getBestResult())
                : getResources().getString(R.string.lesson_list_item_open));
        // Only the row whose id equals tooltipAssignmentId shows the tooltip. A null
        // tooltipAssignmentId hides it on every row.
        tooltip.setVisibility(assignment.getId().equals(tooltipAssignmentId) ? VISIBLE : GONE);
    }

    public AssignmentDTO getAssignment() {
        return assignment;
    }
}
