/*
 * Immutable pair of an island number and a login context, both fixed at construction. LoginContext
 * has only the value SETTINGS, and a null context is not rejected.
 */
package com.application.xeropan.core.event;

public class LoggedInAndUpdateIslandEvent {

    public enum LoginContext { SETTINGS }

    private final int island;
    private final LoginContext loginContext;

    public LoggedInAndUpdateIslandEvent(int island, LoginContext loginContext) {
        this.island = island;
        this.loginContext = loginContext;
    }

    public int getIsland() {
        return island;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }
}
