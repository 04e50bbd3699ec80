/*
 * Action types sent by enum name in sendUserAction's request body.
 */
package com.application.xeropan.models.enums;

public enum UserActionType {
    USER_ACTION_OPEN_SETTINGS, USER_ACTION_OPEN_PRO_FUNCTION_POPUP, USER_ACTION_PURCHASE_CANCEL
}
