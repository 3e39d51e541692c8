/*
 * Parses the purchase JSON into fields once and keeps the signature alongside them. The raw JSON
 * is not kept, so a signature check needs the original string.
 */
package com.welvato.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play gives it: its JSON data and the signature over that data.
 */
public class Purchase
{

    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        // Only malformed JSON throws; every field uses an opt getter, so a missing field gives a
        // blank or zero default instead of an error.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // The JSON's productId becomes the sku used throughout the app.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The purchase token identifies this purchase when it is consumed.
        mToken = o.optString("purchaseToken");
        // Stored as given and never checked here; IabHelper verifies it separately.
        mSignature = signature;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getSku()
    {
        return mSku;
    }

    public long getPurchaseTime()
    {
        return mPurchaseTime;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getSignature()
    {
        return mSignature;
    }
}
