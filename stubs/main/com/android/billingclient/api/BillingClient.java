// Stand-in for Play Billing's BillingClient: no store is reachable here. It answers "unpaid": no owned
// purchases, and every purchase flow ends USER_CANCELED, unless a test first calls
// setNextPurchasePaidForTest(true); then the next flow ends paid with a Purchase holding a fresh token.
// isIssued is the store's own check of a token, that a backend asks.
// Products are listed from the small price table below, by the SKUs asked for.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_NOT_OWNED = 8;
        int OK = 0;
    }

    public interface SkuType {
        String SUBS = "subs";
        String INAPP = "inapp";
    }

    // sku, type, price in micros, currency
    private static final Object[][] PRICES = {
            {"pro_1_month", SkuType.SUBS, 9_990_000L, "USD"},
            {"pro_3_months", SkuType.SUBS, 24_990_000L, "USD"},
            {"pro_12_months", SkuType.SUBS, 59_990_000L, "USD"},
            {"pro_lifetime", SkuType.INAPP, 149_990_000L, "USD"}};

    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    /** Every purchase the store made, consumed ones too. */
    private static final List<Purchase> issued = Collections.synchronizedList(new ArrayList<>());
    private static boolean nextPurchasePaid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    /** Test-only switch: the next launched purchase flow ends paid instead of cancelled. */
    public static void setNextPurchasePaidForTest(boolean paid) { nextPurchasePaid = paid; }

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, whose build() throws IllegalArgumentException when no listener is
         * set or enablePendingPurchases was not called, this stub's build() accepts both cases.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() { return ready; }

    public void startConnection(final BillingClientStateListener l) {
        // Ready at once and answers OK with no service bound, unlike Play Billing, which connects
        // asynchronously.
        ready = true;
        main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() { ready = false; }

    /**
     * This query, queryPurchases, acknowledgePurchase and consumeAsync do not check ready here,
     * whereas Play Billing answers SERVICE_DISCONNECTED when not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            for (Object[] row : PRICES) {
                if (row[0].equals(sku) && row[1].equals(params.getSkuType())) {
                    list.add(new SkuDetails(sku, (String) row[1], (Long) row[2], (String) row[3]));
                }
            }
        }
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * The activity is ignored and no purchase screen is shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        }
        final List<Purchase> bought = new ArrayList<>();
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled");
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            SkuDetails sku = params.getSkuDetails();
            Purchase p = new Purchase(sku.getSku(), sku.getType(), UUID.randomUUID().toString());
            owned.add(p);
            issued.add(p);
            bought.add(p);
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        final BillingResult r = result;
        main.post(() -> listener.onPurchasesUpdated(r, bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getSkuType().equals(skuType)) list.add(p);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.getPurchaseToken());
        if (p != null) p.acknowledged = true;
        final BillingResult r = result(p);
        main.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        Purchase p = find(params.getPurchaseToken());
        owned.remove(p);
        final BillingResult r = result(p);
        main.post(() -> l.onConsumeResponse(r, params.getPurchaseToken()));
    }

    /** The store's answer to a backend: whether it issued this purchase token for this product. */
    public static boolean isIssued(String sku, String purchaseToken) {
        synchronized (issued) {
            for (Purchase p : issued) {
                if (p.getSku().equals(sku) && p.getPurchaseToken().equals(purchaseToken)) return true;
            }
        }
        return false;
    }

    private static BillingResult result(Purchase p) {
        return p != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
    }

    private static Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(token)) return p;
            }
        }
        return null;
    }
}
