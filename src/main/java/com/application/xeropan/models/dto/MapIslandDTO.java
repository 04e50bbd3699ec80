/*
 * One map entry: MapDTO.findMapIsland matches its key, and a setter can override available
 * locally.
 */
package com.application.xeropan.models.dto;

public class MapIslandDTO {
    private String key;
    private int level;
    private String name;
    private boolean available;

    public String getKey() { return key; }
    public int getLevel() { return level; }
    public String getName() { return name; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
}
