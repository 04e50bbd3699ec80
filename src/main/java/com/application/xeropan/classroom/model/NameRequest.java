package com.application.xeropan.classroom.model;

/** Body of the change-name call. */
public class NameRequest {
    private String name;

    public NameRequest(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
