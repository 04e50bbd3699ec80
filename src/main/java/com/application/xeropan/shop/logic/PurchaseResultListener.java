/*
 * Carries the context a consume request needs into the billing client's consume callback. It
 * captures the purchase, product info and SKU details at construction, and when the consume
 * response arrives it hands them, with the result and token, to BillingManager.onConsumeFinished.
 */
package com.application.xeropan.shop.logic;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.models.dto.ProductInfoDTO;

public final class PurchaseResultListener
  implements ConsumeResponseListener
{

  private final BillingManager billingManager;
  private final Purchase purchase;
  private final ProductInfoDTO productInfo;
  private final SkuDetails skuDetails;

  public PurchaseResultListener (BillingManager billingManager, Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails) {
    super();
    this.billingManager = billingManager;
    this.purchase = purchase;
    this.productInfo = productInfo;
    this.skuDetails = skuDetails;
  }

  @Override
  public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    // The token passed on is the one from the billing client's response, not one read from the
    // stored purchase.
    billingManager.onConsumeFinished(purchase, productInfo, skuDetails, billingResult, purchaseToken);
  }

}
