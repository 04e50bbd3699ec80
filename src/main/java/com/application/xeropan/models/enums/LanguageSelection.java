/*
 * Five supported languages, each pairing a language code with the string resource of its display
 * name.
 */
package com.application.xeropan.models.enums;

import com.application.xeropan.R;

/** Languages a user can choose, by language code. */
public enum LanguageSelection {
    ENGLISH("en", R.string.language_english),
    HUNGARIAN("hu", R.string.language_hungarian),
    GERMAN("de", R.string.language_german),
    SPANISH("es", R.string.language_spanish),
    PORTUGUESE("pt", R.string.language_portuguese);

    private final String identifier;
    private final int languageName;

    LanguageSelection(String identifier, int languageName) {
        this.identifier = identifier;
        this.languageName = languageName;
    }

    /** The language with this code; English for an unknown or missing code. */
    public static LanguageSelection findByIdentifier(String identifier) {
        // The comparison ignores case, so "DE" matches German; equalsIgnoreCase(null) is false, so
        // a null code falls through to English.
        for (LanguageSelection language : values()) {
            if (language.identifier.equalsIgnoreCase(identifier)) {
                return language;
            }
        }
        return ENGLISH;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getLanguageName() {
        return languageName;
    }
}
