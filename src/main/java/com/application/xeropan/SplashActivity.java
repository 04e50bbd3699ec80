package com.application.xeropan;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.StartFragment_;
import com.application.xeropan.game.GameActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Launcher: a link's class or inviter's code is stored; a stored user goes on to the island (with
 * the link's open key), a new one gets the start screen.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends XActivity {

    /** Deep-link targets the island opens (GameActivity.handleDeeplink); 0 = none. */
    public static final int OPEN_SHOP_KEY = 1;
    public static final int OPEN_INVITE_KEY = 2;
    public static final int OPEN_LESSON_KEY = 3;
    public static final int OPEN_PROFILE_KEY = 4;
    public static final int OPEN_EXPRESSION_LEARNER_KEY = 5;
    public static final int OPEN_FREE_SHOP_ITEMS_KEY = 6;
    public static final int OPEN_START_PRACTICE_KEY = 7;
    public static final int FRIEND_INVITE_KEY = 8;
    public static final int OPEN_PROFILE_NOTIFICATIONS = 9;
    public static final int OPEN_CATALOGUE = 10;
    public static final int OPEN_INVALID_CARD = 11;
    public static final int OPEN_SUBSCRIPTION_SETTINGS = 12;
    public static final int OPEN_LEAGUE = 13;
    public static final int OPEN_CLASSROOM_ASSIGNMENT = 14;
    public static final int OPEN_CLASSROOM_JOIN = 15;
    public static final int OPEN_SHORTCUT_KEY = 16;

    @Extra
    int openKey;
    /** The lesson of OPEN_LESSON_KEY. */
    @Extra
    int lessonId;
    /** The class code of OPEN_CLASSROOM_JOIN or the inviter's code of FRIEND_INVITE_KEY. */
    @Extra
    String code;

    @AfterViews
    void init() {
        if (code != null && openKey == OPEN_CLASSROOM_JOIN) {
            app.getSettings().setClassRoomCode(code);
        } else if (code != null && openKey == FRIEND_INVITE_KEY) {
            app.getSettings().setInvitationCode(code);
        }
        if (app.getUser() != null && app.getAccessToken() != null) {
            GameActivity_.intent(this).openKey(openKey).lessonId(lessonId).fromSplashScreen(true).start();
            finish();
        } else if (getSupportFragmentManager().findFragmentById(R.id.startContainer) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.startContainer, StartFragment_.builder().build()).commit();
        }
    }
}
