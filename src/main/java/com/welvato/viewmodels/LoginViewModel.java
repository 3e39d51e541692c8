/*
 * Sends login, registration, balance and purchase-verification requests through ApiTask and
 * applies their answers to the screen. A successful sign-in writes the credentials to private
 * storage, and every later call reads them back from there to authenticate. Balance and
 * verification requests therefore depend on an earlier successful sign-in. Errors appear as a
 * toast of the server's message.
 */
package com.welvato.viewmodels;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welvato.API.ApiTask;
import com.welvato.R;
import com.welvato.fragments.BuyCreditsFragment;
import com.welvato.helpers.StorageHelper;
import com.welvato.helpers.StorageNamesHelper;
import com.welvato.helpers.TaskDelegate;
import com.welvato.models.UserCredentials;

import org.json.JSONObject;

/**
 * The server calls of the login and buy-credits screens.
 */
public class LoginViewModel {

    /**
     * Used for storage, error toasts and verification; Login, Register and GetCredit use the
     * activity passed to them instead.
     */
    private final Activity activity;

    public LoginViewModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Login and Register send the same five fields and differ only in the server action.
     */
    public void Login(String email, String password, String repeatPassword, String name, boolean termsAccepted,
                      FragmentManager fm, Activity activity) {
        SignIn("login", email, password, repeatPassword, name, termsAccepted, fm, activity);
    }

    public void Register(String email, String password, String repeatPassword, String name, boolean termsAccepted,
                         FragmentManager fm, Activity activity) {
        SignIn("register", email, password, repeatPassword, name, termsAccepted, fm, activity);
    }

    /**
     * On success the credentials are stored and the buy-credits screen opens; it shows the balance.
     */
    private void SignIn(String action, final String email, final String password, String repeatPassword,
                        final String name, boolean termsAccepted, final FragmentManager fm, final Activity activity) {
        // The callback runs on the main thread once the request ends; it captures the parameters
        // above, which is why they are final.
        new ApiTask(activity, action, new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                // Uses contains rather than equals, so any status containing error counts; the
                // toast shows the server's message, or the exception text when the call failed.
                if (statusResult.contains("error")) {
                    ManipulateErrors(result);
                    return;
                }
                try {
                    // The password is stored as typed so later calls can send it again; a storage
                    // failure is only logged, and the screen still moves on.
                    StorageHelper.writeObject(activity, StorageNamesHelper.USER_CREDENTIALS, new UserCredentials(email, password, name));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The screen is replaced through the passed manager, whichever tab is showing.
                fm.beginTransaction().replace(R.id.container, BuyCreditsFragment.newInstance()).commit();
            }
        }).execute("email", email, "password", password, "repeatPassword", repeatPassword,
                "name", name, "terms", String.valueOf(termsAccepted));
    }

    public void GetCredit(final Activity activity) {
        // With no stored credentials nothing is sent and the balance text stays as it is.
        UserCredentials user = ReadCredentials();
        if (user != null) {
            new ApiTask(activity, "credit", new TaskDelegate() {
                @Override
                public void taskCompletionResult(Object result, String statusResult) {
                    // On error the server's message is toasted; otherwise the credit view, looked
                    // up only now, gets the formatted balance, which the tests read as "Credit: 0"
                    // for a new account.
                    if (statusResult.contains("error")) {
                        ManipulateErrors(result);
                    } else {
                        ((TextView) activity.findViewById(R.id.creditTextView)).setText(
                                activity.getString(R.string.credit, ((JSONObject) result).optString("credit")));
                    }
                }
            }).execute("email", user.getEmail(), "password", user.getPassword());
        }
    }

    /**
     * Sends the purchase fields with the stored credentials to the verification action, and the
     * caller's delegate gets the answer unchanged; numbers go as decimal text, so purchaseState 0
     * becomes "0".
     */
    public void VerifyTransaction(String developerPayload, String token, String sku, String orderId, String signature,
                                  String packageName, int purchaseState, int purchaseTime, TaskDelegate delegate) {
        UserCredentials user = ReadCredentials();
        new ApiTask(activity, "verifytransaction", delegate).execute("email", user.getEmail(), "password", user.getPassword(),
                "developerPayload", developerPayload, "token", token, "sku", sku, "orderId", orderId,
                "signature", signature, "packageName", packageName,
                "purchaseState", String.valueOf(purchaseState), "purchaseTime", String.valueOf(purchaseTime));
    }

    /**
     * Uses the activity given at construction, so errors appear there even when the request used
     * another activity.
     */
    public void ManipulateErrors(Object result) {
        CallingMessage(result, activity);
    }

    public void CallingMessage(Object result, Activity activity) {
        // The cast relies on ApiTask's JSONObject result; an answer without a message shows an
        // empty toast.
        Toast.makeText(activity, ((JSONObject) result).optString("message"), Toast.LENGTH_LONG).show();
    }

    /**
     * Any read failure, a class mismatch included, is logged and treated as no stored credentials.
     */
    private UserCredentials ReadCredentials() {
        try {
            return (UserCredentials) StorageHelper.readObject(activity, StorageNamesHelper.USER_CREDENTIALS);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
