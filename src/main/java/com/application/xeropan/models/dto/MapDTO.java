package com.application.xeropan.models.dto;

import java.util.List;

/** The island map: every island with whether the user may enter it. */
public class MapDTO {
    private List<MapIslandDTO> islands;

    public List<MapIslandDTO> getIslands() { return islands; }

    /** key is "island_" + level; null when the map has no such island. */
    public MapIslandDTO findMapIsland(String key) {
        if (islands != null) {
            for (MapIslandDTO island : islands) {
                if (key.equals(island.getKey())) return island;
            }
        }
        return null;
    }
}
