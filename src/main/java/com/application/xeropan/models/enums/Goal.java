package com.application.xeropan.models.enums;

/** Daily routine goal; stored as its ordinal (AppSettings.getChosenGoal). */
public enum Goal {
    CASUAL, REGULAR, SERIOUS, SKIP
}
