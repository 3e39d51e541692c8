package play;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Google Play's in-app billing service, which is not here: it sells the app's three
 * credit packs, answers every buy request unpaid (user cancelled) and consumes nothing, having sold
 * nothing. install registers it with Robolectric; StartApp and the tests call it, never the app.
 */
public class BillingStandIn extends IInAppBillingService.Stub {

    private static final String[] CATALOG = {
            "{\"productId\": \"credits.5\", \"title\": \"5 credits\", \"price\": \"0,99 €\"}",
            "{\"productId\": \"credits.10\", \"title\": \"10 credits\", \"price\": \"1,79 €\"}",
            "{\"productId\": \"credits.20\", \"title\": \"20 credits\", \"price\": \"2,99 €\"}"};

    public static void install(Context context) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), new BillingStandIn());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only in-app products with API version 3 get 0; subscriptions get 3 here, where Google
        // Play reports them supported on version 3 too.
        return apiVersion == 3 && type.equals("inapp") ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            for (String product : CATALOG) {
                if (product.contains("\"" + sku + "\"")) {
                    details.add(product);
                }
            }
        }
        Bundle answer = new Bundle();
        // The code is always 0, and details come from the fixed catalog whatever the type or
        // package, unlike Google Play's per-app listings.
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 1); // user cancelled: nothing is paid here
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8; // item not owned
    }
}
