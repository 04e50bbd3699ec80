package com.application.xeropan;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.application.xeropan.models.enums.LessonType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a lesson or a practice by its type and id. Finishing it returns RESULT_OK to the caller.
 */
@EActivity(R.layout.activity_island_simple)
public class ContentActivity extends AppCompatActivity {
    @Extra
    String title;
    @Extra
    LessonType lessonType;
    @Extra
    int id;

    @ViewById
    TextView simpleTitle;
    @ViewById
    TextView simpleText;
    @ViewById
    View simpleDone;

    @AfterViews
    void init() {
        simpleTitle.setText(title);
        simpleText.setText(getString(R.string.content_lesson_description, lessonType != null ? lessonType.name() : "", id));
        simpleDone.setVisibility(View.VISIBLE);
    }

    @Click(R.id.simpleDone)
    void onDoneClick() {
        setResult(RESULT_OK);
        finish();
    }
}
