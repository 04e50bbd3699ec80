package com.application.xeropan.ux.dropdown.model;

import java.util.List;

/**
 * One row of a drop-down menu; a row with sub-menu items opens them as the next menu level.
 */
public class DropDownModel {
    private final int id;
    private final String title;
    private final List<DropDownModel> subMenuItems;

    public DropDownModel(int id, String title, List<DropDownModel> subMenuItems) {
        this.id = id;
        this.title = title;
        this.subMenuItems = subMenuItems;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<DropDownModel> getSubMenuItems() {
        return subMenuItems;
    }
}
