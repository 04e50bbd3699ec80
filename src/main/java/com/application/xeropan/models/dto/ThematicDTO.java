package com.application.xeropan.models.dto;

import java.util.List;

/** A topic of an island with its lessons. */
public class ThematicDTO {
    private String name;
    private List<LessonDTO> lessons;

    public String getName() { return name; }
    public List<LessonDTO> getLessons() { return lessons; }
}
