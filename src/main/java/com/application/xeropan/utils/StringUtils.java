/*
 * Checks that a name has non-whitespace content and wraps the trimmed name in a NameRequest;
 * getNameRequestFromString needs a non-null name.
 */
package com.application.xeropan.utils;

import com.application.xeropan.classroom.model.NameRequest;

public class StringUtils {

    /** A name must hold something besides whitespace. */
    public static boolean isNameValid(String name) {
        return name != null && !name.trim().isEmpty();
    }

    public static NameRequest getNameRequestFromString(String name) {
        return new NameRequest(name.trim());
    }
}
