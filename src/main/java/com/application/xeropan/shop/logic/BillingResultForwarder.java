/*
 * Adapts the billing client's acknowledge-purchase callback to SubscriptionComponent by passing
 * each BillingResult it receives straight to that component's onBillingResult method.
 */
package com.application.xeropan.shop.logic;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class BillingResultForwarder
  implements AcknowledgePurchaseResponseListener
{

  private final SubscriptionComponent component;

  public BillingResultForwarder (SubscriptionComponent component) {
    super();
    this.component = component;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    component.onBillingResult(billingResult);
  }

}
