/*
 * Tests LoginActivity's shell, covering the start screen, tab switching, the terms link, fonts
 * from assets and the error shown when the backend cannot be reached. Views are looked up by id
 * name through the resources, so tab checks can compose names at run time. Each tab has a normal
 * icon, an active icon and a label whose colour marks the active tab.
 */
package com.welvato;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvato.fragments.BuyCreditsFragment;
import com.welvato.fragments.LoginFragment;
import com.welvato.helpers.FontCache;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private View view(String id) {
        // Resolves an id by its resource name, so names such as icon_menu_buy_active can be built
        // from strings.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private void assertActiveTab(String active) {
        // Each pair holds the icon prefix and the label prefix. For example, {"buy", "buyCredits"}
        // checks icon_menu_buy, icon_menu_buy_active and buyCreditsTextView.
        String[][] tabs = {{"login", "login"}, {"buy", "buyCredits"}, {"faq", "faq"}, {"free", "freeCodes"}, {"history", "callHistory"}};
        for (String[] tab : tabs) {
            boolean on = tab[0].equals(active);
            assertEquals(on ? View.GONE : View.VISIBLE, view("icon_menu_" + tab[0]).getVisibility());
            assertEquals(on ? View.VISIBLE : View.GONE, view("icon_menu_" + tab[0] + "_active").getVisibility());
            // The active tab's label must be white, and every other label the action bar text
            // colour.
            assertEquals(on ? Color.WHITE : activity.getResources().getColor(R.color.action_bar_text_color),
                    ((TextView) view(tab[1] + "TextView")).getCurrentTextColor());
        }
    }

    @Test
    public void opensOnTheLoginScreenWithItsTabActive() {
        assertTrue(screen() instanceof LoginFragment);
        assertActiveTab("login");
        assertEquals(activity.getString(R.string.no_credit), text(R.id.creditTextView));
    }

    @Test
    public void tabsSwitchScreensAndEachScreenMarksItsTab() {
        click(R.id.buyCreditsMenuLayout);
        assertTrue(screen() instanceof BuyCreditsFragment);
        assertActiveTab("buy");
        // No billing service is installed: setup fails and no product is listed.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.buyItemsLinearLayout)).getChildCount());

        click(R.id.loginMenuLayout);
        assertTrue(screen() instanceof LoginFragment);
        assertActiveTab("login");
    }

    @Test
    public void theTermsLinkOpensTheTerms() {
        CheckBox terms = (CheckBox) activity.findViewById(R.id.registerTerms);
        assertEquals("I accept the terms of use", terms.getText().toString());
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

        // The span's click starts an activity, and Robolectric records its intent. Here it must be
        // a view of terms_url.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.terms_url), opened.getDataString());
    }

    @Test
    public void widgetsFromLayoutsShowTheirAssetFonts() {
        // The first child of the login button's parent must also be a TextView carrying the bold
        // font.
        assertFont("Montserrat-Bold.ttf", ((ViewGroup) view("loginButton").getParent()).getChildAt(0));
        assertFont("Montserrat-Bold.ttf", view("loginButton"));
        assertFont("Montserrat-Regular.ttf", view("creditTextView"));
        assertFont("Montserrat-Regular.ttf", view("emailLoginEditText"));
        assertFont("Cabin-Regular.ttf", view("loginTextView"));
    }

    private void assertFont(String font, View widget) {
        // The non-null check makes a missing font asset fail here. assertSame then needs the
        // widget to hold the very instance FontCache returns.
        assertNotNull(FontCache.get(font, activity));
        assertSame(FontCache.get(font, activity), ((TextView) widget).getTypeface());
    }

    @Test
    public void aFailedCallShowsWhyItFailed() throws Exception {
        // With the server stopped, the login request cannot connect. Clearing the field keeps
        // stopServer from stopping it again.
        server.stop();
        server = null;
        type(R.id.emailLoginEditText, "ana@example.com");
        type(R.id.passwordLoginEditText, "secret1");
        click(R.id.loginButton);
        // The toast must carry the connection error's own text.
        waitFor(() -> toast().contains("Connection refused"));
    }
}
