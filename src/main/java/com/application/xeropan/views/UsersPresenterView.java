/*
 * Rebuilds a row of round text bubbles on every bind: one initial for each of the first MAX_SHOWN
 * students, then a count bubble for the rest. A null list leaves the row empty.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;

import java.util.List;

/** A row of round initials for the first few students, then "+N" for the rest. */
public class UsersPresenterView extends LinearLayout {

    /**
     * The number of initials shown before the rest are grouped into the count bubble.
     */
    private static final int MAX_SHOWN = 4;

    public UsersPresenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(List<Student> students) {
        // Clearing first means each bind replaces the previous bubbles instead of adding to them.
        removeAllViews();
        if (students == null) {
            return;
        }
        for (int i = 0; i < students.size() && i < MAX_SHOWN; i++) {
            String name = students.get(i).getName();
            // The initial is the first character of the name, uppercased. A null or empty name
            // shows a question mark.
            addBubble(name == null || name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase());
        }
        // For example, 6 students give four initials and "+2", while exactly 4 students give no
        // count bubble.
        if (students.size() > MAX_SHOWN) {
            addBubble("+" + (students.size() - MAX_SHOWN));
        }
    }

    private void addBubble(String text) {
        // Each bubble is a square of this size filled with an oval drawable, so it is drawn as a
        // circle.
        int size = getResources().getDimensionPixelSize(R.dimen.users_presenter_bubble_size);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(getContext(), R.color.users_presenter_bubble));
        TextView bubble = new TextView(getContext());
        bubble.setBackground(circle);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        bubble.setText(text);
        addView(bubble, new LayoutParams(size, size));
    }
}
