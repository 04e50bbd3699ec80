package com.application.xeropan.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.UserDTO;
import com.google.gson.Gson;

import org.androidannotations.annotations.EApplication;

import java.util.Locale;

/**
 * Holds the signed-in user (kept as JSON so it survives a restart), its access token, the last
 * visited island, the classroom student of this session and the settings store.
 */
@EApplication
public class XeropanApplication extends Application {

    private static final String USER = "user";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String LAST_VISITED_ISLAND = "last_visited_island";

    private SharedPreferences state;
    private AppSettings settings;
    private UserDTO user;
    private Student student;

    @Override
    public void onCreate() {
        super.onCreate();
        state = getSharedPreferences("app_state", Context.MODE_PRIVATE);
        settings = new AppSettings(this);
        String json = state.getString(USER, null);
        if (json != null) {
            user = new Gson().fromJson(json, UserDTO.class);
        }
    }

    public AppSettings getSettings() {
        return settings;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
        state.edit().putString(USER, user == null ? null : new Gson().toJson(user)).apply();
    }

    /** Forgets the user, its token and its last island (logout). */
    public void clearUser() {
        user = null;
        state.edit().remove(USER).remove(ACCESS_TOKEN).remove(LAST_VISITED_ISLAND).apply();
    }

    public String getAccessToken() {
        return state.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        state.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public void clearStudent() {
        student = null;
    }

    /** The island last shown, else the user's current island, else the first one. */
    public int getCurrentIsland() {
        int island = state.getInt(LAST_VISITED_ISLAND, 0);
        if (island > 0) {
            return island;
        }
        return user != null && user.getCurrentIsland() > 0 ? user.getCurrentIsland() : 1;
    }

    public void setLastVisitedIsland(int island) {
        state.edit().putInt(LAST_VISITED_ISLAND, island).apply();
    }

    /** Language code of the device ("hu", "en", ...). */
    public String getAppLocale() {
        return Locale.getDefault().getLanguage();
    }

    /** Language of the content: the user's language code, else the device's. */
    public String getCurrentLocale() {
        if (user != null && user.getLanguageCode() != null && !user.getLanguageCode().isEmpty()) {
            return user.getLanguageCode();
        }
        return getAppLocale();
    }
}
