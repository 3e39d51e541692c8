/*
 * Connects to Google Play's billing service, then runs product queries, purchases and consumption
 * against it. startSetup must finish first, because every other call uses mService, which is set
 * only when the service connects and is cleared on disconnect or dispose. Queries and consumption
 * run on their own threads. A purchase starts synchronously and finishes when the host activity
 * passes its result to handleActivityResult, which matches it by the stored request code and
 * listener. The service's response codes are non-negative, the helper's own failures use negative
 * codes, and getResponseDesc names both.
 */
package com.welvato.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives Google Play's in-app billing service, version 3. Results reach the listeners on the main
 * thread.
 */
public class IabHelper
{
    /**
     * The product type sent on every service call, so this helper handles only in-app items.
     */
    private static final String INAPP = "inapp";
    /**
     * The key of the integer result in the service's Bundles and in the extras of the purchase
     * Intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * Indexed by the service's response code, so the order must follow the code values; code 3
     * gives "Billing unavailable".
     */
    private static final String[] BILLING_DESCRIPTIONS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    // The helper's own codes, from -1001 down as described.
    private static final int REMOTE_EXCEPTION = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Indexed by REMOTE_EXCEPTION minus the code, so entries follow the codes from -1001 downward;
     * -1003 gives index 2, "Purchase signature verification failed".
     */
    private static final String[] HELPER_DESCRIPTIONS = {"Remote exception", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response"};

    /**
     * The application context, so holding the helper doesn't keep an activity alive.
     */
    private final Context mContext;
    /**
     * A Base64 X.509-encoded RSA public key, which verifyPurchase decodes on every check.
     */
    private final String mSignatureBase64;
    /**
     * Bound to the main looper whichever thread builds the helper, so every posted listener call
     * runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mDebugTag;
    /**
     * Null until the service connects, and null again after disconnect or dispose; every service
     * call dereferences it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by launchPurchaseFlow and cleared once its result is handled, so only one purchase can
     * be awaited; a second launch replaces the first listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey)
    {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * After a successful bind the report comes from onServiceConnected, which runs again, calling
     * the listener again, whenever the service reconnects. A failed bind reports at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_UNAVAILABLE;
                try
                {
                    // With no interface the response stays BILLING_UNAVAILABLE; otherwise support
                    // for version 3 in-app items decides it.
                    response = mService == null ? response : mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
                }
                catch (RemoteException e)
                {
                    // A failed call is reported with the helper's own -1001, not a service code.
                    response = REMOTE_EXCEPTION;
                }
                logDebug("Billing support: " + getResponseDesc(response));
                // Every code other than OK, -1001 included, gets the unavailable message.
                listener.onIabSetupFinished(new IabResult(response, response == OK ? "Setup successful." : "In-app billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // mServiceConn is left in place so that dispose can still unbind.
                mService = null;
            }
        };
        // setPackage limits the bind to the Play Store package, so no other app that answers the
        // same action gets bound.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returns false when nothing matches, and the connection is then dropped so
        // dispose won't unbind something that never bound.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * A second call finds mServiceConn null and skips unbinding. Clearing the listener makes
     * handleActivityResult decline a pending purchase's result.
     */
    public void dispose()
    {
        if (mServiceConn != null)
        {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * The inventory is null where the query failed.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
    {
        // The service call blocks, so each query runs on a new thread of its own.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Inventory inventory = new Inventory();
                int response = OK;
                try
                {
                    // With querySkuDetails false no call is made, and the result is OK with an
                    // empty inventory.
                    if (querySkuDetails)
                    {
                        Bundle query = new Bundle();
                        // A copy of moreSkus is sent; a null list throws here and ends as
                        // BAD_RESPONSE.
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), INAPP, query);
                        // Bundle.getInt returns 0, which is OK, when RESPONSE_CODE is missing.
                        response = details.getInt(RESPONSE_CODE);
                        // Details are read only on OK; for any other code the loop runs over an
                        // empty list and the service's code is kept.
                        for (String json : response == OK ? details.getStringArrayList("DETAILS_LIST") : new ArrayList<String>())
                        {
                            inventory.addSkuDetails(new SkuDetails(json));
                        }
                    }
                }
                catch (Exception e)
                {
                    // Remote failures, a missing details list, malformed JSON and an unbound
                    // service all map to -1002.
                    response = BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, response == OK ? "Inventory refreshed." : "Error refreshing inventory.");
                // The result is built here on the worker thread and handed to the listener only
                // through this post.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens Google Play's purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
    {
        // Stored before anything can fail; an early failure below reports straight to the listener
        // but leaves these set.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        logDebug("Launching purchase flow for " + sku);
        try
        {
            // extraData goes to the service as the developer payload, which Purchase later reads
            // back from the purchase JSON.
            Bundle buyIntent = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
            int response = buyIntent.getInt(RESPONSE_CODE);
            // A missing code reads as 0, so only an explicit non-zero service code stops here.
            if (response != OK)
            {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // The result returns to act's onActivityResult with requestCode, and the host must
            // pass it on to handleActivityResult for the listener to hear of it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (Exception e)
        {
            // Any failure here, including a null mService or a missing BUY_INTENT, is reported as
            // -1004.
            listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to start the purchase flow."), null);
        }
    }

    /**
     * Claims only the purchase flow's request code. A purchase succeeds only when its signature
     * matches the app's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Read into a local and cleared before reporting, so each result is delivered once, and a
        // listener that launches a new purchase doesn't have it cleared by this call.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Returning false tells the caller that the result belongs elsewhere; with no pending
        // listener, even a matching code is declined.
        if (requestCode != mRequestCode || listener == null)
        {
            return false;
        }
        mPurchaseListener = null;
        // A cancelled screen gives -1005, and any other non-OK result or a missing Intent gives
        // -1006.
        if (resultCode != Activity.RESULT_OK || data == null)
        {
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED ? USER_CANCELLED
                    : UNKNOWN_PURCHASE_RESPONSE, "Purchase not completed."), null);
        }
        else if (data.getIntExtra(RESPONSE_CODE, OK) != OK)
        {
            // The code is read from the Intent again; a missing extra counts as OK and so never
            // reaches this branch.
            listener.onIabPurchaseFinished(new IabResult(data.getIntExtra(RESPONSE_CODE, OK), "Problem purchasing item."), null);
        }
        else
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Purchase purchase;
            try
            {
                // Parsed before verifying so that a failed check can still name the sku; missing
                // or malformed purchase JSON ends in the catch as -1002.
                purchase = new Purchase(purchaseData, signature);
            }
            catch (Exception e)
            {
                listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // The purchase comes with both outcomes, so only the result code tells a verified
            // purchase from an unverified one.
            listener.onIabPurchaseFinished(verifyPurchase(purchaseData, signature) ? new IabResult(OK, "Success")
                    : new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
        }
        return true;
    }

    private boolean verifyPurchase(String signedData, String signature)
    {
        try
        {
            // Checks an RSA signature made with SHA-1 against the app's public key; any exception,
            // such as a null signature or a malformed key, counts as not verified.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The bytes must be exactly the ones that were signed, so the JSON string is used as
            // received, not rebuilt from Purchase.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            logDebug("Purchase signature not verified: " + e);
            return false;
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        // Runs the blocking consume call on a new thread and posts the outcome back through the
        // handler.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int response;
                try
                {
                    // Consumption goes by the purchase token, and a consumed item can be bought
                    // again.
                    response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                }
                catch (Exception e)
                {
                    // Any failure, including an unbound service, is reported as -1001.
                    response = REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, (response == OK ? "Consumed sku " : "Error consuming sku ")
                        + purchase.getSku());
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    public static String getResponseDesc(int code)
    {
        // Codes 0 to 8 index BILLING_DESCRIPTIONS directly; for example, 7 gives "Item already
        // owned".
        if (code >= OK && code < BILLING_DESCRIPTIONS.length)
        {
            return BILLING_DESCRIPTIONS[code];
        }
        // Codes -1001 down to -1006 map to indexes 0 through 5, and anything else, such as 9 or
        // -1007, gets the generic text.
        if (code <= REMOTE_EXCEPTION && code > REMOTE_EXCEPTION - HELPER_DESCRIPTIONS.length)
        {
            return HELPER_DESCRIPTIONS[REMOTE_EXCEPTION - code];
        }
        return "Unknown response code " + code;
    }

    private void logDebug(String message)
    {
        // Nothing is logged until enableDebugLogging turns logging on.
        if (mDebugLog)
        {
            Log.d(mDebugTag, message);
        }
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null whenever no purchase data was parsed; a Purchase with a failed result means its
     * signature did not verify.
     */
    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
