package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Shown instead of the assignment list when the class has no assignments at all; its text comes from the layout. */
public class AssignmentListEmptyView extends AppCompatTextView {

    public AssignmentListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
