package com.application.xeropan.shop.view;

import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;

/**
 * Button for one price option. It shows a spinner until bound, then fades in and shimmers.
 */
@org.androidannotations.annotations.EViewGroup
public class ShopButton
  extends android.widget.FrameLayout
{

  private static final int FADE_IN_DURATION = 200;
  @org.androidannotations.annotations.ViewById
  protected androidx.constraintlayout.widget.ConstraintLayout buttonRoot;
  @org.androidannotations.annotations.ViewById
  protected androidx.appcompat.widget.AppCompatTextView buttonTitle;
  private com.application.xeropan.shop.view.ShopButton.ShopButtonCallback callback;
  private com.application.xeropan.shop.model.BillingVM billingVM;
  @org.androidannotations.annotations.ViewById
  protected androidx.appcompat.widget.AppCompatTextView monthTitle;
  private int position;
  @org.androidannotations.annotations.ViewById
  protected com.github.rahatarmanahmed.cpv.CircularProgressView progressBar;
  @org.androidannotations.annotations.ViewById
  protected com.facebook.shimmer.ShimmerFrameLayout shimmerLayout;
  @org.androidannotations.annotations.ViewById
  protected android.widget.TextView simpleMonthTitle;
  /**
   * True after construction and after reset(). The next bind plays the fade-in exactly once.
   */
  private boolean isLoading;

  public ShopButton (android.content.Context context) {
    super(context);
    isLoading = true;
  }

  public ShopButton (android.content.Context context, android.util.AttributeSet attrs) {
    super(context, attrs);
    isLoading = true;
  }

  public ShopButton (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    isLoading = true;
  }

  public ShopButton (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    isLoading = true;
  }

  /**
   * Does nothing until views are bound, or when billingVM is null. Subscriptions also need
   * non-null product info and sku details.
   */
  @org.androidannotations.annotations.UiThread
  public void bind(ShopButtonCallback callback, BillingVM billingVM, int position, boolean isPopularSelection) {
    if ((this.buttonRoot != null) && (billingVM != null)) {
      this.callback = callback;
      this.billingVM = billingVM;
      this.position = position;
      if (billingVM.isSubscription()) {
        this.simpleMonthTitle.setVisibility(View.GONE);
        this.monthTitle.setVisibility(View.VISIBLE);
        // Periods over one month use the plural string. For example, 12 gets the plural title and
        // 1 the singular.
        if (billingVM.getProductInfoDTO().getMonthPeriod()>1) {
          this.buttonTitle.setText(this.getContext().getString(R.string.shop_button_title_plural, new Object[]{String.valueOf(billingVM.getProductInfoDTO().getMonthPeriod()), UiUtils.formatPriceFromPlayStore(billingVM.getSkuDetails(), billingVM.getProductInfoDTO())} ));
        } else {
          this.buttonTitle.setText(this.getContext().getString(R.string.shop_button_title, new Object[]{String.valueOf(billingVM.getProductInfoDTO().getMonthPeriod()), UiUtils.formatPriceFromPlayStore(billingVM.getSkuDetails(), billingVM.getProductInfoDTO())} ));
        }
        this.monthTitle.setText(this.getContext().getString(R.string.month));
      } else {
        this.simpleMonthTitle.setVisibility(View.VISIBLE);
        this.monthTitle.setVisibility(View.GONE);
        this.buttonTitle.setText(this.getContext().getString(R.string.shop_lifetime_subscription_button_title, new Object[]{billingVM.getFormattedWholePrice()} ));
        this.simpleMonthTitle.setText(this.getContext().getString(R.string.shop_lifetime_subscription_period_label));
        this.buttonTitle.requestLayout();
      }
      // On the first bind after loading, the button fades in and starts shimmering when the
      // animation ends. Later binds start shimmering at once.
      if (this.isLoading) {
        this.progressBar.setVisibility(View.GONE);
        this.buttonTitle.setVisibility(View.VISIBLE);
        AnimationHelper.alphaFadeInWithBlowAnimation(this.shimmerLayout, FADE_IN_DURATION, new AnimationHelper.OnAnimationEndListener (){

          @Override
          public void onAnimationEnd() {
            ShopButton.this.startShimming();
           
          }

        });
        this.isLoading = false;
      } else {
        this.startShimming();
      }
    }
  }

  @org.androidannotations.annotations.Click(R.id.buttonRoot)
  protected void buttonClick() {
    // Clicks before bind or after reset() are ignored, because billingVM is null then.
    if ((this.callback != null) && (this.billingVM != null)) {
      this.callback.onClick(this, this.billingVM, this.position);
    }
  }

  /**
   * Returns the button to its loading state, so the next bind fades it in again.
   */
  public void reset() {
    if (this.shimmerLayout != null) {
      this.isLoading = true;
      this.billingVM = null;
      this.buttonTitle.setVisibility(View.INVISIBLE);
      this.monthTitle.setVisibility(View.INVISIBLE);
      this.progressBar.setVisibility(View.VISIBLE);
      this.simpleMonthTitle.setVisibility(View.GONE);
      this.stopShimming();
    }
  }

  public void startShimming() {
    if (this.shimmerLayout != null) {
      this.shimmerLayout.startShimmer();
    }
  }

  public void stopShimming() {
    if (this.shimmerLayout != null) {
      this.shimmerLayout.stopShimmer();
    }
  }

  public interface ShopButtonCallback {


    void onClick(com.application.xeropan.shop.view.ShopButton button, BillingVM billingVM, int position);
  }

}
