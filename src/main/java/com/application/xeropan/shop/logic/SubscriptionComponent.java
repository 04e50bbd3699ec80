/*
 * Runs the billing of one screen, and initComponent must come first. It stores the adapter,
 * purchase type and activity, and opens a new BillingManager whose callbacks return to this
 * object. Products are fetched from the server on a background thread, then priced on the UI
 * thread by two store queries. The sorted result is cached and reused until prepareForRefresh
 * marks it stale. A purchase moves from the store's update to server verification: one-time
 * products are consumed before verification, and subscriptions go to PurchaseHandlerTask
 * afterwards. It ends in a user refresh and a success popup, while the adapter disables the screen
 * during the flow and errors offer retries through the activity's dialog.
 */
package com.application.xeropan.shop.logic;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UserActionManager_;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.UiThreadExecutor;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.OneReject;
import org.jdeferred.multiple.OneResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

/**
 * One screen's billing: connects, loads the server's products with store prices, runs a purchase,
 * verifies it with the server, acknowledges (or consumes) it and refreshes the user.
 */
@EBean
public class SubscriptionComponent implements BillingManager.BillingUpdatesListener {

    /**
     * Invoked after the user action was sent, on the background thread that sent it.
     */
    public interface TriggerProPopupSalesFlowCallback {
        void onSalesFlowTriggered();
    }

    @App
    protected XeropanApplication app;
    @Bean
    protected WebServerService webServerService;
    @Bean
    protected SalesFlowManager salesFlowManager;

    private BillingManager billingManager;
    /**
     * Starts as a default adapter, so adapter calls before initComponent reach an instance instead
     * of null.
     */
    private SubscriptionManagerAdapter adapter = new SubscriptionManagerAdapter();
    /**
     * Defaults to SHOP and is sent, as its enum name, with every verification request.
     */
    private SubscriptionTrackingHelper.PurchaseType purchaseType = SubscriptionTrackingHelper.PurchaseType.SHOP;
    private XActivity activity;
    private final SimplePopupHelper popupHelper = new SimplePopupHelper();
    /** Priced products of the last load; unpriced fallbacks after a payment. */
    private List<BillingVM> products;
    /**
     * Set by prepareForRefresh and cleared only after a full priced load; while set,
     * getProductsWithPrice reloads even if a list is cached.
     */
    private boolean productsStale;
    /**
     * The product of the last started purchase; used only to tell the adapter whether a cancelled
     * purchase was a trial.
     */
    private BillingVM purchasedProduct;
    /**
     * Recomputed on each priced load; null when the loaded list has no best deal.
     */
    private String discountedProductPrice;
    /**
     * Read and written only through its accessors, and cleared by handlePlayServiceError.
     */
    private boolean pendingError;

    public void initComponent(SubscriptionManagerAdapter adapter, SubscriptionTrackingHelper.PurchaseType purchaseType, XActivity activity) {
        this.adapter = adapter;
        this.purchaseType = purchaseType;
        this.activity = activity;
        // The older manager is destroyed first, so the component never holds two open connections.
        if (billingManager != null) {
            billingManager.destroy();
        }
        // Connecting starts in the constructor; onBillingClientSetupFinished or
        // onBillingSetupError arrives later.
        billingManager = new BillingManager(activity, this);
    }

