/*
 * Wraps a purchase acknowledgement as a Runnable so it can be queued or posted; when run, it asks
 * the BillingManager to acknowledge the stored purchase and report to the stored listener.
 */
package com.application.xeropan.shop.logic;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;

public final class PurchaseHandlerTask
  implements Runnable
{

  private final BillingManager billingManager;
  private final Purchase purchase;
  private final AcknowledgePurchaseResponseListener resultListener;

  public PurchaseHandlerTask (BillingManager billingManager, Purchase purchase, AcknowledgePurchaseResponseListener resultListener) {
    super();
    this.billingManager = billingManager;
    this.purchase = purchase;
    this.resultListener = resultListener;
  }

  @Override
  public final void run() {
    // Each run sends the request again, so running the task twice acknowledges twice.
    billingManager.acknowledgePurchaseRequest(purchase, resultListener);
  }

}
