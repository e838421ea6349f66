package com.aldatia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The item details a query to the store brought back, by product id.
 */
public class Inventory {
    Map<String,SkuDetails> mSkuMap = new HashMap<String,SkuDetails>();

    Inventory() { }

    /** Returns the listing details for an item, or null if the store gave none. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * d must not be null. A second entry with the same product id replaces the first, and an entry
     * with an empty id is kept under "".
     */
    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }
}
