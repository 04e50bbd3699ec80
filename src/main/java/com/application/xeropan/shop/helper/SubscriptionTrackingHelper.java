package com.application.xeropan.shop.helper;

import com.application.xeropan.utils.ProPopUpFactory;

/** Where a purchase was started; sent to the server with the purchase for its verification. */
public class SubscriptionTrackingHelper {

    public enum PurchaseType {
        SHOP, ADVERTISEMENT, UNLOCK_ISLAND, SPECIAL_OFFER, PRO_POPUP, TIMER_POPUP
    }

    public static PurchaseType getPurchaseTypeByProPopupType(ProPopUpFactory.Type type) {
        return type == ProPopUpFactory.Type.TIMER_PRO ? PurchaseType.TIMER_POPUP : PurchaseType.PRO_POPUP;
    }
}
