package com.application.xeropan.utils;

/** GameActivity only declares a field of this type; nothing calls it yet. */
public class NotificationSettingsPopUpManager {
}
