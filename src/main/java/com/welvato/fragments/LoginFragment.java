/*
 * Login and account creation screen that marks Login as the active menu tab. On each button tap it
 * checks the form fields and hands valid input to LoginActivity.loginViewModel, which performs the
 * login or registration. Both handlers read the fields through rootView at tap time and trim only
 * for the empty and email checks. At most one problem is reported per tap, as a long toast, and
 * the credit is refreshed whenever the fragment resumes.
 */
package com.welvato.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvato.LoginActivity;
import com.welvato.R;
import com.welvato.helpers.DeviceInfo;
import com.welvato.helpers.MeasureHelper;
import com.welvato.helpers.TermsHelper;

public class LoginFragment extends Fragment {

    /**
     * Host activity as the listener type, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Inflated view, reassigned in each onCreateView; the click handlers look up the form fields
     * through it.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, while the view is still rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // On tablets both buttons are made 50 dp tall by changing their existing layout params
        // before the first layout pass.
        if (DeviceInfo.isTablet(getActivity())) {
            rootView.findViewById(R.id.loginButton).getLayoutParams().height = MeasureHelper.convertDpToPixels(50, getActivity());
            rootView.findViewById(R.id.createAccountButton).getLayoutParams().height = MeasureHelper.convertDpToPixels(50, getActivity());
        }

        // Marks Login as the active tab: its active icon is shown and its plain one hidden, and
        // every other tab is set the other way. The labels follow with white for Login and the
        // action bar color for the rest.
        getActivity().findViewById(R.id.icon_menu_login).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_login_active).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_free_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_free).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_faq_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_faq).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_buy_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_buy).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.icon_menu_history_active).setVisibility(View.GONE);
        getActivity().findViewById(R.id.icon_menu_history).setVisibility(View.VISIBLE);

        ((TextView) getActivity().findViewById(R.id.loginTextView)).setTextColor(Color.parseColor("#ffffff"));
        ((TextView) getActivity().findViewById(R.id.buyCreditsTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));
        ((TextView) getActivity().findViewById(R.id.faqTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));
        ((TextView) getActivity().findViewById(R.id.freeCodesTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));
        ((TextView) getActivity().findViewById(R.id.callHistoryTextView)).setTextColor(getResources().getColor(R.color.action_bar_text_color));

        rootView.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText loginEmail = (EditText) rootView.findViewById(R.id.emailLoginEditText);
                EditText loginPassword = (EditText) rootView.findViewById(R.id.passwordLoginEditText);

                // Both fields must be non-blank after trimming before the email format is checked.
                if (!isEmptyField(loginEmail) && !isEmptyField(loginPassword)) {
                    // The trimmed email is checked, while the text passed to Login below is taken
                    // as typed.
                    if (!isValidEmail(loginEmail.getText().toString().trim())) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    } else {
                        // Uses the same argument order as the Register call below: email, the
                        // password given twice, an empty string, true, then the fragment manager
                        // and the activity.
                        LoginActivity.loginViewModel.Login(
                                loginEmail.getText().toString(),
                                loginPassword.getText().toString(),
                                loginPassword.getText().toString(),
                                "",
                                true,
                                getFragmentManager(),
                                getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
                }
            }
        });

        rootView.findViewById(R.id.createAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox termsCheckBox = (CheckBox)rootView.findViewById(R.id.registerTerms);
                EditText createAccountEmail = (EditText) rootView.findViewById(R.id.create_account_email);
                EditText createAccountPassword = (EditText) rootView.findViewById(R.id.create_account_password);
                EditText createAccountRepeatPassword = (EditText) rootView.findViewById(R.id.create_account_repeat_password);
                EditText createAccountName = (EditText) rootView.findViewById(R.id.create_account_name);

                // Checks run in a fixed order: all four fields non-blank, email format, matching
                // passwords, terms accepted. Only the toast of the first failing check is shown.
                if (!isEmptyField(createAccountEmail) &&
                        !isEmptyField(createAccountPassword) &&
                        !isEmptyField(createAccountRepeatPassword) &&
                        !isEmptyField(createAccountName)) {

                    if (!isValidEmail(createAccountEmail.getText().toString().trim())) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    }
                    else if (!createAccountPassword.getText().toString().equals(createAccountRepeatPassword.getText().toString())) {
                        Toast.makeText(getActivity(), getString(R.string.repeat_password), Toast.LENGTH_LONG).show();
                    }
                    else if(!termsCheckBox.isChecked())
                    {
                        Toast.makeText(getActivity(), getString(R.string.please_read_terms), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Reached only when every check has passed, so the terms argument here is
                        // always true.
                        LoginActivity.loginViewModel.Register(
                                createAccountEmail.getText().toString(),
                                createAccountPassword.getText().toString(),
                                createAccountRepeatPassword.getText().toString(),
                                createAccountName.getText().toString(),
                                termsCheckBox.isChecked(),
                                getFragmentManager(),
                                getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
                }
            }
        });


        TermsHelper.CreateTerms((CheckBox)rootView.findViewById(R.id.registerTerms),this);

        return rootView;
    }

    public boolean isValidEmail(String email) {
        final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return email.matches(EMAIL_REGEX);
    }

    /**
     * A field holding only spaces counts as empty because the text is trimmed before the
     * comparison.
     */
    public boolean isEmptyField(EditText et) {
        Boolean b = false;
        if (et.getText().toString().trim().equals("")) {
            b = true;
        }
        return b;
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
    public void onResume() {
        super.onResume();
        // The credit refresh is requested each time the fragment resumes, with no check of whether
        // a user is logged in.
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
