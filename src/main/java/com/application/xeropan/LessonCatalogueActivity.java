/*
 * Fills the shared simple layout's title and text with the lesson catalogue strings once the views
 * are bound; the screen does nothing else.
 */
package com.application.xeropan;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Lesson catalogue screen, opened from the library and the lesson strips.
 */
@EActivity(R.layout.activity_island_simple)
public class LessonCatalogueActivity extends AppCompatActivity {
    @ViewById
    TextView simpleTitle;
    @ViewById
    TextView simpleText;

    @AfterViews
    void init() {
        simpleTitle.setText(R.string.lesson_catalogue_title);
        simpleText.setText(R.string.lesson_catalogue_description);
    }
}
