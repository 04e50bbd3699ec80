/*
 * Immutable holder of one boolean, userPro, fixed at construction and read through isUserPro.
 */
package com.application.xeropan.core.event;

public class ProSubscriptionEvent {

    private final boolean userPro;

    public ProSubscriptionEvent(boolean userPro) {
        this.userPro = userPro;
    }

    public boolean isUserPro() {
        return userPro;
    }
}
