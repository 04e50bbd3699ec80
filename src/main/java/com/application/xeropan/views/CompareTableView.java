/*
 * Builds a comparison table out of rows of plain TextViews. bind clears any earlier rows, adds a
 * header row, then adds one row for each feature in a resource array. In each feature row the free
 * column shows a tick or a dash, and the PRO column shows a tick.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/** Free versus PRO, feature by feature; the PRO column's head says "free trial" in trial mode. */
public class CompareTableView extends LinearLayout {

    public CompareTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bind(boolean trial) {
        // Clearing first lets bind run again, for example when trial mode changes, without
        // stacking a second table under the first.
        removeAllViews();
        Context c = getContext();
        addRow("", c.getString(R.string.compare_table_free), c.getString(trial ? R.string.compare_table_pro_trial : R.string.compare_table_pro));
        String[] features = c.getResources().getStringArray(R.array.compare_table_features);
        int[] inFree = c.getResources().getIntArray(R.array.compare_table_in_free);
        for (int i = 0; i < features.length; i++) {
            // The two arrays are matched by index: a value of 1 in compare_table_in_free marks the
            // feature as included for free, and any other value shows the dash.
            addRow(features[i], inFree[i] == 1 ? "✓" : "–", "✓");
        }
    }

    private void addRow(String... cells) {
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(cells[i]);
            cell.setGravity(i == 0 ? Gravity.START : Gravity.CENTER);
            // Width 0 with weights 2, 1 and 1 gives the first cell half of the row and each of the
            // other two a quarter.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
        }
        addView(row);
    }
}
