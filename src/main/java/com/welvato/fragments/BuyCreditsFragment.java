/*
 * Shows the in-app credit packs as tappable buttons and runs the purchase of one through
 * IabHelper. After onStart creates the helper and starts setup, onIabSetupFinished queries the
 * inventory for the product ids read in onCreate, and onQueryInventoryFinished builds one button
 * for each id that has item details. A tap, allowed only when user credentials are stored,
 * launches the purchase flow. Its result returns through onActivityResult to
 * onIabPurchaseFinished, which consumes the purchase and sends its fields to the server through
 * LoginActivity.loginViewModel. Credit is refreshed on resume and after a successful consume, and
 * the helper is disposed in onDestroy.
 */
package com.welvato.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvato.LoginActivity;
import com.welvato.R;
import com.welvato.helpers.DeviceInfo;
import com.welvato.helpers.MeasureHelper;
import com.welvato.helpers.StorageHelper;
import com.welvato.helpers.StorageNamesHelper;
import com.welvato.helpers.TaskDelegate;
import com.welvato.models.UserCredentials;
import com.welvato.util.IabHelper;
import com.welvato.util.IabResult;
import com.welvato.util.Inventory;
import com.welvato.util.Purchase;
import com.welvato.util.SkuDetails;
import com.welvato.widgets.MontserratBold;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener and as the listener for the IabHelper setup, inventory, purchase
 * and consume callbacks, so those results arrive in the methods below.
 */
