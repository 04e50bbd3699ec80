/*
 * A full-screen dialog that shows a product's discount. bind stores the product info in a field
 * and shows the dialog, so the info is in place before the views exist and init reads it. init
 * writes the discount text once the views are bound. onStart posts an on-screen event. The
 * call-to-action posts a ShowShopEvent and then dismisses, while close only dismisses.
 */
package com.application.xeropan.shop.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SalesPopupOnScreenEvent;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.models.dto.ProductInfoDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/** Full-screen sale popup: the best deal's discount; the button opens the shop buying it. */
@EFragment(R.layout.fragment_sales_popup)
public class SalesPopupFragment extends DialogFragment {

    @ViewById
    protected TextView salesDiscount;

    protected ProductInfoDTO saleInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen theme with no title bar, so the popup covers the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    /**
     * The info is kept in a field, not in the fragment arguments, and show adds the dialog under
     * the tag "sales_popup".
     */
    public void bind(ProductInfoDTO saleInfo, FragmentManager manager) {
        this.saleInfo = saleInfo;
        show(manager, "sales_popup");
    }

    @AfterViews
    protected void init() {
        // For example, a discount of 30 formats sales_popup_discount with 30, while a null
        // saleInfo or a discount of 0 gives the no-discount text.
        salesDiscount.setText(saleInfo != null && saleInfo.getDiscountPercentage() > 0
                ? getString(R.string.sales_popup_discount, saleInfo.getDiscountPercentage()) : getString(R.string.sales_popup_no_discount));
    }

    @Override
    public void onStart() {
        super.onStart();
        // after the show transaction: the island's subscriber goes on with fragment work
        new Handler(Looper.getMainLooper()).post(() -> ServiceBus.triggerEvent(new SalesPopupOnScreenEvent()));
    }

    @Click
    protected void salesCta() {
        // The shop event is posted before dismiss, so it goes out while the dialog is still
        // attached.
        ServiceBus.triggerEvent(new ShowShopEvent());
        dismiss();
    }

    @Click
    protected void salesClose() { dismiss(); }
}
