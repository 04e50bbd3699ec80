/*
 * Click callback carrying the clicked view, its position and the chosen card action.
 */
package com.application.xeropan.interfaces;

import android.view.View;

import com.application.xeropan.views.DailyLessonBasicCardView;

public interface DailyLessonItemClickListener {
    void onClick(View view, int position, DailyLessonBasicCardView.ClickAction action);
}
