/*
 * Pairs a store product's SKU details with the app's ProductInfoDTO for display in the shop, and
 * caches two price strings formatted at construction. isValid and isTrial report whether both
 * halves are present.
 */
package com.application.xeropan.shop.model;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.utils.UiUtils;

public class BillingVM
  implements Comparable<BillingVM>
{

  private String formattedMonthlyPrice;
  private String formattedWholePrice;
  private ProductInfoDTO productInfoDTO;
  private SkuDetails skuDetails;

  public BillingVM(SkuDetails skuDetails, ProductInfoDTO productInfo) {
    super();
    this.skuDetails = skuDetails;
    this.productInfoDTO = productInfo;
    // The false flag fills the monthly string and the true flag the whole-price string; both calls
    // get the same sku details and product info.
    this.formattedMonthlyPrice = UiUtils.formatPriceFromPlayStore(skuDetails, productInfo, false);
    this.formattedWholePrice = UiUtils.formatPriceFromPlayStore(skuDetails, productInfo, true);
  }

  /**
   * Leaves skuDetails and both price strings null, so isValid and isTrial return false until
   * setSkuDetails is called. Setting sku details later does not recompute the price strings; they
   * stay null unless their setters are used.
   */
  public BillingVM(ProductInfoDTO productInfoDTO) {
    super();
    this.productInfoDTO = productInfoDTO;
  }

  @Override
  public int compareTo(BillingVM other) {
    // Sorts in descending order of getPriceAmountMicros(), so larger values come first. Both sides must have sku
    // details, or this throws NullPointerException.
    return Long.compare(other.getSkuDetails().getPriceAmountMicros(), this.getSkuDetails().getPriceAmountMicros());
  }

  public String getFormattedMonthlyPrice() {
    return formattedMonthlyPrice;
  }

  public String getFormattedWholePrice() {
    return formattedWholePrice;
  }

  public ProductInfoDTO getProductInfoDTO() {
    return productInfoDTO;
  }

  public SkuDetails getSkuDetails() {
    return skuDetails;
  }

  public boolean isSubscription() {
    return true;
  }

  /**
   * Checks isValid first, so hasTrialPeriod is never called on a null ProductInfoDTO.
   */
  public boolean isTrial() {
    return isValid() && getProductInfoDTO().hasTrialPeriod();
  }

  public boolean isValid() {
    return getProductInfoDTO() != null && getSkuDetails() != null;
  }

  public void setFormattadMonthlyPrice(String formattedMonthlyPrice) {
    this.formattedMonthlyPrice = formattedMonthlyPrice;
  }

  public void setFormattedWholePrice(String formattedWholePrice) {
    this.formattedWholePrice = formattedWholePrice;
  }

  public void setProductInfoDTO(ProductInfoDTO productInfoDTO) {
    this.productInfoDTO = productInfoDTO;
  }

  public void setSkuDetails(SkuDetails skuDetails) {
    this.skuDetails = skuDetails;
  }

}
