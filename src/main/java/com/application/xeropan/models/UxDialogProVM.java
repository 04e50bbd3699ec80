/*
 * Dialog item carrying an image resource, title and message, with the item type passed through
 * unchecked to DialogItemVM.
 */
package com.application.xeropan.models;

/** A PRO item of a UX dialog: optional image (0 = none), title and message. */
public class UxDialogProVM extends DialogItemVM {

    private final int imageRes;
    private final String title;
    private final String message;

    public UxDialogProVM(DialogItemType type, int imageRes, String title, String message) {
        super(type);
        this.imageRes = imageRes;
        this.title = title;
        this.message = message;
    }

    /**
     * Delegates with imageRes 0, the value that marks an item without an image.
     */
    public UxDialogProVM(DialogItemType type, String title, String message) {
        this(type, 0, title, message);
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
