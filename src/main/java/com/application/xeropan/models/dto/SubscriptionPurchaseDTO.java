package com.application.xeropan.models.dto;

/** The server's verdict on a purchase; when valid the user is PRO from then on. */
public class SubscriptionPurchaseDTO {
    private boolean valid;

    public boolean isValid() { return valid; }
}
