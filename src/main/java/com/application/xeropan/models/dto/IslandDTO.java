/*
 * Island data deserialized from the level request, with the user attached afterwards through
 * setUser; HudVM reads that user to decide whether to show the classes entry.
 */
package com.application.xeropan.models.dto;

import java.util.List;

/** One island (level) with the user's progress on it. The user is set by the app after loading. */
public class IslandDTO {
    private int id;
    private String name;
    private List<ThematicDTO> thematics;
    private List<LessonDTO> bonusLessons;
    private int starsForChangeLevel;
    private int currentStars;
    private IslandResultsDTO myResults;
    private BadgeInfoDTO badgeInfo;
    /**
     * transient makes Gson skip this field, so it stays null until setUser is called, even when
     * the JSON has a user key.
     */
    private transient UserDTO user;

    public int getId() { return id; }
    public String getName() { return name; }
    public List<ThematicDTO> getThematics() { return thematics; }
    public List<LessonDTO> getBonusLessons() { return bonusLessons; }
    public int getStarsForChangeLevel() { return starsForChangeLevel; }
    public int getCurrentStars() { return currentStars; }
    public IslandResultsDTO getMyResults() { return myResults; }
    public BadgeInfoDTO getBadgeInfo() { return badgeInfo; }
    public UserDTO getUser() { return user; }
    public void setUser(UserDTO user) { this.user = user; }

    /**
     * Only the streak count is mapped from the results object; Gson ignores any other fields the
     * server sends in it.
     */
    public static class IslandResultsDTO {
        private int currentStreakCount;
        public int getCurrentStreakCount() { return currentStreakCount; }
    }

    /** Counts behind the expression learner button's badge. */
    public static class BadgeInfoDTO {
        private int newExpressions;
    }
}
