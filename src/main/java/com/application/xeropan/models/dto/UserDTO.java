/*
 * Signed-in user data deserialized by Gson, with nested state, A/B, classroom, level and settings
 * parts. A user is valid only when there is no error message and an access token is present.
 * Nested objects stay null when the JSON omits them. Only userSettings has a setter, so settings
 * fetched separately can replace the loaded ones, while every other field stays as received.
 */
package com.application.xeropan.models.dto;

/** The signed-in user as the backend sends it (profile, login and registration answers). */
public class UserDTO {
    private int id;
    private String name;
    private String email;
    private String accessToken;
    private String errorMessage;
    private String invitationCode;
    private String registrationDate;
    private String languageCode;
    private String facebookId;
    private String googlePlusId;
    private String profileImageUrl;
    private int virtualCash;
    private int points;
    private int currentIsland;
    private boolean nexusMember;
    private boolean classroomMember;
    private boolean timeInLessonsLimit;
    private StateDTO state;
    private AbInfoDTO abInfo;
    private ClassroomInfoDTO classroomInfo;
    /**
     * Level points live here separately from the top-level points field; the two are read through
     * different getters.
     */
    private LevelDTO level;
    private OptionsDTO userSettings;

    /**
     * A reply with an error message, or one without a token, is invalid even when other fields are
     * filled.
     */
    public boolean isValid() { return errorMessage == null && accessToken != null; }
    public int getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getAccessToken() { return accessToken; }
    public String getErrorMessage() { return errorMessage; }
    public String getInvitationCode() { return invitationCode; }
    public String getRegistrationDate() { return registrationDate; }
    public String getLanguageCode() { return languageCode; }
    public String getFacebookId() { return facebookId; }
    public String getGooglePlusId() { return googlePlusId; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public int getVirtualCash() { return virtualCash; }
    public int getPoints() { return points; }
    public int getCurrentIsland() { return currentIsland; }
    public boolean isNexusMember() { return nexusMember; }
    /**
     * True if either membership flag is set; HudVM.showMyClasses relies on this combined check.
     */
    public boolean isClassroomOrNexusMember() { return classroomMember || nexusMember; }
    public boolean hasTimeInLessonsLimit() { return timeInLessonsLimit; }
    /**
     * A provider counts only when its id is non-null and non-empty, e.g. facebookId "" with
     * googlePlusId "g1" gives true through the Google id alone.
     */
    public boolean isRegisteredWithProvider() {
        return (facebookId != null && !facebookId.isEmpty()) || (googlePlusId != null && !googlePlusId.isEmpty());
    }
    public StateDTO getState() { return state; }
    public AbInfoDTO getAbInfo() { return abInfo; }
    public ClassroomInfoDTO getClassroomInfo() { return classroomInfo; }
    public LevelDTO getLevel() { return level; }
    public OptionsDTO getUserSettings() { return userSettings; }
    public void setUserSettings(OptionsDTO userSettings) { this.userSettings = userSettings; }

    /**
     * Groups payment and promotion data; either one is null when the JSON omits it.
     */
    public static class StateDTO {
        private PaymentDTO payment;
        private PromotionDTO promotion;
        public PaymentDTO getPayment() { return payment; }
        public PromotionDTO getPromotion() { return promotion; }
    }

    /**
     * The status, plan and renewal texts arrive as server-formatted strings and are returned
     * unchanged.
     */
    public static class PaymentDTO {
        private boolean proStatus;
        private String statusText;
        private String planText;
        private String renewalDateText;
        private String extraDayForInvitationText;
        private boolean subscriptionCanceled;
        private String purchasedSubscriptionId;
        public boolean isProStatus() { return proStatus; }
        public String getStatusText() { return statusText; }
        public String getPlanText() { return planText; }
        public String getRenewalDateText() { return renewalDateText; }
        public String getExtraDayForInvitationText() { return extraDayForInvitationText; }
        public boolean isSubscriptionCanceled() { return subscriptionCanceled; }
        public String getPurchasedSubscriptionId() { return purchasedSubscriptionId; }
    }

    public static class PromotionDTO {
        private String analyticsLabel;
        public String getAnalyticsLabel() { return analyticsLabel; }
    }

    public static class AbInfoDTO {
        private boolean optionalAdaptiveTesting;
        private boolean socialReference;
        public boolean isOptionalAdaptiveTesting() { return optionalAdaptiveTesting; }
        /**
         * Despite the show prefix, it simply returns the socialReference flag as received.
         */
        public boolean showSocialReference() { return socialReference; }
    }

    public static class ClassroomInfoDTO {
        private boolean needToShowChangeNameScreen;
        public boolean isNeedToShowChangeNameScreen() { return needToShowChangeNameScreen; }
    }

    public static class LevelDTO {
        private int points;
        public int getPoints() { return points; }
    }
}
