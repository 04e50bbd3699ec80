/*
 * Sets the visibility of each part of the shop screen from one ScreenStatus value. A Builder
 * collects the views and flags, and build() records the close button's visibility at that moment.
 * execute can then restore that visibility whenever the status is not more-about-PRO. execute
 * turns the status into three booleans and shows or hides each view by them. In PRO status it also
 * binds the already-PRO view.
 */
package com.application.xeropan.shop.command;

import android.view.View;

import com.application.xeropan.shop.helper.ShopScreenInvoker;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.ShopSectionTitleView;

/** The shop screen's parts, shown or hidden by the screen's status. */
public class SetShopScreenCommand {

    private ShopSectionTitleView mainTitle;
    private View buttonsTitle;
    private View proViewPager;
    private View productsView;
    private View alreadyPROUserHint;
    private View buttonsContainer;
    private View bottomView;
    private View closeButton;
    private View compareTableView;
    private View buyProGradientView;
    private AlreadyProUserView alreadyProUserView;
    private boolean onIsland;
    private boolean hasTimeInLessonsLimit;
    /**
     * Not read by execute; ShopScreenInvoker reads it through getSalesFlowManager to decide
     * whether the user is PRO.
     */
    private SalesFlowManager salesFlowManager;
    /** The close button's own visibility (set by the fragment), kept outside more-about-PRO. */
    private int closeButtonVisibility;

    public SalesFlowManager getSalesFlowManager() {
        return salesFlowManager;
    }

    public void execute(ShopScreenInvoker.ScreenStatus status) {
        // A null status leaves all three flags false: base-only and more-about-PRO parts are
        // hidden, and the non-PRO parts are shown.
        boolean base = status == ShopScreenInvoker.ScreenStatus.BASE_STATUS;
        boolean pro = status == ShopScreenInvoker.ScreenStatus.PRO_STATUS;
        boolean moreAboutPro = status == ShopScreenInvoker.ScreenStatus.MORE_ABOUT_PRO_STATUS;
        // The feature pager is for the island shop and for users out of lesson time.
        show(proViewPager, base && (onIsland || hasTimeInLessonsLimit));
        show(productsView, base);
        show(buttonsTitle, base);
        show(buttonsContainer, base);
        show(alreadyPROUserHint, base);
        // Title, compare table and bottom view appear in both base and more-about-PRO status; only
        // PRO hides them.
        show(mainTitle, !pro);
        show(compareTableView, !pro);
        show(bottomView, !pro);
        show(buyProGradientView, moreAboutPro);
        show(alreadyProUserView, pro);
        mainTitle.setSimpleTitleVisibility(moreAboutPro);
        // Forced visible in more-about-PRO; otherwise restored to the visibility captured at build
        // time, e.g. GONE if the fragment had hidden it.
        closeButton.setVisibility(moreAboutPro ? View.VISIBLE : closeButtonVisibility);
        if (pro) {
            alreadyProUserView.bind();
        }
    }

    /**
     * Hidden views become GONE, not INVISIBLE, so they give up their layout space.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class Builder {
        private final SetShopScreenCommand c = new SetShopScreenCommand();

        public Builder setMainTitle(ShopSectionTitleView v) { c.mainTitle = v; return this; }
        public Builder setButtonsTitle(View v) { c.buttonsTitle = v; return this; }
        public Builder setProViewPager(View v) { c.proViewPager = v; return this; }
        public Builder setProductsView(View v) { c.productsView = v; return this; }
        public Builder setAlreadyPROUserHint(View v) { c.alreadyPROUserHint = v; return this; }
        public Builder setButtonsContainer(View v) { c.buttonsContainer = v; return this; }
        public Builder setBottomView(View v) { c.bottomView = v; return this; }
        public Builder setCloseButton(View v) { c.closeButton = v; return this; }
        public Builder setCompareTableView(View v) { c.compareTableView = v; return this; }
        public Builder setBuyProGradientView(View v) { c.buyProGradientView = v; return this; }
        public Builder setAlreadyProUserView(AlreadyProUserView v) { c.alreadyProUserView = v; return this; }
        public Builder setOnIsland(boolean b) { c.onIsland = b; return this; }
        public Builder setHasTimeInLessonsLimit(boolean b) { c.hasTimeInLessonsLimit = b; return this; }
        public Builder setSalesFlowManager(SalesFlowManager m) { c.salesFlowManager = m; return this; }

        public SetShopScreenCommand build() {
            // Every view setter must have been called before this point. build reads the close
            // button and execute dereferences each view, so an unset view throws
            // NullPointerException.
            c.closeButtonVisibility = c.closeButton.getVisibility();
            return c;
        }
    }
}
