/*
 * Wraps a product load as a Command. execute asks the SubscriptionComponent for its priced
 * products and passes the resolved list to onSuccess, or calls onFail when the promise is
 * rejected.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.Command;

import java.util.List;

/** Loads the products with prices; queued until billing is connected. */
public class FetchProductsCommand implements Command {

    /**
     * onFail carries no reason: the rejection's message is dropped in execute.
     */
    public interface FetchProductCommandCallback {
        void onFail();

        void onSuccess(List<BillingVM> billingVMs);
    }

    private final SubscriptionComponent component;
    private final FetchProductCommandCallback callback;

    public FetchProductsCommand(SubscriptionComponent component, FetchProductCommandCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public void execute() { component.getProductsWithPrice().done(callback::onSuccess).fail(error -> callback.onFail()); }
}
