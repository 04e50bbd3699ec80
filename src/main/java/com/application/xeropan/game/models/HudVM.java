/*
 * Holds fixed bottom-bar values given at construction; only showMyClasses derives its answer, and
 * it does so from the user attached to the island.
 */
package com.application.xeropan.game.models;

import com.application.xeropan.models.dto.IslandDTO;

/**
 * What the bottom bar shows: streak flames, points, the island and whether the bar takes clicks.
 */
public class HudVM {
    private final int flames;
    private final IslandDTO island;
    private final boolean clickable;
    private final int islandLevel;
    private final int points;

    public HudVM(int flames, IslandDTO island, boolean clickable, int islandLevel, int points) {
        this.flames = flames;
        this.island = island;
        this.clickable = clickable;
        this.islandLevel = islandLevel;
        this.points = points;
    }

    public int getFlames() {
        return flames;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getIslandLevel() {
        return islandLevel;
    }

    public int getPoints() {
        return points;
    }

    /**
     * A null island or an unattached user gives false rather than throwing; otherwise the user's
     * classroom-or-nexus membership decides.
     */
    public boolean showMyClasses() {
        return island != null && island.getUser() != null && island.getUser().isClassroomOrNexusMember();
    }
}
