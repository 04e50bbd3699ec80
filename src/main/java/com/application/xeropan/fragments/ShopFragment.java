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

    /**
     * The products are (re)bound each time the shop comes on screen, for the mode it was prepared in;
     * posted, since bindScreen needs the onScreen field, which is set after this hook.
     */
    @Override
    protected void onScreen(boolean onScreen) {
        if (!onScreen) {
            return;
        }
        getView().post(this::fetchProductsWithPrice);
        // Through the attacher: the indicator's own attachToPager overloads need ViewPager2.
        if (!indicatorAttached && proViewPager.getAdapter() != null) {
            new ViewPagerAttacher().attachToPager(indicator, proViewPager);
            indicatorAttached = true;
        }
    }
}
