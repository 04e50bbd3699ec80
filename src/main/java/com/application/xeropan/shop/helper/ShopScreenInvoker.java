/*
 * Holds the shop screen's current SetShopScreenCommand and the last status applied. bind builds
 * the command from the fragment's builder and forgets the previous status. Each later status
 * update does three things: it computes the status (PRO when the user has PRO, otherwise from the
 * display mode), applies it, and posts a bus event only when it differs from the one applied
 * before. clear drops both fields, after which status updates do nothing until the next bind.
 */
package com.application.xeropan.shop.helper;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.shop.command.SetShopScreenCommand;
import com.application.xeropan.shop.command.ShopToMoreAboutProCommand;
import com.application.xeropan.shop.event.ShopToBaseEvent;
import com.application.xeropan.shop.event.ShopToProEvent;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.BuyProGradientView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.utils.AnimationHelper;

import org.androidannotations.annotations.EBean;

/** Lays out the shop screen by its status: base (buying), PRO (already bought) or more about PRO. */
@EBean(scope = EBean.Scope.Singleton)
public class ShopScreenInvoker {

    /**
     * Passed to AnimationHelper.alphaFadeInAnimation when the main title is rebound.
     */
    private static final int TITLE_FADE_IN = 200;

    public enum ScreenStatus {
        BASE_STATUS, PRO_STATUS, MORE_ABOUT_PRO_STATUS
    }

    private SetShopScreenCommand command;
    private ScreenStatus status;

    public void bind(SetShopScreenCommand.Builder builder) {
        command = builder.build();
        // Reset so that the first status applied after a bind never posts a change event.
        status = null;
    }

    public ScreenStatus getScreenStatus(UxShopFragment.DisplayMode displayMode) {
        // Without a bound command the PRO check is skipped, so the status comes from the display
        // mode alone.
        if (command != null && command.getSalesFlowManager().isUserPro()) {
            return ScreenStatus.PRO_STATUS;
        }
        return displayMode == UxShopFragment.DisplayMode.MORE_ABOUT_PRO ? ScreenStatus.MORE_ABOUT_PRO_STATUS : ScreenStatus.BASE_STATUS;
    }

    /** A change of status is posted on the bus, so the shop can drop or rebuild its parts. */
    public void setScreenComponentsVisibilityAccordingStatus(UxShopFragment.DisplayMode displayMode) {
        if (command == null) {
            return;
        }
        ScreenStatus newStatus = getScreenStatus(displayMode);
        command.execute(newStatus);
        // Example: BASE then PRO posts ShopToProEvent, and BASE then BASE posts nothing. The first
        // call after bind also posts nothing, because status is still null.
        if (status != null && status != newStatus) {
            ServiceBus.triggerEvent(newStatus == ScreenStatus.PRO_STATUS ? new ShopToProEvent()
                    : newStatus == ScreenStatus.BASE_STATUS ? new ShopToBaseEvent() : new ShopToMoreAboutProCommand());
        }
        status = newStatus;
    }

    public void bindBuyProGradientButton(BuyProGradientView view, BillingVM product, int discountPercentage) { view.bind(product, discountPercentage); }

    /** Swaps the title (and the trial hint) only when the trial state changed. */
    public void setMainTitle(ShopSectionTitleView mainTitle, ShopProductionsView productsView, String[] partials, String[] highlightedWords, boolean wasTrial, boolean trial) {
        // Equal flags mean the title already matches, so nothing is rebound, animated or toggled.
        if (wasTrial != trial) {
            mainTitle.bind(partials, highlightedWords);
            AnimationHelper.alphaFadeInAnimation(mainTitle, TITLE_FADE_IN);
            productsView.setFreeTrialCancelHintVisibility(trial);
        }
    }

    public void clear() {
        command = null;
        status = null;
    }
}
