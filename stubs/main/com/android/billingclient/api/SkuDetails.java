// Stand-in for Play Billing's SkuDetails (see BillingClient): one row of the stand-in's price table.
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

/**
 * getPrice formats the micros with Locale.US, whereas Play Billing returns the store's own
 * localized price string.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() { return sku; }

    public String getType() { return type; }

    /** The formatted price, e.g. "$9.99". */
    public String getPrice() { return String.format(Locale.US, "%s%.2f", Currency.getInstance(priceCurrencyCode).getSymbol(Locale.US), priceAmountMicros / 1e6); }

    public long getPriceAmountMicros() { return priceAmountMicros; }

    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
