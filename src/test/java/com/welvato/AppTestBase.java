/*
 * Supports the app's Robolectric tests by starting LoginActivity and an ApiServer on localhost
 * port 8080 for each test, and stopping the server afterwards. Subclasses drive the screen through
 * these helpers. They type into fields, click views and then run pending main-looper work, find
 * the fragment shown in R.id.container, and read the latest toast. Outcomes that are not ready
 * after one idle are awaited with waitFor. createAccount chains the form filling with a wait for
 * the buy-credits screen.
 */
package com.welvato;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvato.fragments.BuyCreditsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend's stand-in and the app, and uses the app as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Field initialisers run when JUnit creates the test instance, which happens once per test.
     * Each test therefore gets a fresh, set-up activity, and it exists before startServer runs.
     */
    final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
    final LoginActivity activity = controller.get();
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(8080);
    }

    @After
    public void stopServer() {
        // A test may stop the server itself and set the field to null, so this check keeps stop
        // from being called twice.
        if (server != null) {
            server.stop();
        }
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast (null) into the text "null", so callers can use
        // equals or contains without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    void type(int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    void click(int view) {
        activity.findViewById(view).performClick();
        // Idling the main looper runs the work the click posted, so its effects can be checked
        // right after click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms sleep gives roughly a five-second limit. The
        // condition is checked before each round, so one that already holds costs no sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    // Fills in and sends the create-account form.
    void sendAccount() {
        type(R.id.create_account_email, "ana@example.com");
        type(R.id.create_account_password, "secret1");
        type(R.id.create_account_repeat_password, "secret1");
        type(R.id.create_account_name, "Ana");
        ((CheckBox) activity.findViewById(R.id.registerTerms)).setChecked(true);
        click(R.id.createAccountButton);
    }

    void createAccount() throws InterruptedException {
        sendAccount();
        // Returns only once the app has replaced the screen in the container with
        // BuyCreditsFragment, which follows a successful registration.
        waitFor(() -> screen() instanceof BuyCreditsFragment);
    }
}
