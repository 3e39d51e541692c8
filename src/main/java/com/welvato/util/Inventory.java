/*
 * Collects product details by their product id; IabHelper's query fills it and callers read it.
 */
package com.welvato.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details that an inventory query found, by product id.
 */
public class Inventory
{

    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails details)
    {
        // A second entry with the same id replaces the first.
        mSkuMap.put(details.getSku(), details);
    }
}
