/*
 * Bridges the billing client's SKU-details callback to SubscriptionComponent's static
 * onSkuDetailsResponse, pairing each response's result and details list with the Deferred captured
 * at construction.
 */
package com.application.xeropan.shop.logic;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.jdeferred.Deferred;

import java.util.List;

public final class SkuDetailsForwarder
  implements SkuDetailsResponseListener
{

  private final Deferred callback;

  public SkuDetailsForwarder (Deferred callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
    // The list is raw-typed, so element types are not checked here.
    SubscriptionComponent.onSkuDetailsResponse(callback, billingResult, skuDetailsList);
  }

}
