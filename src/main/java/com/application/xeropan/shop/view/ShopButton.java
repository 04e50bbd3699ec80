/*
 * A shop purchase button that shows a spinner until bind supplies a BillingVM. bind then fills the
 * title with the period and the store-formatted price, fades in the shimmer layout and starts the
 * shimmer effect. Clicks on the root go to a ShopButtonCallback with the bound BillingVM and the
 * position given to bind. reset returns the button to its loading state, so the next bind plays
 * the fade-in again.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ShopButton
  extends FrameLayout
{

  /**
   * Fade-in duration passed to AnimationHelper when the first bind ends the loading state.
   */
  private static final int FADE_IN_DURATION = 200;
  @ViewById
  protected ConstraintLayout buttonRoot;
  @ViewById
  protected AppCompatTextView buttonTitle;
  private ShopButton.ShopButtonCallback callback;
  private BillingVM billingVM;
  @ViewById
  protected AppCompatTextView monthTitle;
  private int position;
  @ViewById
  protected CircularProgressView progressBar;
  @ViewById
  protected ShimmerFrameLayout shimmerLayout;
  @ViewById
  protected TextView simpleMonthTitle;
  /**
   * True from construction or reset until the next bind; it decides whether bind plays the fade-in
   * or just restarts the shimmer.
   */
  private boolean isLoading;

  public ShopButton (Context context) {
    super(context);
    isLoading = true;
  }

  public ShopButton (Context context, AttributeSet attrs) {
    super(context, attrs);
    isLoading = true;
  }

  public ShopButton (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    isLoading = true;
  }

  public ShopButton (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    isLoading = true;
  }

  /**
   * Annotated to run on the main thread. The call is ignored when the views are not yet bound or
   * billingVM is null, which leaves the previous callback, model and position in place.
   */
  @UiThread
  public void bind(ShopButtonCallback callback, BillingVM billingVM, int position, boolean isPopularSelection) {
    if ((this.buttonRoot != null) && (billingVM != null)) {
      this.callback = callback;
      this.billingVM = billingVM;
      this.position = position;
      if (billingVM.isSubscription()) {
        this.simpleMonthTitle.setVisibility(View.GONE);
        this.monthTitle.setVisibility(View.VISIBLE);
        // A period greater than 1 selects the plural string. For example, 12 months gives the
        // plural title with "12" and the price, while 1 uses the singular form.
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
      // On the first bind the spinner is hidden and the shimmer layout fades in, and the shimmer
      // starts only when the animation ends. Later binds skip the animation and restart the
      // shimmer at once.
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

  /**
   * Clicks before a bind, or after reset clears billingVM, are ignored.
   */
  @Click(R.id.buttonRoot)
  protected void buttonClick() {
    if ((this.callback != null) && (this.billingVM != null)) {
      this.callback.onClick(this, this.billingVM, this.position);
    }
  }

  /**
   * Uses shimmerLayout as the sign that the views are bound. Clearing billingVM disables clicks
   * until the next bind, and setting isLoading makes that bind fade in again; the callback and
   * position are kept.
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

  /**
   * Both shimmer methods do nothing before the views are bound.
   */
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

  /**
   * Receives the clicked button, its BillingVM and the position given to bind.
   */
  public interface ShopButtonCallback {


    void onClick(ShopButton button, BillingVM billingVM, int position);
  }

}
