/*
 * Immutable holder of one boolean, fromProfile, fixed at construction and read through
 * isFromProfile.
 */
package com.application.xeropan.core.event;

public class OpenLevelChooserEvent {

    private final boolean fromProfile;

    public OpenLevelChooserEvent(boolean fromProfile) {
        this.fromProfile = fromProfile;
    }

    public boolean isFromProfile() {
        return fromProfile;
    }
}
