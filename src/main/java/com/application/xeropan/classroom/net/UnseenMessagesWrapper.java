package com.application.xeropan.classroom.net;

/** Number of chat messages in a room the user has not seen yet. */
public class UnseenMessagesWrapper {
    private int total;

    public int getTotal() { return total; }
}
