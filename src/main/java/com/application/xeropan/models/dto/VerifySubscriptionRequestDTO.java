package com.application.xeropan.models.dto;

/** A store purchase sent to the server for checking; purchaseType says where it was started. */
public class VerifySubscriptionRequestDTO {
    private String productId;
    private String purchaseToken;
    private String purchaseType;

    public void setProductId(String productId) { this.productId = productId; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public void setPurchaseType(String purchaseType) { this.purchaseType = purchaseType; }
}
