/*
 * Tests the buy-credits screen against the billing service installed before each test and the
 * backend started by the base class. Products appear only after the billing service answers, so
 * products() waits for all three rows before any test inspects them. The tests cover row order,
 * tags, heights, texts and the larger buttons on large screens. They also check that buying needs
 * a login, how a cancelled buy and an unverifiable purchase surface as toasts, and that a reported
 * order is counted once.
 */
package com.welvato;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvato.fragments.BuyCreditsFragment;
import com.welvato.util.IabResult;
import com.welvato.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import play.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BuyCreditsTest extends AppTestBase {

    /**
     * The order id is what ApiServer counts once. The product id credits.5 makes ApiServer add 5
     * credits, taken from the digits after "credits.".
     */
    private static final String PURCHASE = "{\"orderId\": \"GPA.1\", \"productId\": \"credits.5\", "
            + "\"purchaseTime\": 1700000000000, \"purchaseToken\": \"t\"}";

    @Before
    public void installPlay() {
        BillingStandIn.install(activity);
    }

    private ViewGroup products() throws Exception {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.buyItemsLinearLayout);
        // Three is the number of products the installed billing service knows, so a shorter list
        // means the listing has not finished.
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    private int pixels(int dp) {
        // Converts dp to pixels with the display density, rounded. For example, at density 1.5, 40
        // dp gives 60 pixels.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void listsAButtonPerProductInOrder() throws Exception {
        click(R.id.buyCreditsMenuLayout);
        ViewGroup list = products();
        String[] ids = activity.getResources().getStringArray(R.array.in_app_purchase_indentificators);
        for (int i = 0; i < ids.length; i++) {
            // Tags are built from the id array, so row i must belong to the i-th configured
            // product id.
            assertEquals("buyButtonTag_" + ids[i], list.getChildAt(i).getTag());
            assertEquals(pixels(40), list.getChildAt(i).getLayoutParams().height);
        }
        ViewGroup second = (ViewGroup) list.getChildAt(1);
        assertEquals("10 credits", ((TextView) second.getChildAt(0)).getText().toString());
        // The second row is credits.10, whose title and price come from the billing service's
        // answer.
        assertEquals("1,79 €", ((TextView) second.getChildAt(1)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletsGetTallerButtons() throws Exception {
        // With the large qualifier the buttons are expected at 50 dp, against the 40 dp rows
        // checked in the test above.
        assertEquals(pixels(50), activity.findViewById(R.id.loginButton).getLayoutParams().height);
        assertEquals(pixels(50), activity.findViewById(R.id.createAccountButton).getLayoutParams().height);
        click(R.id.buyCreditsMenuLayout);
        assertEquals(pixels(50), products().getChildAt(2).getLayoutParams().height);
    }

    @Test
    public void buyingNeedsALoginFailsUnpaidAndThePurchaseResultIsChecked() throws Exception {
        click(R.id.buyCreditsMenuLayout);
        // Before any login, clicking a product only shows the please-login toast.
        products().getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.please_login_for_credits), toast());

        click(R.id.loginMenuLayout);
        createAccount();
        products().getChildAt(0).performClick();
        // The billing service answers every buy request with response 1, which the toast shows
        // with IabResult's description "User canceled".
        assertEquals("Unable to buy item (response: User canceled)", toast());

        // Google Play's answer reaches the fragment's helper through the activity.
        activity.onActivityResult(8961, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        // The signature passed with the result is rejected by the app's check. The toast names the
        // sku read from the purchase data and the description of a failed signature check.
        assertEquals("Signature verification failed for sku credits.5 (response: Purchase signature verification failed)", toast());
    }

    @Test
    public void aCompletedPurchaseIsCountedOnceAndAConsumeRefreshesTheBalance() throws Exception {
        createAccount();
        products();
        BuyCreditsFragment fragment = (BuyCreditsFragment) screen();
        // The Purchase is built directly because the installed billing service cancels every buy,
        // so the normal flow never completes one.
        Purchase purchase = new Purchase(PURCHASE, "c2lnbmF0dXJl");

        fragment.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        // The first report adds 5 credits in ApiServer, and the app shows the backend's message as
        // a toast.
        waitFor(() -> toast().equals("5 credits were added."));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.buyok)));

        fragment.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        // The same order id a second time is refused by ApiServer, and its refusal message becomes
        // the toast.
        waitFor(() -> toast().equals("Order GPA.1 was already counted."));

        fragment.onConsumeFinished(purchase, new IabResult(0, null));
        // A successful consume, whose callback is called directly, makes the screen show the
        // balance of 5 from the single counted order.
        waitFor(() -> text(R.id.creditTextView).equals("Credit: 5"));
    }
}
