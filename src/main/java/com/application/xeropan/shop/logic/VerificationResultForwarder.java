package com.application.xeropan.shop.logic;

/**
 * Works like BillingResultForwarder but also keeps the purchase DTO. The component gets each
 * billing result paired with that purchase.
 */
public  final class VerificationResultForwarder
  implements com.android.billingclient.api.AcknowledgePurchaseResponseListener
{

  private final com.application.xeropan.shop.logic.SubscriptionComponent component;
  private final com.application.xeropan.models.dto.SubscriptionPurchaseDTO purchaseDto;

  public VerificationResultForwarder (com.application.xeropan.shop.logic.SubscriptionComponent component, com.application.xeropan.models.dto.SubscriptionPurchaseDTO purchaseDto) {
    super();
    this.component = component;
    this.purchaseDto = purchaseDto;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult it) {
    component.onSubscriptionPurchaseResult(purchaseDto, it);
  }

}
