package com.application.xeropan.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher;

/** The island's shop: slid in over the island from the bottom bar. */
@EFragment(R.layout.fragment_shop)
public class ShopFragment extends UxShopFragment {

    private boolean indicatorAttached;

    @Override
    protected boolean onIsland() {
        return true;
    }

    /** The products are first loaded when the shop first comes on screen. */
    @Override
    protected void onScreen(boolean onScreen) {
        if (!onScreen) {
            return;
        }
        if (!shopAlreadyInitialized) {
            fetchProductsWithPrice();
        }
        // Through the attacher: the indicator's own attachToPager overloads need ViewPager2.
        if (!indicatorAttached && proViewPager.getAdapter() != null) {
            new ViewPagerAttacher().attachToPager(indicator, proViewPager);
            indicatorAttached = true;
        }
    }
}
