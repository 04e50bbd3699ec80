/*
 * Ties an acknowledgement response to the subscription purchase it belongs to. The listener holds
 * the SubscriptionComponent and a SubscriptionPurchaseDTO, and on each acknowledge result it calls
 * onSubscriptionPurchaseResult with that DTO and the BillingResult.
 */
package com.application.xeropan.shop.logic;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;

public final class VerificationResultForwarder
  implements AcknowledgePurchaseResponseListener
{

  private final SubscriptionComponent component;
  private final SubscriptionPurchaseDTO purchaseDto;

  public VerificationResultForwarder (SubscriptionComponent component, SubscriptionPurchaseDTO purchaseDto) {
    super();
    this.component = component;
    this.purchaseDto = purchaseDto;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    component.onSubscriptionPurchaseResult(purchaseDto, billingResult);
  }

}
