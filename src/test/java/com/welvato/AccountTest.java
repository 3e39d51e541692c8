/*
 * Drives sign-in, registration and the credit balance through the real screens, using
 * AppTestBase's type, click, toast, screen and waitFor helpers. The tests expect the server to
 * reject a wrong password and a duplicate email. They also expect a verified purchase to add the
 * amount named in its sku to the balance.
 */
package com.welvato;

import com.welvato.fragments.BuyCreditsFragment;
import com.welvato.helpers.StorageHelper;
import com.welvato.helpers.StorageNamesHelper;
import com.welvato.models.UserCredentials;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AccountTest extends AppTestBase {

    /**
     * Reads back what sign-in stored, or null if nothing is there.
     */
    private UserCredentials stored() throws Exception {
        return (UserCredentials) StorageHelper.readObject(activity, StorageNamesHelper.USER_CREDENTIALS);
    }

    private void waitForCredit(String credit) throws Exception {
        // The balance is set when an ApiTask answer arrives, so the check goes through waitFor
        // instead of a single assertion.
        waitFor(() -> text(R.id.creditTextView).equals("Credit: " + credit));
    }

    @Test
    public void logIn() throws Exception {
        // An email of only spaces is expected to count as empty.
        type(R.id.emailLoginEditText, "  ");
        type(R.id.passwordLoginEditText, "secret1");
        click(R.id.loginButton);
        assertEquals(activity.getString(R.string.empty_fields), toast());

        type(R.id.emailLoginEditText, "ana@example");
        click(R.id.loginButton);
        assertEquals(activity.getString(R.string.invalid_email), toast());

        createAccount();
        // Deleting the credentials that createAccount stored lets the later null check show that a
        // failed login stores nothing.
        activity.deleteFile(StorageNamesHelper.USER_CREDENTIALS);
        click(R.id.loginMenuLayout);
        type(R.id.emailLoginEditText, "ana@example.com");
        type(R.id.passwordLoginEditText, "wrong");
        click(R.id.loginButton);
        waitFor(() -> toast().equals("Wrong email or password."));
        assertNull(stored());

        type(R.id.passwordLoginEditText, "secret1");
        click(R.id.loginButton);
        // Success shows first as the switch to the buy-credits screen, then as the stored password
        // and a zero balance for the new account.
        waitFor(() -> screen() instanceof BuyCreditsFragment);
        assertEquals("secret1", stored().getPassword());
        waitForCredit("0");
    }

    @Test
    public void createAccountChecksEachFieldInTurn() throws Exception {
        // messages[i] pairs with forms[i], given as email and repeated password. Each form passes
        // the checks before its own: the third has a valid email but a mismatched repeat, so it
        // expects repeat_password.
        int[] messages = {R.string.empty_fields, R.string.invalid_email, R.string.repeat_password, R.string.please_read_terms};
        String[][] forms = {{"", "secret1"}, {"ana@", "secret1"}, {"ana@example.com", "secret2"}, {"ana@example.com", "secret1"}};
        type(R.id.create_account_password, "secret1");
        type(R.id.create_account_name, "Ana");
        for (int i = 0; i < messages.length; i++) {
            type(R.id.create_account_email, forms[i][0]);
            type(R.id.create_account_repeat_password, forms[i][1]);
            click(R.id.createAccountButton);
            assertEquals(activity.getString(messages[i]), toast());
        }

        createAccount();
        assertEquals("ana@example.com", stored().getEmail());

        click(R.id.loginMenuLayout);
        // Registering the same email a second time must be refused by the server.
        sendAccount();
        waitFor(() -> toast().equals("An account with this email already exists."));
    }

    @Test
    public void theBalanceIsRefreshedWhenEitherScreenResumes() throws Exception {
        createAccount();
        waitForCredit("0");

        // Called directly with an empty signature and a delegate that ignores the answer; after
        // the resume, the check expects the server to have added 5 for credits.5.
        LoginActivity.loginViewModel.VerifyTransaction("", "t", "credits.5", "GPA.1", "", "com.welvato", 0, 0, (result, status) -> { });
        controller.pause().resume();
        waitForCredit("5");

        LoginActivity.loginViewModel.VerifyTransaction("", "t", "credits.10", "GPA.2", "", "com.welvato", 0, 0, (result, status) -> { });
        // Switching to the login tab must also refresh the balance, giving 15 after the second
        // purchase of 10.
        click(R.id.loginMenuLayout);
        waitForCredit("15");
    }
}
