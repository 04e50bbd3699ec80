/*
 * Shows the title of an AssignmentGroupDTO as a section header in the list. bind fills
 * sectionTitle, which a subclass looks up after inflating the layout, so binding must come after
 * that.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.AssignmentGroupDTO;
import com.application.xeropan.utils.ThematicRes;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/** Header row of a section of the lesson / assignment list. */
@EViewGroup(R.layout.view_lesson_list_section_header)
public class LessonListSectionHeaderView extends FrameLayout {

    @ViewById
    TextView sectionTitle;

    public LessonListSectionHeaderView(Context context) {
        super(context);
        // RecyclerView item params make the header span the list's width.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(int sectionIndex, AssignmentGroupDTO group, boolean thematic, ThematicRes thematicRes) {
        sectionTitle.setText(group.getTitle());
        // thematicRes is only read in thematic mode, when the title takes the theme's primary
        // colour. Otherwise the text colour is left unchanged.
        if (thematic) {
            sectionTitle.setTextColor(getResources().getColor(thematicRes.getPrimaryColorRes()));
        }
    }
}
