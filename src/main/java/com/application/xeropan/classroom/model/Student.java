/*
 * Request and response body for joining a class: the constructor takes every field, and afterwards
 * only the name can be read from code. It is Serializable so it can sit in ClassRoomListItem's
 * students list without breaking serialization of rows.
 */
package com.application.xeropan.classroom.model;

import java.io.Serializable;
import java.util.List;

/** The user's student record on the classroom service (sent when joining a class). */
public class Student implements Serializable {
    private String invitationToken;
    private String name;
    private String accessToken;
    private String imageUrl;
    private String email;
    private int pro;
    private int userId;
    private int points;
    private String date;
    private List<String> classRoomIds;

    public Student(String invitationToken, String name, String accessToken, String imageUrl, String email,
                   int pro, int userId, int points, String date, List<String> classRoomIds) {
        this.invitationToken = invitationToken;
        this.name = name;
        this.accessToken = accessToken;
        this.imageUrl = imageUrl;
        this.email = email;
        this.pro = pro;
        this.userId = userId;
        this.points = points;
        this.date = date;
        this.classRoomIds = classRoomIds;
    }

    public String getName() { return name; }
}
