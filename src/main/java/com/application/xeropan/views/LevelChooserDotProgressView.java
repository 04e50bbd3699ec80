/*
 * Draws a level as a row of dot images. setLevel stores the level and shows the active drawable on
 * the first level dots and the inactive drawable on the rest. The dot list is only filled after
 * the layout is bound, so a level set earlier is stored and then drawn by init.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewsById;

/**
 * Thirteen dots, dot i for island i + 1: the islands up to the current one are filled.
 */
@EViewGroup(R.layout.level_chooser_dot_progress_view)
public class LevelChooserDotProgressView extends LinearLayout {

    /**
     * Order matters: index i in this list is dot i in the loop below.
     */
    @ViewsById({R.id.dot0, R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6, R.id.dot7,
            R.id.dot8, R.id.dot9, R.id.dot10, R.id.dot11, R.id.dot12})
    List<ImageView> imageViews;

    /**
     * Kept so that a level set before the views exist can be applied once they do.
     */
    private int level;

    public LevelChooserDotProgressView(Context context) {
        super(context);
    }

    public LevelChooserDotProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelChooserDotProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    void init() {
        // Redraws the level stored before the views were bound, or level 0 if none was set.
        setLevel(level);
    }

    public void setLevel(int level) {
        this.level = level;
        // The list is null until the views are bound, so an early call only stores the level.
        if (imageViews != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                // Dot i is active when i < level, so level 3 fills dots 0, 1 and 2. A level of 0
                // or less fills none, and a level of 13 or more fills all of them.
                imageViews.get(i).setImageResource(i < level ? R.drawable.level_dot_active : R.drawable.level_dot_inactive);
            }
        }
    }
}
