package com.application.xeropan.utils;

/** A deferred action (pending shop commands). */
public interface Command {
    void execute();
}
