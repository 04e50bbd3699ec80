package com.application.xeropan.models;

/** One item row of a UX dialog. */
public class DialogItemVM {

    public enum DialogItemType { ITEM_PRO }

    private final DialogItemType type;

    public DialogItemVM(DialogItemType type) {
        this.type = type;
    }

    public DialogItemType getType() {
        return type;
    }
}
