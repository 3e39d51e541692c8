/*
 * Turns a check box label into text with a tappable terms link that opens the terms web address in
 * a browser.
 */
package com.welvato.helpers;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;

import com.welvato.R;

public class TermsHelper {

    /**
     * Labels the check box as accepting the terms, with the terms as a link that opens them.
     */
    public static void CreateTerms(CheckBox checkBox, final Fragment fragment) {
        String terms = fragment.getString(R.string.terms);
        // accept_terms is formatted with the terms text as its argument, so the link text appears
        // inside the label.
        SpannableString label = new SpannableString(fragment.getString(R.string.accept_terms, terms));
        // The span covers the first place where the terms text occurs in the formatted label.
        int start = label.toString().indexOf(terms);
        label.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.terms_url))));
            }
        }, start, start + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(label);
        // Without LinkMovementMethod the ClickableSpan receives no taps, so the link would not
        // open the terms.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
