/*
 * Supplies SubscriptionComponent with its collaborators and runs selected inherited methods on
 * fixed threads. getInstance_ makes an instance for a Context, storing the context and looking up
 * the application, web service and sales-flow manager; rebind repeats that lookup for a new
 * context. Product loading, the pro-popup sales flow and server verification are sent to
 * AndroidAnnotations' BackgroundExecutor. Price lookup for discounted products and handling a
 * successful verification are posted to the main thread through UiThreadExecutor. Each of these
 * overrides returns before its work runs.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.model.BillingVM;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.jdeferred.Deferred;

public final class SubscriptionComponent_
    extends SubscriptionComponent
{

    private Context context_;

    /**
     * Private, so getInstance_ is the way in; every getInstance_ call builds a new instance rather
     * than returning a shared one.
     */
    private SubscriptionComponent_(Context context) {
        context_ = context;
        init_();
    }

    public static SubscriptionComponent_ getInstance_(Context context) {
        return new SubscriptionComponent_(context);
    }

    /**
     * Must run before any inherited method uses app, webServerService or salesFlowManager. The web
     * service and sales-flow manager are looked up with the current context_, which is why rebind
     * calls this again.
     */
    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
        salesFlowManager = SalesFlowManager_.getInstance_(context_);
    }

    @Override
    protected void getProductsAsync(final Deferred<List<BillingVM> , String , Object> deferred) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SubscriptionComponent_.super.getProductsAsync(deferred);
                } catch (Throwable throwable) {
                    // A throwable from the background body goes to the default uncaught-exception
                    // handler, not back to the caller or into the deferred.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    protected void getProductsPriceWithDiscountedProductId(final List<ProductInfoDTO> products, final Deferred<List<BillingVM> , String , Object> deferred) {
        // Handed to UiThreadExecutor with no delay; unlike the background tasks there is no catch,
        // so an exception escapes on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriptionComponent_.super.getProductsPriceWithDiscountedProductId(products, deferred);

            }

        }
        , 0L);
    }

    /**
     * Callers may invoke this from any thread; the inherited body always runs through
     * UiThreadExecutor.
     */
    @Override
    protected void handleVerificationSuccessful(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final SubscriptionPurchaseDTO subscriptionPurchaseDTO, final ProductInfoDTO productInfo, final SkuDetails skuDetails, final boolean enableError) {
        Runnable task_ = new Runnable() {


            @Override
            public void run() {
                SubscriptionComponent_.super.handleVerificationSuccessful(purchase, verifySubscriptionRequestDTO, subscriptionPurchaseDTO, productInfo, skuDetails, enableError);

            }

        }
        ;
        UiThreadExecutor.runTask("", task_, 0L);
    }

    /**
     * Swaps in a new Context and re-fetches the collaborators, replacing those obtained with the
     * previous context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Runs the whole inherited sales flow on a background task; the callback is reached only
     * through what that inherited method does.
     */
    @Override
    public void triggerProPopupSalesFlow(final UserActionType userActionType, final TriggerProPopupSalesFlowCallback callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SubscriptionComponent_.super.triggerProPopupSalesFlow(userActionType, callback);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    /**
     * Verification runs on a background task, so this returns before the request starts or
     * finishes.
     */
    @Override
    protected void verifySubscriptionWithServer(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final ProductInfoDTO productInfo, final SkuDetails skuDetails, final boolean enableError) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SubscriptionComponent_.super.verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfo, skuDetails, enableError);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

}
