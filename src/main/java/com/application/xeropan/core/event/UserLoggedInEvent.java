/*
 * Immutable holder of a login context whose enum has the single value CLASSROOM; null is accepted.
 */
package com.application.xeropan.core.event;

public class UserLoggedInEvent {

    public enum LoginContext { CLASSROOM }

    private final LoginContext loginContext;

    public UserLoggedInEvent(LoginContext loginContext) {
        this.loginContext = loginContext;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }
}
