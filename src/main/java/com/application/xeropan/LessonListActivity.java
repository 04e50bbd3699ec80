package com.application.xeropan;

/** Only its list mode is used (by the assignment list); no screen opens it. */
public class LessonListActivity {

    public enum Mode {
        THEMATIC_LESSONS,
        ASSIGNMENTS
    }
}
