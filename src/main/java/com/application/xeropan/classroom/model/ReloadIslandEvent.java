package com.application.xeropan.classroom.model;

/** Asks the island to reload its data (classes, assignments, unread counts). */
public class ReloadIslandEvent {
}
