/*
 * Row view for a list section with no items. emptyText is only filled in by SectionEmptyView_
 * after inflation, so bind must not run before that; the RecyclerView layout params make the row
 * span the list's width.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/** Footer row of a list section without rows: the section's empty text. */
@EViewGroup(R.layout.view_section_empty)
public class SectionEmptyView extends FrameLayout {

    @ViewById
    TextView emptyText;

    public SectionEmptyView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(String text) {
        emptyText.setText(text);
    }
}
