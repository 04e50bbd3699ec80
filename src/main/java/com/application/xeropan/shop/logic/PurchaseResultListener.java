package com.application.xeropan.shop.logic;

/**
 * Binds a purchase, its product info and its sku details to a consume callback. The billing
 * manager then gets that context together with the result and token of the consumption.
 */
public  final class PurchaseResultListener
  implements com.android.billingclient.api.ConsumeResponseListener
{

  private final com.application.xeropan.shop.logic.BillingManager billingManager;
  private final com.android.billingclient.api.Purchase purchase;
  private final com.application.xeropan.models.dto.ProductInfoDTO productInfo;
  private final com.android.billingclient.api.SkuDetails skuDetails;

  public PurchaseResultListener (com.application.xeropan.shop.logic.BillingManager billingManager, com.android.billingclient.api.Purchase purchase, com.application.xeropan.models.dto.ProductInfoDTO productInfo, com.android.billingclient.api.SkuDetails skuDetails) {
    super();
    this.billingManager = billingManager;
    this.purchase = purchase;
    this.productInfo = productInfo;
    this.skuDetails = skuDetails;
  }

  @Override
  public final void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
    billingManager.onConsumeFinished(purchase, productInfo, skuDetails, billingResult, purchaseToken);
  }

}
