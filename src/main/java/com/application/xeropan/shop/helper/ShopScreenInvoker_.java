/*
 * Keeps one lazily created ShopScreenInvoker_ for the process; the context argument is not used
 * and no fields are set on creation.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;

/** The one ShopScreenInvoker of the app. */
public final class ShopScreenInvoker_
    extends ShopScreenInvoker
{

    private static ShopScreenInvoker_ instance_;

    private ShopScreenInvoker_() {
    }

    public static ShopScreenInvoker_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ShopScreenInvoker_();
        }
        return instance_;
    }

}
