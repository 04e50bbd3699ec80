package com.application.xeropan.shop.logic;

/**
 * Hands the billing result and sku details list to the subscription component, together with the
 * stored callback.
 */
public  final class SkuDetailsForwarder
  implements com.android.billingclient.api.SkuDetailsResponseListener
{

  private final org.jdeferred.Deferred callback;

  public SkuDetailsForwarder (org.jdeferred.Deferred callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, java.util.List skuDetailsList) {
    com.application.xeropan.shop.logic.SubscriptionComponent.access$2100(callback, billingResult, skuDetailsList);
  }

}
