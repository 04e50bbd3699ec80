/*
 * Answers PRO questions from the user held by the application, and offer questions from the
 * product list that SubscriptionComponent stores after a server load. Each best-deal accessor
 * rescans that list, so each returns null or false until products are set, and also when no
 * product is marked best deal. refreshUser reloads the profile, and only for a valid profile
 * replaces the application's user before resolving.
 */
package com.application.xeropan.shop.logic;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The user's PRO state and the server's offer (its best deal product), plus the user refresh. */
@EBean(scope = EBean.Scope.Singleton)
public class SalesFlowManager {

    @App
    protected XeropanApplication app;
    @Bean
    protected WebServerService webServerService;

    /**
     * Set by SubscriptionComponent after each products request that did not throw; may be null if
     * the server returned none.
     */
    private List<ProductInfoDTO> products;

    List<ProductInfoDTO> getProducts() { return products; }

    void setProducts(List<ProductInfoDTO> products) { this.products = products; }

    /**
     * Null when there is no user, no state or no payment; every caller below checks for that.
     */
    private UserDTO.PaymentDTO payment() {
        UserDTO user = app.getUser();
        return user != null && user.getState() != null ? user.getState().getPayment() : null;
    }

    public boolean isUserPro() { return payment() != null && payment().isProStatus(); }

    public boolean isSubscriptionCanceled() { return payment() != null && payment().isSubscriptionCanceled(); }

    public String getPurchasedSubscriptionId() { return payment() != null ? payment().getPurchasedSubscriptionId() : null; }

    /** Null until the products were loaded, or when the server marks none as best deal. */
    public ProductInfoDTO getBestDealProduct() {
        if (products != null) {
            for (ProductInfoDTO product : products) {
                // If several products are flagged, the first in list order wins.
                if (product.isBestDeal()) {
                    return product;
                }
            }
        }
        return null;
    }

    /** The sale the full-screen sales popup advertises: the best deal. */
    public ProductInfoDTO getSaleInfo() { return getBestDealProduct(); }

    public String getBestDealAnalitycId() { return getBestDealProduct() != null ? getBestDealProduct().getProductId() : null; }

    /**
     * True only when a best deal exists and has a trial period; the CTA and fine-print helpers
     * switch to their trial texts on it.
     */
    public boolean bindShopScreenInTrialMode() { return getBestDealProduct() != null && getBestDealProduct().hasTrialPeriod(); }

    public boolean isLifetimeProduct() { return getBestDealProduct() != null && getBestDealProduct().isLifetime(); }

    /** Fetches the user again and stores it; an invalid profile fails with a null error. */
    public Promise<ProfileDTO, RetrofitError, Object> refreshUser() {
        final DeferredObject<ProfileDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                // A null or invalid profile rejects with a null error, so fail handlers must
                // accept null.
                if (profile != null && profile.isValid()) {
                    // The user is stored before resolving, so done handlers already see the new
                    // PRO state.
                    app.setUser(profile.getUser());
                    deferred.resolve(profile);
                } else {
                    deferred.reject(null);
                }
            }

            @Override
            public void failure(RetrofitError error) { deferred.reject(error); }
        });
        return deferred.promise();
    }
}
