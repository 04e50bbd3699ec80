package com.application.xeropan.shop.view;

import androidx.fragment.app.DialogFragment;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowShopEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The PRO offer shown when the app is opened for it: its button opens the shop with the best
 * deal, close only dismisses.
 */
@EFragment(R.layout.dialog_open_with_pro_offer)
public class OpenWithProOfferDialogFragment extends DialogFragment {

    @Click(R.id.proOfferButton)
    void onOfferClick() {
        dismissAllowingStateLoss();
        ServiceBus.triggerEvent(new ShowShopEvent());
    }

    @Click(R.id.proOfferClose)
    void onCloseClick() {
        dismissAllowingStateLoss();
    }
}
