/*
 * Hosts one fragment container, and the two tab layouts swap it between the login screen and the
 * buy-credits screen; a fresh launch starts on login. It creates the shared static view model that
 * fragments and tests reach through this class. It also passes activity results to whichever
 * screen is in the container, so a purchase started here can finish there.
 */
package com.welvato;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welvato.fragments.BuyCreditsFragment;
import com.welvato.fragments.LoginFragment;
import com.welvato.viewmodels.LoginViewModel;

/**
 * The tab bar, the credit balance and the login or buy-credits screen. FAQ, free codes and call
 * history have no screens.
 */
public class LoginActivity extends FragmentActivity implements
        View.OnClickListener,
        LoginFragment.OnFragmentInteractionListener,
        BuyCreditsFragment.OnFragmentInteractionListener {

    /**
     * Static so other classes can reach it without a reference to the activity; each onCreate
     * replaces it with one bound to the newest activity instance.
     */
    public static LoginViewModel loginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginViewModel = new LoginViewModel(this);

        findViewById(R.id.loginMenuLayout).setOnClickListener(this);
        findViewById(R.id.buyCreditsMenuLayout).setOnClickListener(this);
        // Only on a fresh start, because after recreation the fragment manager restores the last
        // screen and a replace here would drop it.
        if (savedInstanceState == null) {
            onClick(findViewById(R.id.loginMenuLayout));
        }
    }

    /**
     * A tap on the login or the buy-credits tab shows its screen.
     */
    @Override
    public void onClick(View tab) {
        // Any view other than the buy-credits tab, the login tab included, gets a new login
        // screen.
        Fragment screen = tab.getId() == R.id.buyCreditsMenuLayout ? BuyCreditsFragment.newInstance() : new LoginFragment();
        // replace removes whatever screen was showing, so the container never holds more than one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    // The purchase flow starts on this activity: its result goes on to the screen.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen in the container now gets the result, so if the tab changed while Google
        // Play was open, the other screen receives it.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
        if (screen != null) {
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
