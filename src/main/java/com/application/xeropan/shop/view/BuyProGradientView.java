/*
 * Shows a buy button that reads either as a trial call to action or as the product's monthly
 * price, a discount badge, a loading indicator and a link that posts a dismiss event on the
 * ServiceBus. Taps on the button do nothing until bind has stored a product. The first tap after
 * that shows loading and posts a start-purchase event carrying the product. Later taps are ignored
 * until stopButtonLoading hides loading again.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.shop.event.MoreAbourProDismissEvent;
import com.application.xeropan.shop.event.MoreAboutProStartPurchaseEvent;
import com.application.xeropan.shop.model.BillingVM;

/** The more-about-PRO buy button (with discount and loading) and its "not now" link. */
public class BuyProGradientView extends LinearLayout {

    private final TextView discount;
    private final TextView button;
    private final View loading;
    private BillingVM product;

    public BuyProGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_buy_pro_gradient, this);
        discount = findViewById(R.id.buyProDiscount);
        button = findViewById(R.id.buyProButton);
        loading = findViewById(R.id.buyProLoading);
        button.setOnClickListener(v -> {
            // The loading check stops repeated taps from posting more than one purchase event
            // while one is in progress.
            if (product != null && loading.getVisibility() != VISIBLE) {
                loading.setVisibility(VISIBLE);
                ServiceBus.triggerEvent(new MoreAboutProStartPurchaseEvent(product));
            }
        });
        findViewById(R.id.buyProLater).setOnClickListener(v -> ServiceBus.triggerEvent(new MoreAbourProDismissEvent()));
    }

    public void bind(BillingVM product, int discountPercentage) {
        this.product = product;
        // A trial product gets the fixed trial title; any other product gets its formatted monthly
        // price in the title.
        button.setText(product.isTrial() ? getContext().getString(R.string.cta_title_trial)
                : getContext().getString(R.string.cta_title_with_price, product.getFormattedMonthlyPrice()));
        // A percentage of 0 or below hides the badge, for example 0 gives GONE, while 25 shows it
        // with 25 in the label; the text is set in both cases.
        discount.setVisibility(discountPercentage > 0 ? VISIBLE : GONE);
        discount.setText(getContext().getString(R.string.short_discount_label, discountPercentage));
    }

    public void stopButtonLoading() { loading.setVisibility(GONE); }
}
