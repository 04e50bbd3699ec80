package com.application.xeropan.game.presentation;

/**
 * What the bottom bar asks the hub to show.
 */
public interface GameController {
    boolean showIsland();

    void showMap();

    void showMyClasses();

    void showProfileAndNotifications();

    void showShop();

    void showProfile();

    void showLibrary();
}
