/*
 * A RelativeLayout base for the class list row that only forwards the three standard view
 * constructors, so a subclass can be built in code or inflated from XML, with or without a default
 * style.
 */
package com.application.xeropan.classroom.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Base of the class list row view. */
public class ClassRoomListItemParentView extends RelativeLayout {

    public ClassRoomListItemParentView(Context context) {
        super(context);
    }

    public ClassRoomListItemParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassRoomListItemParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
