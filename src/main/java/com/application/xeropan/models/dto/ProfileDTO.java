package com.application.xeropan.models.dto;

/** Profile answer: the user, plus the inviter when it answers a friend invitation. */
public class ProfileDTO {
    private UserDTO user;
    private String errorMessage;
    private String inviterUserName;
    private int inviterUserId;

    public boolean isValid() { return errorMessage == null && user != null; }
    public UserDTO getUser() { return user; }
    public String getErrorMessage() { return errorMessage; }
    public String getInviterUserName() { return inviterUserName; }
    public int getInviterUserId() { return inviterUserId; }
}
