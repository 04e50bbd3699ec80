/*
 * Owns one BillingClient for an activity and routes most store calls through
 * executeServiceRequest. That method runs the call at once when the client is ready, or after a
 * new connection succeeds. Purchase updates, setup results and consume results all go to the
 * single BillingUpdatesListener given at construction. The constructor builds the client and
 * starts connecting at once. queryPurchases and acknowledgePurchaseRequest call the client
 * directly, so they need a client that exists and is connected; after destroy the client is null.
 */
package com.application.xeropan.shop.logic;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.application.xeropan.models.dto.ProductInfoDTO;

import java.util.Collections;
import java.util.List;

/** Wraps the billing client: connection, product queries, purchase flow, acknowledge and consume. */
public class BillingManager {

    /**
     * Extends the store's purchase listener, so the same object also receives onPurchasesUpdated
     * from the client.
     */
    interface BillingUpdatesListener extends PurchasesUpdatedListener {
        void onBillingClientSetupFinished();

        void onBillingSetupError(int responseCode);

        void onConsumed(Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails, BillingResult result);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private BillingClient billingClient;

    BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(listener).build();
        // A null request only connects; the listener still hears onBillingClientSetupFinished when
        // the connection succeeds.
        executeServiceRequest(null);
    }

    boolean isAlive() {
        return billingClient != null && billingClient.isReady();
    }

    /** Runs the request at once when connected, otherwise after connecting. */
    void executeServiceRequest(final Runnable request) {
        if (billingClient == null) {
            return;
        }
        // A ready client given a null request does not return here: it falls through and starts a
        // connection again.
        if (billingClient.isReady() && request != null) {
            request.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (billingClient == null) {
                    return; // destroyed meanwhile
                }
                // On a failed setup the queued request is dropped, not retried, and the listener
                // receives the response code.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onBillingSetupError(result.getResponseCode());
                    return;
                }
                // Setup-finished is reported before the queued request runs, so the listener's
                // setup work comes first.
                listener.onBillingClientSetupFinished();
                if (request != null) {
                    request.run();
                }
            }

            // Nothing reconnects here; the next executeServiceRequest finds the client not ready
            // and connects again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener l) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        // The params are built now, but the query may run later, once the connection is up.
        executeServiceRequest(() -> billingClient.querySkuDetailsAsync(params, l));
    }

    void initiatePurchaseFlow(SkuDetails skuDetails) {
        executeServiceRequest(() -> {
            BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failed launch is reported as a purchase update with no purchases, so the
                // listener handles it on its failure path.
                listener.onPurchasesUpdated(result, null);
            }
        });
    }

    /**
     * Synchronous; any non-OK code or null list yields an empty list, never null.
     */
    List<Purchase> queryPurchases(String skuType) {
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null
                ? result.getPurchasesList() : Collections.<Purchase>emptyList();
    }

    void acknowledgePurchaseRequest(Purchase purchase, AcknowledgePurchaseResponseListener l) {
        // Runs on the client directly, without the connect-first path.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), l);
    }

    /** One-time (lifetime) products are consumed first; onConsumeFinished hands the purchase on. */
    void consumeAsync(Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The purchase, product info and SKU details travel with this manager into
        // PurchaseResultListener, so the consume result can be matched back to them.
        executeServiceRequest(() -> billingClient.consumeAsync(params, new PurchaseResultListener(this, purchase, productInfo, skuDetails)));
    }

    void onConsumeFinished(Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails, BillingResult result, String purchaseToken) {
        // Hands the consume result to the listener together with the purchase data the consume was
        // started with.
        listener.onConsumed(purchase, productInfo, skuDetails, result);
    }

    void destroy() {
        if (billingClient != null) {
            // The connection is ended before the field is nulled; a connection callback that
            // arrives later sees the null client and stops.
            billingClient.endConnection();
        }
        billingClient = null;
    }
}
