/*
 * An event holding the one BillingVM chosen for purchase; getProduct returns exactly the value
 * given to the constructor.
 */
package com.application.xeropan.shop.event;

import com.application.xeropan.shop.model.BillingVM;

/** Buy tapped on the more-about-PRO screen. */
public class MoreAboutProStartPurchaseEvent {
    private final BillingVM product;

    public MoreAboutProStartPurchaseEvent(BillingVM product) { this.product = product; }

    public BillingVM getProduct() { return product; }
}
