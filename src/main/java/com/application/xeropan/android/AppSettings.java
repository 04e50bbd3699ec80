/*
 * Keeps lesson, sharing, invitation, intro and goal flags plus a flame count in one private
 * SharedPreferences file; each public accessor reads or writes a single key, and the default comes
 * from the getter on every read, so nothing is stored until a setter runs. Each write opens its
 * own editor and uses apply(), so readers of the same file see the value at once while the disk
 * write finishes later.
 */
package com.application.xeropan.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.xeropan.models.enums.Goal;

/**
 * Local settings store ("app_settings"): one key per getter/setter pair, named after it.
 */
public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        // Android hands every caller asking for "app_settings" the same SharedPreferences object,
        // so several AppSettings instances read and write one shared store.
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns def only when the key is absent; a key holding a non-boolean value makes getBoolean
     * throw ClassCastException.
     */
    private boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        // One editor per call, so two setters in a row are two separate apply() writes with no
        // batching or rollback.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        // A null value removes the key, which is how the invitation setters clear it; the string
        // getters then return their null default.
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    // lesson screen options
    public boolean getLessonSoundsEnabled() { return get("LessonSoundsEnabled", true); }
    public void setLessonSoundsEnabled(boolean v) { put("LessonSoundsEnabled", v); }
    public boolean isSlowSoundPlayEnabled() { return get("SlowSoundPlayEnabled", false); }
    public void setSlowSoundPlayEnabled(boolean v) { put("SlowSoundPlayEnabled", v); }
    public boolean isTestMotivationEnabled() { return get("TestMotivationEnabled", true); }
    public void setTestMotivationEnabled(boolean v) { put("TestMotivationEnabled", v); }
    public boolean isOptionalAdaptiveTestingEnabled() { return get("OptionalAdaptiveTestingEnabled", false); }
    public void setOptionalAdaptiveTestingEnabled(boolean v) { put("OptionalAdaptiveTestingEnabled", v); }

    // completed settings links and server options
    public boolean IsSurveyCompleted() { return get("SurveyCompleted", false); }
    public void setSurveyCompleted(boolean v) { put("SurveyCompleted", v); }
    public boolean IsRatingCompleted() { return get("RatingCompleted", false); }
    public void setRatingCompleted(boolean v) { put("RatingCompleted", v); }
    public boolean isFacebookShareCompleted() { return get("FacebookShareCompleted", false); }
    public void setFacebookShareCompleted(boolean v) { put("FacebookShareCompleted", v); }
    public boolean IsUserLikedOnFacebook() { return get("UserLikedOnFacebook", false); }
    public void setUserLikedOnFacebook(boolean v) { put("UserLikedOnFacebook", v); }
    public void setJoinBetaTesterCompleted(boolean v) { put("JoinBetaTesterCompleted", v); }
    public void setPracticeReminderEnabled(boolean v) { put("PracticeReminderEnabled", v); }
    public void setFollowerNotificationEnabled(boolean v) { put("FollowerNotificationEnabled", v); }
    public void setEmail(String v) { put("Email", v); }

    /** Daily routine goal as a Goal ordinal; SKIP until one is chosen. */
    public int getChosenGoal() { return prefs.getInt("ChosenGoal", Goal.SKIP.ordinal()); }
    /**
     * Stores a raw Goal ordinal: the int is an index into Goal's declaration order, so reordering
     * or inserting Goal constants changes what saved values mean, and any int is accepted here
     * without a range check.
     */
    public void setChosenGoal(int v) { put("ChosenGoal", v); }

    // classroom and friend invitations (null clears)
    public String getInvitationCode() { return prefs.getString("InvitationCode", null); }
    public void setInvitationCode(String v) { put("InvitationCode", v); }
    public String getInvitationToken() { return prefs.getString("InvitationToken", null); }
    public void setInvitationToken(String v) { put("InvitationToken", v); }
    public String getClassRoomCode() { return prefs.getString("ClassRoomCode", null); }
    public void setClassRoomCode(String v) { put("ClassRoomCode", v); }
    public boolean isClassroomInterestChooserShown() { return get("ClassroomInterestChooserShown", false); }
    public void setClassroomInterestChooserShown(boolean v) { put("ClassroomInterestChooserShown", v); }

    // island intros and state
    public boolean is4_0IntroCompleted() { return get("4_0IntroCompleted", false); }
    public void set4_0IntroCompleted(boolean v) { put("4_0IntroCompleted", v); }
    public boolean is4_0_PronunciationShown() { return get("4_0_PronunciationShown", false); }
    public void set4_0_PronunciationShown(boolean v) { put("4_0_PronunciationShown", v); }
    public void setNeedLessonIntro(boolean v) { put("NeedLessonIntro", v); }
    public void setDailyTaskIsShowedWhenAppOpened(boolean v) { put("DailyTaskIsShowedWhenAppOpened", v); }
    /**
     * Reads 0 until the key is first written or after it is removed; callers pass the whole new
     * count, as there is no increment helper.
     */
    public int getFlames() { return prefs.getInt("Flames", 0); }
    public void setFlames(int v) { put("Flames", v); }
}
