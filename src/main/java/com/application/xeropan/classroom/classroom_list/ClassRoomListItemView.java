/*
 * Shows one classroom row. bind first turns the three shimmer placeholders on and, only when the
 * item has an id, fills the title, teacher name, student avatars and open-assignment label, sets
 * the badge, then hides the shimmers and shows the navigate button. An item with a null id
 * therefore stays in the loading look. setBadge applies the same badge rule on its own, so the
 * badge can change without a full bind. The annotated fields are assigned from the item_classroom
 * layout by the generated subclass.
 */
package com.application.xeropan.classroom.classroom_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoomListItem;
import com.application.xeropan.classroom.model.ClassRoomListItemParentView;
import com.application.xeropan.views.UsersPresenterView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_classroom)
public class ClassRoomListItemView extends ClassRoomListItemParentView {

    @ViewById
    RelativeLayout contentRoot;
    @ViewById
    TextView title;
    @ViewById
    TextView subTitle;
    @ViewById
    TextView assignmentsLabel;
    @ViewById
    ConstraintLayout navigateToClassButton;
    @ViewById
    View titleShimmer;
    @ViewById
    View subTitleShimmer;
    @ViewById
    View assingmentsShimmer;
    @ViewById
    ImageView badge;
    @ViewById
    UsersPresenterView usersPresenterView;

    public ClassRoomListItemView(Context context) {
        super(context);
    }

    public ClassRoomListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassRoomListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ClassRoomListItem item) {
        titleShimmer.setVisibility(VISIBLE);
        subTitleShimmer.setVisibility(VISIBLE);
        assingmentsShimmer.setVisibility(VISIBLE);
        if (item.getId() != null) {
            usersPresenterView.bind(item.getStudents());
            title.setText(item.getName());
            subTitle.setText(item.getTeacher().getFullName());
            // Exactly one open assignment picks the singular string; 0 and two or more use the
            // plural one, both formatted with the count.
            if (item.getOpenAssignments() == 1) {
                assignmentsLabel.setText(getContext().getResources().getString(R.string.classroom_one_assignment_due, item.getOpenAssignments()));
            } else {
                assignmentsLabel.setText(getContext().getResources().getString(R.string.classroom_more_assignments_due, item.getOpenAssignments()));
            }

            // Either an unresolved assignment or an unseen message shows the badge; INVISIBLE
            // rather than GONE keeps its space in the layout.
            if (item.getUnresolvedAssignments() > 0 || item.getUnseenMessages() > 0) {
                badge.setVisibility(VISIBLE);
            } else {
                badge.setVisibility(INVISIBLE);
            }
            titleShimmer.setVisibility(GONE);
            subTitleShimmer.setVisibility(GONE);
            assingmentsShimmer.setVisibility(GONE);
            navigateToClassButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Same rule as in bind: (0, 3) shows the badge, (0, 0) hides it.
     */
    public void setBadge(int unresolvedAssignments, int unseenMessages) {
        if (unresolvedAssignments > 0 || unseenMessages > 0) {
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(INVISIBLE);
        }
    }

}
