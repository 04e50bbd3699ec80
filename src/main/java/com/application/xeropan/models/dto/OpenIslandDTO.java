package com.application.xeropan.models.dto;

/** Asks the server to open the island after the given (current) one. */
public class OpenIslandDTO {
    private int island;

    public OpenIslandDTO(int island) {
        this.island = island;
    }
}
