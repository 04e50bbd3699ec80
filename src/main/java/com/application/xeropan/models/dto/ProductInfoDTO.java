package com.application.xeropan.models.dto;

/** A PRO product as the server sells it; productId is the store SKU, lifetime ones are one-time purchases. */
public class ProductInfoDTO {
    private String productId;
    private int monthPeriod;
    private boolean trialPeriod;
    private boolean bestDeal;
    private boolean lifetime;
    private int discountPercentage;

    public String getProductId() { return productId; }
    public int getMonthPeriod() { return monthPeriod; }
    public boolean hasTrialPeriod() { return trialPeriod; }
    public boolean isBestDeal() { return bestDeal; }
    public boolean isLifetime() { return lifetime; }
    public int getDiscountPercentage() { return discountPercentage; }
}