public class BuyCreditsFragment extends Fragment implements
        View.OnClickListener,
        IabHelper.OnConsumeFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabSetupFinishedListener {

    /**
     * Host activity as the listener type, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Billing helper created in onStart and disposed and set to null in onDestroy, which is why
     * onActivityResult checks it for null.
     */
    private IabHelper mHelper;
    /**
     * Log tag assigned in onCreate; being static, it is shared by every instance of the fragment.
     */
    private static String TAG;
    /**
     * Product ids from the in_app_purchase_indentificators string array, in resource order, and
     * that order decides the order of the buttons.
     */
    private List<String> productIds;
    /**
     * Last inventory passed to onQueryInventoryFinished, stored even when it is null.
     */
    private Inventory inventory;
    private static final String TEST_ITEM_SKU = "android.test.purchased";
    /**
     * Request code handed to launchPurchaseFlow and returned with the result that onActivityResult
     * passes to the helper.
     */
    private static final int PURCHASE_FLOW_REQUEST_CODE = 8961;
    /**
     * Container for the generated buy buttons, found in onCreateView; populateUIWithProducts
     * clears and refills it.
     */
    private LinearLayout productsListLinearLayout;
    private boolean isTransactionVerified =false;
    /**
     * Prefix of every buy button tag: createButton appends an underscore and the product id, and
     * onClick reads the id back from the tag.
     */
    private final String BUY_BUTTON_TAG="buyButtonTag";

    public static BuyCreditsFragment newInstance() {
        return new BuyCreditsFragment();
    }

    public BuyCreditsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as productIds stay set
        // and onCreate and onDestroy are not run again for such a change.
        setRetainInstance(true);
        TAG = "com.welvato.inappbilling";
        // Arrays.asList gives a fixed-size list backed by the resource array.
        productIds = Arrays.asList(getResources().getStringArray(R.array.in_app_purchase_indentificators));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_buy_credits, container, false);

        // Marks Buy as the active tab in the host activity's menu. Each other tab shows its plain
        // icon and hides its active one, while Buy does the reverse. The activity layout must hold
        // all these ids, or findViewById returns null and the call throws.
        getActivity().findViewById(R.id.icon_menu_free_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_free).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_faq_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_faq).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_login_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_login).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_history_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_history).setVisibility(View.VISIBLE);

        // Buy is the only tab shown with its active icon, and the labels below follow the same
        // rule: white for Buy and the action bar color for the rest.
        getActivity().findViewById(R.id.icon_menu_buy).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_buy_active).setVisibility(View.VISIBLE);

        ((TextView) getActivity().findViewById(R.id.loginTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));
        ((TextView) getActivity().findViewById(R.id.buyCreditsTextView)).setTextColor(Color.parseColor("#ffffff"));
        ((TextView) getActivity().findViewById(R.id.faqTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));
        ((TextView) getActivity().findViewById(R.id.freeCodesTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));
        ((TextView) getActivity().findViewById(R.id.callHistoryTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));

        // Kept for populateUIWithProducts, which runs later, when the inventory query returns.
        productsListLinearLayout = (LinearLayout) view.findViewById(R.id.buyItemsLinearLayout);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host activity does not implement the listener, with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Only a successful consume refreshes the credit shown; a failed consume is not acted on
        // here.
        if (result.isSuccess()) {
            LoginActivity.loginViewModel.GetCredit(getActivity());
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

        // Only inv decides what happens next; the result code is not read.
        inventory = inv;
        if (inv != null) {
            populateUIWithProducts(inv);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {

        // The inventory can only be queried after setup succeeds, so the query is started from
        // this callback. On failure the error is logged and no buttons are built.
        if (!result.isSuccess()) {
            // There was a problem setting up billing.
            Log.e(TAG, "In-app Billing setup failed: " + result);
        } else {
            getInventory();
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // A failed purchase shows the helper's message in a long toast.
        if (result.isFailure()) {
            Toast.makeText(getActivity().getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            // consumeAsync does not wait, so verification is requested right after the consume
            // starts. The consume callback refreshes the credit on its own.
            mHelper.consumeAsync(info, BuyCreditsFragment.this);
            LoginActivity.loginViewModel.VerifyTransaction(
                    info.getDeveloperPayload(),
                    info.getToken(),
                    info.getSku(),
                    info.getOrderId(),
                    info.getSignature(),
                    info.getPackageName(),
                    info.getPurchaseState(),
                    (int) info.getPurchaseTime(),
                    new TaskDelegate() {
                        @Override
                        public void taskCompletionResult(Object result, String statusResult) {
                            try {
                                // A status containing "error" goes to the error handler. Any other
                                // status counts as success and shows the buyok toast, then passes
                                // the result to CallingMessage. A null status throws inside the
                                // try and is only printed.
                                if(statusResult.contains("error")){
                                    LoginActivity.loginViewModel.ManipulateErrors(result);
                                }
                                else{
                                    Toast.makeText(getActivity().getApplicationContext(),getResources().getText(R.string.buyok),Toast.LENGTH_LONG).show();
                                    LoginActivity.loginViewModel.CallingMessage(result, getActivity());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (isLoggedIn()) {
                // The tag is set by createButton. A view without a String tag makes this line or
                // the next one throw, and the catch below prints the exception.
                String myTag = (String) view.getTag();
                if (myTag.contains(BUY_BUTTON_TAG)) {
                    // Tag format: buyButtonTag_<productId>
                    String productId = myTag.split("_")[1];
                    // The outcome comes back through onActivityResult with request code 8961 and
                    // ends in onIabPurchaseFinished.
                    mHelper.launchPurchaseFlow(getActivity(), productId, PURCHASE_FLOW_REQUEST_CODE, this, null);
                }
            } else {
                // Without stored credentials no purchase starts, and the user is asked to log in.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getText(R.string.please_login_for_credits), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at the result and returns true when it handled it. Only
        // unhandled results reach the default handling, and when there is no helper neither branch
        // runs.
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        UserCredentials user = null;

        try {
            // Logged in means a UserCredentials object can be read from storage. A read or cast
            // error is printed and counts as logged out.
            user = (UserCredentials) StorageHelper.readObject(getActivity().getApplicationContext(), StorageNamesHelper.USER_CREDENTIALS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (user != null) {
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            // Releases the helper, and setting the field to null keeps onActivityResult from using
            // it afterwards.
            mHelper.dispose();
        }
        mHelper = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        String base64EncodedPublicKey =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Built with the application context and started here, so setup runs whenever the fragment
        // starts, and onIabSetupFinished continues the chain.
        mHelper = new IabHelper(getActivity().getApplicationContext(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(true, "IAB_HELPER");
        mHelper.startSetup(BuyCreditsFragment.this);
    }

    private void getInventory() {
        // Passes the product ids so that the returned inventory holds their details, which
        // onQueryInventoryFinished then turns into buttons.
        mHelper.queryInventoryAsync(true, productIds, this);
    }

    private void populateUIWithProducts(final Inventory inventory) {
        // Clearing first means a repeated query replaces the buttons instead of adding a second
        // set.
        productsListLinearLayout.removeAllViews();
        for (String productId : productIds) {
            LinearLayout buyButton;
            // An id for which the inventory has no details gets no button.
            SkuDetails productDetails = inventory.getSkuDetails(productId);
            if (productDetails != null) {
                String title = productDetails.getTitle();
                String price = productDetails.getPrice();

                // Tablets get buttons 50 dp tall, phones get buttons 40 dp tall.
                if (DeviceInfo.isTablet(getActivity())) {
                    buyButton = createButton(title, price, productId, 50);
                } else {
                    buyButton = createButton(title, price, productId, 40);
                }

                productsListLinearLayout.addView(buyButton);
            }
        }
    }

    private LinearLayout createButton(String title, String price, String productId, int height) {

        LinearLayout buttonLayout = new LinearLayout(getActivity().getApplicationContext());
        // Each button is full width, with its height converted from dp to pixels and a 10 dp gap
        // below it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                MeasureHelper.convertDpToPixels(height, getActivity().getApplicationContext()));
        layoutParams.setMargins(0, 0, 0, MeasureHelper.convertDpToPixels(10, getActivity().getApplicationContext()));
        // With weight sum 5 and zero-width children, the title's weight 4.2 takes 84% of the width
        // and the price's weight 0.8 takes the remaining 16%.
        buttonLayout.setWeightSum(5);
        buttonLayout.setClickable(true);
        buttonLayout.setLayoutParams(layoutParams);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setBackgroundResource(R.drawable.button_pricing);
        // For example, productId credits100 gives the tag buyButtonTag_credits100, which onClick
        // splits at the underscore.
        String tag = BUY_BUTTON_TAG + "_" + productId;
        buttonLayout.setTag(tag);
        buttonLayout.setOnClickListener(this);

        MontserratBold titleTextView = new MontserratBold(getActivity().getApplicationContext());
        LinearLayout.LayoutParams layoutParamsTitleTextView = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 4.2f);
        titleTextView.setLayoutParams(layoutParamsTitleTextView);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_normal_text_size));
        titleTextView.setText(title);

        MontserratBold priceTextView = new MontserratBold(getActivity().getApplicationContext());
        LinearLayout.LayoutParams layoutParamsPriceTextView = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
        priceTextView.setLayoutParams(layoutParamsPriceTextView);
        priceTextView.setTextColor(Color.WHITE);
        priceTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_extra_small_text_size));
        priceTextView.setText(price);

        buttonLayout.addView(titleTextView);
        buttonLayout.addView(priceTextView);

        return buttonLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the credit each time the fragment resumes, including when the user comes back
        // to this screen.
        LoginActivity.loginViewModel.GetCredit(getActivity());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
