package com.application.xeropan;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.WebServerService_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a lesson or a practice by its type and id. Finishing it returns RESULT_OK to the caller; a
 * level test is first passed on the server and returns RESULT_LEVEL_TEST_PASSED.
 */
@EActivity(R.layout.activity_island_simple)
public class ContentActivity extends AppCompatActivity {
    /** The result of a passed level test (GameActivity.LEVELUP_MONSTER). */
    public static final int RESULT_LEVEL_TEST_PASSED = 200;

    @Extra
    String title;
    @Extra
    LessonType lessonType;
    @Extra
    int id;
    @Extra
    boolean levelTest;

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
        if (!levelTest) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        WebServerService_.getInstance_(this).passLevelTest(id, new Callback<Boolean>() {
            @Override
            public void success(Boolean passed, Response response) {
                setResult(RESULT_LEVEL_TEST_PASSED);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                finish();
            }
        });
    }
}
