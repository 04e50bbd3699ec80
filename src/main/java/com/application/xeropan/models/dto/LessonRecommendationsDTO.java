/*
 * A recommended lesson category with its title, description and lessons, read from the
 * recommendations endpoint.
 */
package com.application.xeropan.models.dto;

import java.util.List;

public class LessonRecommendationsDTO {
    private String categoryName;
    private String title;
    private String description;
    private List<LessonDTO> lessons;

    public String getCategoryName() { return categoryName; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public List<LessonDTO> getLessons() { return lessons; }
}
