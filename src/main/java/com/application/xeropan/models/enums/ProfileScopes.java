package com.application.xeropan.models.enums;

/** Parts of the profile the server returns, sent as a comma-separated list ("user,state,level"). */
public enum ProfileScopes {
    USER, STATE, LEVEL;

    public static String getForSimpleUser() {
        return USER.key() + "," + STATE.key() + "," + LEVEL.key();
    }

    private String key() {
        return name().toLowerCase();
    }
}
