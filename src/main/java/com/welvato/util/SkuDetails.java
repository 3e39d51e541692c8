/*
 * Parses one product-details JSON string from the service into its id, title and price.
 */
package com.welvato.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play gives them in JSON.
 */
public class SkuDetails
{

    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        // productId is required while title and price are optional, so an entry without an id
        // throws and fails the whole inventory query.
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getPrice()
    {
        return mPrice;
    }
}
