/*
 * Parses one entry of the store's detail list in the constructor, and the fields never change
 * afterwards. optString gives an empty string for a missing key, so an absent price reads as ""
 * rather than null. Text that is not a JSON object throws JSONException, which IabHelper reports
 * as -1002.
 */
package com.aldatia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them (product id, type, formatted price, currency).
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mPriceCurrencyCode;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

    @Override
    public String toString() {
        return "SkuDetails(" + mItemType + "):" + mJson;
    }
}
