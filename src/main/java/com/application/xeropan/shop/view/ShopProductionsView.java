/*
 * Shows products as rows in a container that starts with a progress spinner. bindIt replaces the
 * container's contents with one row per product, bolds the best deal and reports taps with the
 * product's index. The best deal's price and the trial hint are separate views that the caller
 * sets. reset brings back the spinner, and clear empties the rows and hides the price.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;

import java.util.List;

/** The shop's product list: one tappable row per product, the best deal's price and the trial hint. */
public class ShopProductionsView extends LinearLayout {

    public interface ShopProductionListener {
        void onProductSelected(int position, BillingVM billingVM);
    }

    private final LinearLayout rows;
    private final TextView discountedPrice;
    private final TextView freeTrialCancelHint;
    private ShopProductionListener listener;

    public ShopProductionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_shop_productions, this);
        rows = findViewById(R.id.productRows);
        discountedPrice = findViewById(R.id.discountedProductPrice);
        freeTrialCancelHint = findViewById(R.id.freeTrialCancelHint);
        // The view starts in the loading state, with a spinner in the rows and the price hidden.
        reset();
    }

    public void setShopProductionListener(ShopProductionListener listener) { this.listener = listener; }

    public void bindIt(List<BillingVM> products) {
        // This also removes the spinner, so an empty list leaves the container empty.
        rows.removeAllViews();
        for (int i = 0; i < products.size(); i++) {
            final int position = i;
            final BillingVM product = products.get(i);
            // With a null root, inflate returns the layout's root view itself, so
            // item_shop_product must have a TextView as its root for this cast.
            TextView row = (TextView) inflate(getContext(), R.layout.item_shop_product, null);
            // The month period both picks the plural form and fills the text; for example, 12
            // months gives the plural form for 12 with 12 and the whole price. Products that are
            // not subscriptions use the lifetime title with the price.
            String text = product.isSubscription()
                    ? getResources().getQuantityString(R.plurals.shop_product_row, product.getProductInfoDTO().getMonthPeriod(), product.getProductInfoDTO().getMonthPeriod(), product.getFormattedWholePrice())
                    : getContext().getString(R.string.shop_lifetime_subscription_button_title, product.getFormattedWholePrice());
            if (product.getProductInfoDTO().isBestDeal()) {
                // Two spaces separate the best-deal label from the price text.
                text += "  " + getContext().getString(R.string.shop_product_best_deal);
                row.setTypeface(row.getTypeface(), Typeface.BOLD);
            }
            row.setText(text);
            // The listener is read at tap time, so one set after bindIt still receives taps; while
            // it is null, taps are dropped.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProductSelected(position, product);
                }
            });
            rows.addView(row);
        }
    }

    /** The best deal's monthly price; null hides it. */
    public void setDiscountedProductPrice(String price) {
        discountedPrice.setVisibility(price != null ? VISIBLE : GONE);
        if (price != null) {
            discountedPrice.setText(getContext().getString(R.string.shop_discounted_product_price, price));
        }
    }

    public void setFreeTrialCancelHintVisibility(boolean visible) { freeTrialCancelHint.setVisibility(visible ? VISIBLE : GONE); }

    /** Back to loading: a spinner until the next bindIt. */
    public void reset() {
        clear();
        // The spinner is a default ProgressBar; the trial hint keeps its current visibility.
        rows.addView(new ProgressBar(getContext()));
    }

    public void clear() {
        rows.removeAllViews();
        // clear does not change the trial hint, which only setFreeTrialCancelHintVisibility
        // changes.
        discountedPrice.setVisibility(GONE);
    }
}
