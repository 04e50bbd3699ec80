package com.application.xeropan.shop.logic;

/**
 * Passes each billing result to the subscription component unchanged. It holds a strong reference
 * to the component.
 */
public  final class BillingResultForwarder
  implements com.android.billingclient.api.AcknowledgePurchaseResponseListener
{

  private final com.application.xeropan.shop.logic.SubscriptionComponent component;

  public BillingResultForwarder (com.application.xeropan.shop.logic.SubscriptionComponent component) {
    super();
    this.component = component;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult it) {
    component.onBillingResult(it);
  }

}
