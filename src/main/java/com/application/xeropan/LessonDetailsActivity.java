/*
 * Shows a lesson's title and a status line, places a skills fragment in the content area, then
 * asks the server for the lesson's info. On success it passes that info to the fragment; on
 * failure it replaces the status line with a failure message.
 */
package com.application.xeropan;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.application.xeropan.fragments.LessonDetailsSkillsFragment;
import com.application.xeropan.fragments.LessonDetailsSkillsFragment_;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A lesson's name, whether it is locked, and its skills pane bound with the lesson info from the server.
 */
@EActivity(R.layout.activity_island_simple)
public class LessonDetailsActivity extends AppCompatActivity {
    @Extra
    int lessonId;
    @Extra
    LessonType lessonType;
    @Extra
    boolean lessonCompleted;
    @Extra
    boolean lessonLocked;
    @Extra
    String lessonName;

    @Bean
    WebServerService webServerService;

    @ViewById
    TextView simpleTitle;
    @ViewById
    TextView simpleText;

    @AfterViews
    void init() {
        simpleTitle.setText(lessonName);
        // Locked takes priority over type: a locked lesson of any type shows the locked text. An
        // unlocked one shows its type's enum name, or an empty line when no type was passed.
        simpleText.setText(lessonLocked ? getString(R.string.lesson_details_locked) : (lessonType != null ? lessonType.name() : ""));
        final LessonDetailsSkillsFragment skills = LessonDetailsSkillsFragment_.builder().lessonCompleted(lessonCompleted).build();
        // commitNow attaches the fragment at once, so it is in place before the server's reply can
        // call bind on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.simpleContent, skills).commitNow();
        webServerService.getLessonInfo(lessonId, new Callback<LessonInfoDTO>() {
            @Override
            public void success(LessonInfoDTO lessonInfo, Response response) {
                skills.bind(lessonInfo);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the status line changes here, overwriting the locked or type text; the
                // skills pane stays as it was before any data arrived.
                simpleText.setText(R.string.lesson_details_failed);
            }
        });
    }
}
