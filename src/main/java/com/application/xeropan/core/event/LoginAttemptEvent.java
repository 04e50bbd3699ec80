/*
 * Immutable holder of one of four states, START, ERROR, RESET or SUCCESS; null is accepted.
 */
package com.application.xeropan.core.event;

public class LoginAttemptEvent {

    public enum State { START, ERROR, RESET, SUCCESS }

    private final State state;

    public LoginAttemptEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
