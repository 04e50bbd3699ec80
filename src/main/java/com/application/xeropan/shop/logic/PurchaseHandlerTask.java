package com.application.xeropan.shop.logic;

/**
 * Runnable that acknowledges one purchase through the billing manager, passing along the given
 * listener.
 */
public  final class PurchaseHandlerTask
  implements java.lang.Runnable
{

  private final com.application.xeropan.shop.logic.BillingManager billingManager;
  private final com.android.billingclient.api.Purchase purchase;
  private final com.android.billingclient.api.AcknowledgePurchaseResponseListener resultListener;

  public PurchaseHandlerTask (com.application.xeropan.shop.logic.BillingManager billingManager, com.android.billingclient.api.Purchase purchase, com.android.billingclient.api.AcknowledgePurchaseResponseListener resultListener) {
    super();
    this.billingManager = billingManager;
    this.purchase = purchase;
    this.resultListener = resultListener;
  }

  @Override
  public final void run() {
    billingManager.acknowledgePurchaseRequest(purchase, resultListener);
  }

}
