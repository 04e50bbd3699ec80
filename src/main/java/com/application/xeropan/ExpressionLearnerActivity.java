/*
 * Fills the shared simple layout's title and text with the expression learner strings once the
 * views are bound; the screen does nothing else.
 */
package com.application.xeropan;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Expression learner screen, opened from the hub.
 */
@EActivity(R.layout.activity_island_simple)
public class ExpressionLearnerActivity extends AppCompatActivity {
    @ViewById
    TextView simpleTitle;
    @ViewById
    TextView simpleText;

    @AfterViews
    void init() {
        simpleTitle.setText(R.string.expression_learner_title);
        simpleText.setText(R.string.expression_learner_description);
    }
}
