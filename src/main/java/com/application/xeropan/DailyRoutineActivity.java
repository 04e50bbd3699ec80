/*
 * Shows every Goal as a radio button in enum order and saves a tapped goal at once in the local
 * settings as its ordinal.
 */
package com.application.xeropan;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.enums.Goal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/** The daily learning goal, kept in the local settings (SKIP = none). */
@EActivity(R.layout.activity_daily_routine)
public class DailyRoutineActivity extends XActivity {

    @FragmentById
    TitleBar titleBar;
    @ViewById
    RadioGroup goalList;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.settings_daily_routine));
        String[] names = getResources().getStringArray(R.array.daily_routine_goals);
        for (final Goal goal : Goal.values()) {
            RadioButton button = new RadioButton(this);
            // The label is taken from the string array by ordinal, so the array needs at least one
            // entry per Goal. The stored value is also the ordinal, so reordering Goal changes
            // which goal a saved number means.
            button.setText(names[goal.ordinal()]);
            button.setChecked(goal.ordinal() == app.getSettings().getChosenGoal());
            button.setOnClickListener(view -> app.getSettings().setChosenGoal(goal.ordinal()));
            goalList.addView(button);
        }
    }
}
