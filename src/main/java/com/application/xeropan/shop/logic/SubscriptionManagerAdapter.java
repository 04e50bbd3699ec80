package com.application.xeropan.shop.logic;

/** What a SubscriptionComponent tells its screen; every callback does nothing unless overridden. */
public class SubscriptionManagerAdapter {

    public void doOnBillingClientSetupFinished() {}

    public void doOnPurchaseCancelled(boolean hasTrial) {}

    public void doOnPlayServiceError(int errorCode) {}

    public void userRefreshedAfterSuccessfulPayment() {}

    public void setScreenEnabled(boolean enabled) {}

    public void onCloseDialog(boolean closed) {}

    public void onUnSuccessfulPaymentDialogClosed() {}
}