    public boolean billingManagerStillAlive() { return billingManager != null && billingManager.isAlive(); }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) { this.purchaseType = purchaseType; }

    public boolean hasPendingError() { return pendingError; }

    public void setPendingError(boolean pendingError) { this.pendingError = pendingError; }

    public boolean hasBestDealProduct() { return salesFlowManager.getBestDealProduct() != null; }

    /** Monthly price of the best deal (the discounted product). */
    public String getDiscountedProductPrice() { return discountedProductPrice; }

    public void prepareForRefresh() { productsStale = true; }

    /** Unpriced products, so nothing stale is bought while prices reload. */
    public void createFallbackProducts() {
        // Wrapped from the server's product info alone, without store details; an empty list when
        // no products were loaded.
        List<BillingVM> fallback = new ArrayList<>();
        if (salesFlowManager.getProducts() != null) {
            for (ProductInfoDTO info : salesFlowManager.getProducts()) {
                fallback.add(new BillingVM(info));
            }
        }
        products = fallback;
    }

    public Promise<List<BillingVM>, String, Object> getProductsWithPrice() {
        DeferredObject<List<BillingVM>, String, Object> deferred = new DeferredObject<>();
        // Only the first item's validity is checked. A stale flag, or a null, empty or
        // invalid-first list, triggers a full server and store reload.
        if (!productsStale && products != null && !products.isEmpty() && products.get(0).isValid()) {
            deferred.resolve(products);
        } else {
            getProductsAsync(deferred);
        }
        return deferred.promise();
    }

    /** The best deal, else the first product; null when there is none. */
    public Promise<BillingVM, String, Object> getHighlightedProductOnShop() { return pickProduct(true); }

    /** Rejected when the server offers no best deal. */
    public Promise<BillingVM, String, Object> getBestDealProductWithPrice() { return pickProduct(false); }

    /**
     * With orFirst true the pick starts at the first product and any best deal replaces it; with
     * orFirst false it starts at null, so only a best deal can be picked.
     */
    Promise<BillingVM, String, Object> pickProduct(final boolean orFirst) {
        final DeferredObject<BillingVM, String, Object> deferred = new DeferredObject<>();
        getProductsWithPrice().done(list -> {
            BillingVM pick = orFirst && !list.isEmpty() ? list.get(0) : null;
            for (BillingVM vm : list) {
                // When several items are flagged best deal, the last one in list order wins.
                pick = vm.getProductInfoDTO().isBestDeal() ? vm : pick;
            }
            // Example: for a list [A, B] with no best deal, orFirst gives A and the other mode
            // rejects with the no-best-deal message. An empty list with orFirst resolves to null.
            if (pick == null && !orFirst) {
                deferred.reject(string(R.string.shop_no_best_deal_error));
            } else {
                deferred.resolve(pick);
            }
        }).fail(deferred::reject);
        return deferred.promise();
    }

    @Background
    protected void getProductsAsync(Deferred<List<BillingVM>, String, Object> deferred) {
        // Stays null when the server call throws, and the pricing step turns that into a load
        // error.
        List<ProductInfoDTO> infos = null;
        try {
            infos = webServerService.getProducts();
            // Stored only after a call that did not throw, so a failed call keeps the previous
            // list for the best-deal accessors.
            salesFlowManager.setProducts(infos);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
        // Called in every case; the annotated method runs on the UI thread.
        getProductsPriceWithDiscountedProductId(infos, deferred);
    }

    /** Asks the store for the prices of subscriptions and one-time products; null infos = server failure. */
    @UiThread
    protected void getProductsPriceWithDiscountedProductId(final List<ProductInfoDTO> infos, final Deferred<List<BillingVM>, String, Object> deferred) {
        // A component without a billing manager (never initialised, or cleared) rejects too, since
        // there is no client to ask for prices.
        if (infos == null || billingManager == null) {
            deferred.reject(string(R.string.shop_products_load_error));
            return;
        }
        List<String> subs = new ArrayList<>();
        List<String> inApp = new ArrayList<>();
        // Lifetime products are queried as one-time in-app items; every other product is queried
        // as a subscription.
        for (ProductInfoDTO info : infos) {
            (info.isLifetime() ? inApp : subs).add(info.getProductId());
        }
        DeferredObject<Object, Object, Object> subsDetails = new DeferredObject<>();
        DeferredObject<Object, Object, Object> inAppDetails = new DeferredObject<>();
        // Both queries run once the client is connected; their results are joined below.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, subs, new SkuDetailsForwarder(subsDetails));
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, inApp, new SkuDetailsForwarder(inAppDetails));
        // The join resolves only after both queries resolve; a rejection of either goes to the
        // fail handler built around the caller's deferred.
        new DefaultDeferredManager().when(subsDetails.promise(), inAppDetails.promise()).done(results -> {
            List<BillingVM> list = new ArrayList<>();
            for (OneResult result : results) {
                for (Object details : (List<?>) result.getResult()) {
                    SkuDetails sku = (SkuDetails) details;
                    // Only store SKUs that match a server product become entries. E.g. three
                    // server ids with two store matches give two products.
                    for (ProductInfoDTO info : infos) {
                        if (info.getProductId().equals(sku.getSku())) {
                            list.add(new PricedProduct(sku, info));
                        }
                    }
                }
            }
            // Sorted by BillingVM's own ordering before caching.
            Collections.sort(list);
            products = list;
            // Reset first, so a best deal missing from the new list does not keep its old price;
            // the last best deal in the sorted list sets the value.
            discountedProductPrice = null;
            for (BillingVM vm : list) {
                discountedProductPrice = vm.getProductInfoDTO().isBestDeal() ? vm.getFormattedMonthlyPrice() : discountedProductPrice;
            }
            // Cleared only here, so a failed reload leaves the flag set and the next request
            // reloads again.
            productsStale = false;
            deferred.resolve(list);
        }).fail(new FailCallbackForwarder(deferred));
    }

    /**
     * An OK code with a null list still rejects, using the result's debug message.
     */
    static void onSkuDetailsResponse(Deferred deferred, BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            deferred.resolve(skuDetailsList);
        } else {
            deferred.reject(billingResult.getDebugMessage());
        }
    }

    static void onSkuDetailsFailed(Deferred deferred, OneReject error) {
        // The rejection value is turned into text, which gives "null" for a null reject.
        deferred.reject(String.valueOf(error.getReject()));
    }

    public void startPurchaseFlow(BillingVM billingVM) {
        // A missing or invalid product, or no billing manager, shows the billing-unavailable error
        // instead of starting a flow.
        if (billingVM == null || !billingVM.isValid() || billingManager == null) {
            handlePlayServiceError();
            return;
        }
        purchasedProduct = billingVM;
        // The screen stays disabled until a purchase update, consume, verification or refresh ends
        // the flow.
        adapter.setScreenEnabled(false);
        billingManager.initiatePurchaseFlow(billingVM.getSkuDetails());
    }

    @Override
    public void onBillingClientSetupFinished() {
        adapter.doOnBillingClientSetupFinished();
        // A paid subscription left unacknowledged (app closed mid-way) is verified quietly.
        for (Purchase purchase : billingManager.queryPurchases(BillingClient.SkuType.SUBS)) {
            if (!purchase.isAcknowledged()) {
                // Only subscriptions are queried for this restore, and enableError false keeps it
                // free of dialogs.
                handlePurchase(purchase, false);
            }
        }
    }

    @Override
    public void onBillingSetupError(int responseCode) { adapter.doOnPlayServiceError(responseCode); }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only PURCHASED items continue; other states are skipped, and this branch returns without
        // re-enabling the screen.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase, true);
                }
            }
            return;
        }
        // Any other outcome re-enables the screen, including a failed launch reported with null
        // purchases.
        adapter.setScreenEnabled(true);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Whether the cancelled product was a trial comes from the last product passed to
            // startPurchaseFlow.
            adapter.doOnPurchaseCancelled(purchasedProduct != null && purchasedProduct.isTrial());
        } else {
            showError(string(R.string.shop_purchase_failed_error), null);
        }
    }

    void handlePurchase(Purchase purchase, boolean enableError) {
        BillingVM vm = null;
        if (products != null) {
            for (BillingVM p : products) {
                // Matched by SKU against the cached priced list. If no valid entry matches, info
                // and sku stay null and the purchase is verified as a subscription.
                if (p.isValid() && p.getSkuDetails().getSku().equals(purchase.getSku())) {
                    vm = p;
                }
            }
        }
        ProductInfoDTO info = vm != null ? vm.getProductInfoDTO() : null;
        SkuDetails sku = vm != null ? vm.getSkuDetails() : null;
        // One-time products are consumed before verification, so they can be bought again;
        // onConsumed then verifies them.
        if (info != null && info.isLifetime()) {
            billingManager.consumeAsync(purchase, info, sku);
        } else {
            verifySubscriptionWithServer(purchase, verifyRequest(purchase), info, sku, enableError);
        }
    }

    @Override
    public void onConsumed(Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails, BillingResult result) {
        // Consumed purchases always verify with error dialogs enabled.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            verifySubscriptionWithServer(purchase, verifyRequest(purchase), productInfo, skuDetails, true);
        } else {
            adapter.setScreenEnabled(true);
            showError(string(R.string.shop_purchase_failed_error), null);
        }
    }

    VerifySubscriptionRequestDTO verifyRequest(Purchase purchase) {
        VerifySubscriptionRequestDTO request = new VerifySubscriptionRequestDTO();
        request.setProductId(purchase.getSku());
        request.setPurchaseToken(purchase.getPurchaseToken());
        // The request object is reused by retries, so its purchase type stays the one read here
        // even if setPurchaseType changes later.
        request.setPurchaseType(purchaseType.name());
        return request;
    }

    /** enableError false: a quiet restore, no dialogs. */
    @Background
    protected void verifySubscriptionWithServer(final Purchase purchase, final VerifySubscriptionRequestDTO request, final ProductInfoDTO productInfo, final SkuDetails skuDetails, final boolean enableError) {
        SubscriptionPurchaseDTO result = null;
        try {
            // Runs on a background thread, so the blocking server call is allowed; a thrown error
            // counts as a failed verification.
            result = webServerService.verifySubscription(request);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
        // With enableError false a failure does nothing: the subscription stays unacknowledged and
        // is found again at the next billing setup.
        if (result != null && result.isValid()) {
            handleVerificationSuccessful(purchase, request, result, productInfo, skuDetails, enableError);
        } else if (enableError) {
            // The dialog must be shown on the UI thread. Its retry disables the screen and repeats
            // the same request from a new background call.
            UiThreadExecutor.runTask("", () -> {
                adapter.setScreenEnabled(true);
                showError(string(R.string.shop_verification_error), () -> {
                    adapter.setScreenEnabled(false);
                    verifySubscriptionWithServer(purchase, request, productInfo, skuDetails, true);
                });
            }, 0L);
        }
    }

    @UiThread
    protected void handleVerificationSuccessful(Purchase purchase, VerifySubscriptionRequestDTO request, SubscriptionPurchaseDTO purchaseDTO, ProductInfoDTO productInfo, SkuDetails skuDetails, boolean enableError) {
        if (productInfo != null && productInfo.isLifetime()) {
            onPurchaseCompleted();
        } else if (billingManager != null) {
            // A subscription is passed to PurchaseHandlerTask on the billing connection.
            // enableError picks the forwarder: the visible flow keeps the server's purchase data,
            // while the quiet restore keeps only this component.
            billingManager.executeServiceRequest(new PurchaseHandlerTask(billingManager, purchase,
                    enableError ? new VerificationResultForwarder(this, purchaseDTO) : new BillingResultForwarder(this)));
        }
    }

    void onSubscriptionPurchaseResult(SubscriptionPurchaseDTO purchaseDTO, BillingResult result) {
        // A non-OK result re-enables the screen and shows the generic failure without a retry.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onPurchaseCompleted();
        } else {
            adapter.setScreenEnabled(true);
            showError(string(R.string.shop_purchase_failed_error), null);
        }
    }

    /** The quiet restore's acknowledgement: the user is refreshed, no dialogs. */
    void onBillingResult(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only a successful refresh posts the event, and it carries the refreshed PRO state;
            // failures stay silent.
            salesFlowManager.refreshUser().done(profile -> ServiceBus.triggerEvent(new ProSubscriptionEvent(salesFlowManager.isUserPro())));
        }
    }

    void onPurchaseCompleted() {
        // The screen is re-enabled only once the refresh ends, so the success UI sees the user
        // already updated.
        salesFlowManager.refreshUser().done(profile -> {
            adapter.setScreenEnabled(true);
            adapter.userRefreshedAfterSuccessfulPayment();
            ServiceBus.triggerEvent(new ProSubscriptionEvent(true));
            showPopup(R.string.shop_purchase_success_title, R.string.shop_purchase_success_message,
                    R.string.shop_purchase_success_button, () -> adapter.onCloseDialog(true));
        }).fail(error -> {
            adapter.setScreenEnabled(true);
            // Retry repeats the whole refresh. The message is the cause's text, or empty when the
            // error or its cause is null, e.g. after an invalid profile.
            showError(error != null && error.getCause() != null ? error.getCause().toString() : "", this::onPurchaseCompleted);
        });
    }

    /** For a user who already has PRO. */
    public void showUnsuccessfulPaymentPopup() {
        showPopup(R.string.shop_unsuccessful_payment_title, R.string.shop_unsuccessful_payment_message,
                R.string.shop_unsuccessful_payment_button, () -> adapter.onUnSuccessfulPaymentDialogClosed());
    }

    void showPopup(int title, int message, int button, Runnable onClosed) {
        // Without an activity (before initComponent or after clear) no popup appears and onClosed
        // never runs.
        if (activity != null) {
            popupHelper.showUXDialog(activity, new UXDialogManager.Builder().setTitle(string(title)).setMessage(string(message))
                    .setNextButtonText(string(button)).setNextButtonListener(items -> {
                        // Dialogs are closed before the callback runs.
                        popupHelper.closeDialogs();
                        onClosed.run();
                    }).build(), true);
        }
    }

    public void handlePlayServiceError() {
        // The pending flag is cleared as this error is shown; the retry rebuilds the billing
        // connection with the same adapter, type and activity.
        pendingError = false;
        showError(string(R.string.shop_billing_unavailable_error), () -> initComponent(adapter, purchaseType, activity));
    }

    void showError(String message, final Runnable retry) {
        // Errors are dropped without a dialog when no activity is set.
        if (activity == null) {
            return;
        }
        activity.handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (retry != null) {
                    retry.run();
                }
            }
        }));
    }

    public void openPlayStoreAndManageSubscriptions() {
        if (activity == null) {
            return;
        }
        try {
            // Opens the store's subscription page for the user's purchased subscription id and
            // this app's package; the id is null when the user has no payment data.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                    + salesFlowManager.getPurchasedSubscriptionId() + "&package=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Devices with nothing to handle the view intent get a toast instead.
            Toast.makeText(activity, R.string.open_subscription_details_in_store_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** Tells the server about the user's step in the sales flow (PRO popup opened, purchase cancelled). */
    @Background
    public void triggerProPopupSalesFlow(UserActionType userActionType, TriggerProPopupSalesFlowCallback callback) {
        // Runs on a background thread; the callback follows on that same thread once the action is
        // sent.
        UserActionManager_.getInstance_(app).sendUserAction(userActionType, 1);
        if (callback != null) {
            callback.onSalesFlowTriggered();
        }
    }

    /**
     * Cached products and the stale flag are left in place; initComponent is needed again before
     * billing works.
     */
    public void clear() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        billingManager = null;
        // A fresh default adapter replaces the screen's, so callbacks that arrive later reach no
        // screen.
        adapter = new SubscriptionManagerAdapter();
        activity = null;
    }

    /**
     * Strings come from the application, so they resolve even when no activity is set.
     */
    String string(int resId) { return app.getString(resId); }

    /** A priced product; one-time (lifetime) products show the ShopButton's non-subscription face. */
    static class PricedProduct extends BillingVM {
        PricedProduct(SkuDetails skuDetails, ProductInfoDTO productInfo) {
            super(skuDetails, productInfo);
        }

        @Override
        public boolean isSubscription() {
            // Every non-lifetime product counts as a subscription, the same split used when prices
            // were queried.
            return !getProductInfoDTO().isLifetime();
        }
    }
}
