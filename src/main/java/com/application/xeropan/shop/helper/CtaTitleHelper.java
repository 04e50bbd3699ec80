package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/** Button titles of the PRO calls to action. */
@EBean(scope = EBean.Scope.Singleton)
public class CtaTitleHelper {

    @Bean
    protected SalesFlowManager salesFlowManager;

    /** The title without a price. */
    public String getCtaTitle(Context context) {
        return context.getString(salesFlowManager.bindShopScreenInTrialMode() ? R.string.cta_title_trial : R.string.cta_title);
    }

    /** specialOffer: the popup came with its own call to action. */
    public String getCtaTitle(Context context, boolean specialOffer) {
        return specialOffer ? context.getString(R.string.cta_title_special_offer) : getCtaTitle(context);
    }

    /** Loads the best deal and makes its priced title; without one the plain title. */
    public void provideBestDealProductForCTA(final Context context, SubscriptionComponent component, final UxShopFragment.CtaTitleCallback callback) {
        component.getBestDealProductWithPrice().done(product -> {
            boolean trial = product.isTrial();
            callback.ctaTitleReady(product, trial ? context.getString(R.string.cta_title_trial)
                    : context.getString(R.string.cta_title_with_price, product.getFormattedMonthlyPrice()), trial);
        }).fail(error -> callback.onFail(getCtaTitle(context), salesFlowManager.bindShopScreenInTrialMode()));
    }
}
