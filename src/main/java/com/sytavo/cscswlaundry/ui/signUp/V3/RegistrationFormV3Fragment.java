/*
 * Drives a sign-up form that collects email, password and mobile number, checks each field live,
 * and then asks the server to validate the account before handing the data to the host activity.
 * Focus listeners and text watchers call setBgAndText to repaint each field in one of three looks
 * (editing, valid, error), and set the bemail, bpsw and bphone flags. setNextButton reads those
 * flags to enable or disable the submit button. On submit, the fields are checked again,
 * toValidate sends them through WbApiModule.validateUser, and validateCallback either passes the
 * request map to the host through OnFormFragmentListener, retries after a key refresh, or shows an
 * error dialog. The email and password fields are picked in onResume, so they must not be used
 * before the first resume.
 */
package com.sytavo.cscswlaundry.ui.signUp.V3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.models.ValidateUserResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.ui.CommWebActivity;
import com.sytavo.cscswlaundry.ui.signIn.SigninFormActivity;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV3Activity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CenterDialog;
import com.sytavo.cscswlaundry.utils.CommmonPopWindow;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.cscswlaundry.utils.Validation;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;
import com.segment.analytics.Properties;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement OnFormFragmentListener, or onAttach throws. The submit path
 * also casts the activity to RegistrationV3Activity to turn its progress bar on and off.
 */
public class RegistrationFormV3Fragment extends Fragment implements View.OnClickListener {

    private static final String TAG = RegistrationFormV3Fragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach, so onSubmitSuccess does nothing once the fragment
     * is detached.
     */
    private OnFormFragmentListener mListener;

    public static RegistrationFormV3Fragment newInstance() {
        return new RegistrationFormV3Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_form_v3, container, false);
    }

    private TextView tv_cancle;
    private TextView tv_submit;
    private TextView text_countryCode;

    private EditText mEmail;
    private EditText mPassword;
    private EditText mEmailNormal;
    private EditText mPasswordNormal;
    private PhoneEditextView mEmailFixed;
    private PhoneEditextView mPasswordFixed;
    private PhoneEditextView reg_phoneNew;
    /**
     * The value chosen in the country-code popup is stored here as it is. Only the value 1 turns
     * on the bracket-and-dash phone formatting and the exact 10-digit rule. regSendPhone holds the
     * number with that formatting removed, and it stays null until the phone watcher or phone
     * focus listener has run once.
     */
    int countryCode = 1;
    String email, password, regSendPhone;

    private ImageView imageEmail, imagePassword, imagePhone, imageOpen;
    private TextView tipEmail, tipPassword, tipPhone;
    private LinearLayout llEmail, llPassword, llPhone;
    /**
     * Each flag turns true only when its field passes the live check. setNextButton enables submit
     * only when all three are true.
     */
    private boolean bemail = false;
    private boolean bphone = false;
    private boolean bpsw = false;

    /**
     * True while the password is shown as plain text. setEye flips it.
     */
    private boolean isSee = false;
    /**
     * True from a 403 that renews the API key until the next reply: a second 403 renews no more.
     */
    private boolean keyRenewed;
    private TextView tv_privacy, tv_term;
    private CenterDialog privacyDialog;
    LinearLayout llSignInBtn;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_cancle = view.findViewById(R.id.tv_cancel);
        mEmailNormal = view.findViewById(R.id.reg_email);
        mPasswordNormal = view.findViewById(R.id.reg_pwrd);
        mEmailFixed = view.findViewById(R.id.reg_email_fixed);
        mPasswordFixed = view.findViewById(R.id.reg_pwrd_fixed);
        reg_phoneNew = view.findViewById(R.id.reg_phone);
        tv_submit = view.findViewById(R.id.tv_submit);

        text_countryCode = view.findViewById(R.id.text_countryCode);

        imageEmail = view.findViewById(R.id.image_email);
        tipEmail = view.findViewById(R.id.tip_email);
        llEmail = view.findViewById(R.id.ll_email);

        tipPassword = view.findViewById(R.id.tip_password);
        llPassword = view.findViewById(R.id.ll_password);

        imagePassword = view.findViewById(R.id.image_password);

        tipPhone = view.findViewById(R.id.tip_phone);
        llPhone = view.findViewById(R.id.ll_phone);
        imagePhone = view.findViewById(R.id.image_phone);

        imageOpen = view.findViewById(R.id.image_open);

        tv_term = view.findViewById(R.id.tv_terms_btn);
        tv_privacy = view.findViewById(R.id.tv_privacy_btn);
        llSignInBtn = view.findViewById(R.id.ll_new_sign_in_btn);

        text_countryCode.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        imageOpen.setOnClickListener(this);
        // Opens the sign-in screen and finishes this activity, so going back does not return to
        // the half-filled form. The click is ignored while the activity is already finishing.
        llSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    startActivity(new Intent(getActivity(), SigninFormActivity.class));
                    getActivity().finish();
                }
            }
        });

        // All three flags start false, so this first call shows the submit button as disabled.
        setNextButton();

        //term and condition
        tv_term.setOnClickListener(termsClickListener);

        tv_privacy.setOnClickListener(privacyClickListener);
        imageOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));

        // A limit of 14 characters fits the full formatted code-1 number, for example "(555)
        // 123-4567", which holds 10 digits plus the brackets, space and dash.
        reg_phoneNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

        reg_phoneNew.setOnFocusChangeListener(new PhoneFocusLis());
        reg_phoneNew.addTextChangedListener(new PhoneEditLis());
        // The keyboard's Go action triggers the same path as tapping submit. Returning false lets
        // the default editor-action handling continue.
        reg_phoneNew.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        tv_submit.performClick();
                        break;
                }
                return false;
            }
        });

        // When the number extracted from AppConfig.LAUNDRY_PORTAL_VERSION is below 2300, the
        // country-code selector is hidden. The submit handler then also forces countryCode to 1.
        if (2300 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            text_countryCode.setVisibility(View.GONE);
        } else {
            text_countryCode.setVisibility(View.VISIBLE);
        }

        text_countryCode.setContentDescription("country code + " + countryCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpEmailPassword();
    }

    /**
     * Two pairs of email and password fields exist: PhoneEditextView fields used while
     * accessibility is on, and plain EditTexts otherwise. Any typed text moves into the pair about
     * to be shown and is cleared from the hidden one, so input survives a TalkBack switch between
     * resumes. mEmail and mPassword are then pointed at the visible pair, which every other method
     * reads.
     */
    private void setUpEmailPassword() {

        if (TalkBackUtils.isAccessibilityEnabled(getContext())) {
            LogUtils.e(TAG, "## Voice Over On");
            if (mEmailNormal.getText().toString().trim().length() != 0) {
                mEmailFixed.setText(mEmailNormal.getText().toString().trim());
                mEmailNormal.setText("");
            }
            if (mPasswordNormal.getText().toString().trim().length() != 0) {
                mPasswordFixed.setText(mPasswordNormal.getText().toString().trim());
                mPasswordNormal.setText("");
            }
            mEmail = mEmailFixed;
            mPassword = mPasswordFixed;

            mEmailFixed.setVisibility(View.VISIBLE);
            mPasswordFixed.setVisibility(View.VISIBLE);
            mEmailNormal.setVisibility(View.GONE);
            mPasswordNormal.setVisibility(View.GONE);
        } else {
            LogUtils.e(TAG, "## Standard");
            if (mEmailFixed.getText().toString().trim().length() != 0) {
                mEmailNormal.setText(mEmailFixed.getText().toString().trim());
                mEmailFixed.setText("");
            }
            if (mPasswordFixed.getText().toString().trim().length() != 0) {
                mPasswordNormal.setText(mPasswordFixed.getText().toString().trim());
                mPasswordFixed.setText("");
            }
            mEmail = mEmailNormal;
            mPassword = mPasswordNormal;
            mEmailNormal.setVisibility(View.VISIBLE);
            mPasswordNormal.setVisibility(View.VISIBLE);
            mEmailFixed.setVisibility(View.GONE);
            mPasswordFixed.setVisibility(View.GONE);
        }

        // Listeners are attached to whichever pair is active on this resume. This is also where
        // mEmail first becomes non-null, which the keyboard helpers depend on.
        mEmail.setOnFocusChangeListener(new EmaiFocusLis());
        mEmail.addTextChangedListener(new EmailEditLis());
        mPassword.setOnFocusChangeListener(new PasswordFocusLis());
        mPassword.addTextChangedListener(new PswditLis());
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setFocusable(true);
        mEmail.setFocusableInTouchMode(true);
        mEmail.requestFocus();

        // The keyboard is shown after a 500 ms delay, once the email field has taken focus and the
        // window is ready.
        mEmail.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(getActivity());
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtil.screen(getActivity(), getString(R.string.title_account_reg).toLowerCase(), new Properties());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFormFragmentListener) {
            mListener = (OnFormFragmentListener) context;
        } else {
            // Fails fast, so a host without the callback is found at attach time rather than at
            // submit.
            throw new RuntimeException(context.toString() + " must implement OnFormFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Drops any pending delayed email checks, so the handler does not repaint views after
        // detach. Messages built with new Message() have a what of 0.
        hideSoftKeyboard(getActivity());
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_open:
                // Passes the current state in, so a hidden password becomes visible and the other
                // way round.
                setEye(isSee);
                break;
            case R.id.text_countryCode:
                hideSoftKeyboard(getActivity());
                // The selected popup position is used directly as the country code and is shown as
                // "+" followed by that number.
                CommmonPopWindow.showUser(getActivity(), text_countryCode, new CommmonPopWindow.UserClickListener() {
                    @Override
                    public void getUserPositon(int position) {
                        if (countryCode != position) {
                            countryCode = position;
                        }
                        reg_phoneNew.setFocusable(true);
                        reg_phoneNew.setFocusableInTouchMode(true);
                        reg_phoneNew.requestFocus();

                        text_countryCode.setText("+" + countryCode);
                        text_countryCode.setContentDescription("country code + " + countryCode);
                        String str = getPhoneNum(reg_phoneNew);
                        // Code 1 brings back the 14-character formatted limit. Other codes allow
                        // any length because no formatting is applied.
                        if (countryCode == 1) {
                            reg_phoneNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                        } else {
                            reg_phoneNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                        }
                        // A number typed under the previous code is cleared and the field goes
                        // back to the editing look, since its format and length rule may no longer
                        // fit.
                        if (!TextUtils.isEmpty(str)) {
                            reg_phoneNew.setText("");
                            setBgAndText(reg_phoneNew, 1, llPhone, tipPhone, imagePhone, "Mobile Number");
                        }
                    }
                });
                break;
            case R.id.tv_cancel:
                hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
            // performClick (from the keyboard's Go action) runs this listener even while the
            // button is set unclickable, so every field is checked again here in order: email,
            // password, then phone. Only the first failing field is marked as an error.
            case R.id.tv_submit:
                hideSoftKeyboard(getActivity());
                email = mEmail.getText().toString();
                password = mPassword.getText().toString();

                // With the selector hidden, the request always carries country code 1.
                if (2300 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                    countryCode = 1;
                }
                if (!Validation.isValidEmail(email)) {
                    setBgAndText(mEmail, 3, llEmail, tipEmail, imageEmail, "Email must be valid");
                } else if (password.length() < 6 || password.length() > 16) {
                    setBgAndText(mPassword, 3, llPassword, tipPassword, imagePassword, "Password must be 6-16 characters");
                } else if (countryCode != 1 && regSendPhone.length() < 3) {
                    setBgAndText(reg_phoneNew, 3, llPhone, tipPhone, imagePhone, "Please enter valid mobile number");
                } else if (countryCode == 1 && regSendPhone.length() != 10) {
                    setBgAndText(reg_phoneNew, 3, llPhone, tipPhone, imagePhone, "Mobile number must be 10 digits");
                } else {
                    // The progress bar stays on until validateCallback turns it off on either the
                    // response path or the failure path.
                    if (getActivity() != null) {
                        ((RegistrationV3Activity) getActivity()).progressBarOn();
                    }
                    setBgAndText(mEmail, 2, llEmail, tipEmail, imageEmail, "Email");
                    setBgAndText(mPassword, 2, llPassword, tipPassword, imagePassword, "Password");
                    setBgAndText(reg_phoneNew, 2, llPhone, tipPhone, imagePhone, "Mobile Number");
                    AnalyticsUtil.email(getActivity(), mEmail.getText().toString());
                    AnalyticsUtil.regSubmit(getActivity(), email, regSendPhone, "standard", "B");
                    // Sends the values captured above, not live field text, so later edits do not
                    // change this request.
                    toValidate();
                }
                break;
        }
    }

    /**
     * Checks email after a delay. EmailEditLis posts each non-empty email snapshot here, and
     * whichever message arrives last sets the field look and bemail before setNextButton is called
     * again.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String email = (String) msg.obj;
            if (Validation.isValidEmail(email)) {
                setBgAndText(mEmail, 2, llEmail, tipEmail, imageEmail, "Email");
                bemail = true;
            } else {
                setBgAndText(mEmail, 3, llEmail, tipEmail, imageEmail, "Email must be valid");
                bemail = false;
            }
            setNextButton();
            return false;
        }
    });

    /**
     * Swapping the transformation method resets the cursor, so the selection is moved back to the
     * end of the text. The eye icon and its accessibility description are updated together with
     * isSee.
     */
    public void setEye(boolean isSeePW) {
        if (isSeePW) {
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageOpen.setImageResource(R.drawable.see_passworld_no);
            mPassword.setSelection(mPassword.getText().toString().length());
            imageOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
            isSee = false;
        } else {
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageOpen.setImageResource(R.drawable.see_passworld);
            mPassword.setSelection(mPassword.getText().toString().length());
            imageOpen.setContentDescription(getString(R.string.talk_signup_eyes_active));
            isSee = true;
        }
    }

    /**
     * Opens the terms page in CommWebActivity, passing the title and the page address as "title"
     * and "openUrl" extras.
     */
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboard(getActivity());
            Intent intent = new Intent(getActivity(), CommWebActivity.class);
            intent.putExtra("title", getText(R.string.title_terms));
            intent.putExtra("openUrl", "https://www.laundryapp.example/terms-conditions/");
            startActivity(intent);
        }
    };

    /**
     * Opens the privacy page in CommWebActivity in the same way as the terms link.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboard(getActivity());
            privacyDialog = new CenterDialog(getActivity(), R.layout.dialog_reg_privacy, new int[]{R.id.tv_ok});
            Intent intent = new Intent(getActivity(), CommWebActivity.class);
            intent.putExtra("title", "Privacy Policy");
            intent.putExtra("openUrl", "https://www.laundryapp.example/privacy-policy/");
            startActivity(intent);
        }
    };

    /**
     * For code 1, turns typed digits into the form "(555) 123-4567" as the user types. It then
     * recomputes regSendPhone, the check icon and bphone on every change for all codes.
     */
    class PhoneEditLis implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (countryCode == 1) {
                int length = s.toString().length();
                // A count of 0 means characters were deleted. Removing the space from "(555) "
                // leaves "(555)", length 5, which collapses to "555". Removing the last digit from
                // "(555) 123-4" leaves "(555) 123-", length 10, which drops the dash to give
                // "(555) 123".
                if (count == 0) {
                    if (length == 5) {
                        reg_phoneNew.setText(s.subSequence(1, 4));
                        reg_phoneNew.setSelection(reg_phoneNew.getText().length());
                    }
                    if (length == 10) {
                        reg_phoneNew.setText(s.subSequence(0, 9));
                        reg_phoneNew.setSelection(reg_phoneNew.getText().length());
                    }
                }
                // A count of 1 means one character was typed. "5551", length 4, becomes "(555) 1".
                // "(555) 1234", length 10, becomes "(555) 123-4". Each setText calls this watcher
                // again with a count equal to the new length, which matches neither branch, so the
                // nested call does not reformat.
                if (count == 1) {
                    if (length == 4) {
                        String first = s.subSequence(0, 3).toString();
                        String last = s.subSequence(3, length).toString();
                        reg_phoneNew.setText("(" + first + ") " + last);
                        reg_phoneNew.setSelection(reg_phoneNew.getText().length());
                    }
                    if (length == 10) {
                        String first = s.subSequence(0, 9).toString();
                        String last = s.subSequence(9, length).toString();
                        reg_phoneNew.setText(first + "-" + last);
                        reg_phoneNew.setSelection(reg_phoneNew.getText().length());
                    }
                }
            }

            // The icon's visibility doubles as the validity signal. VISIBLE means a 10-digit
            // code-1 number, and INVISIBLE means 3 or more digits under another code, which counts
            // as valid without showing the check mark.
            regSendPhone = getPhoneNum(reg_phoneNew);
            if (countryCode == 1) {
                if (regSendPhone.length() == 10) {
                    imagePhone.setVisibility(View.VISIBLE);
                } else {
                    imagePhone.setVisibility(View.GONE);
                }
            } else {
                if (regSendPhone.length() >= 3) {
                    imagePhone.setVisibility(View.INVISIBLE);
                } else {
                    imagePhone.setVisibility(View.GONE);
                }
            }
            // A number counts as valid when the check icon is either shown or only invisible. A
            // GONE icon means the number is not yet valid.
            if (imagePhone.getVisibility() == View.VISIBLE || imagePhone.getVisibility() == View.INVISIBLE) {
                bphone = true;
            } else {
                bphone = false;
            }

            setNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs when the phone field loses focus and applies the same length rules as submit, painting
     * the field valid or in error.
     */
    private void judgePhoneNum() {
        String str = getPhoneNum(reg_phoneNew);
        if (countryCode == 1) {
            if (str.length() == 10) {
                setBgAndText(reg_phoneNew, 2, llPhone, tipPhone, imagePhone, "Mobile Number");
            } else {
                setBgAndText(reg_phoneNew, 3, llPhone, tipPhone, imagePhone, "Mobile number must be 10 digits");
            }
        } else {
            if (str.length() < 3) {
                setBgAndText(reg_phoneNew, 3, llPhone, tipPhone, imagePhone, "Please enter valid mobile number");
            } else {
                setBgAndText(reg_phoneNew, 2, llPhone, tipPhone, imagePhone, "Mobile Number");
            }
        }
    }

    /**
     * Removes the dashes, brackets and spaces added by the formatter, so "(555) 123-4567" returns
     * "5551234567". It never returns null, and returns an empty string for blank input.
     */
    public String getPhoneNum(EditText mPhone) {
        String str = mPhone.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            return str.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
        }
        return "";
    }

    /**
     * Handles the account validation reply. The progress bar is turned off first on every path,
     * guarded because the fragment may be detached by the time the reply arrives.
     */
    Callback<ValidateUserResponse> validateCallback = new Callback<ValidateUserResponse>() {
        @Override
        public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
            if (getActivity() != null) {
                ((RegistrationV3Activity)getActivity()).progressBarOff();
            }

            int valiCode = response.code();
            String error = Utils.getErrorFromResponse(response);
            keyRenewed = valiCode == 403 && !keyRenewed;
            if (valiCode == 200) {
                onSubmitSuccess(regSendPhone);
            } else if (keyRenewed) {
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        toValidate();
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        CommonDialog.openSingleDialog(getActivity(), "No Internet Connection", "Please check your setting or try again later");
                    }
                });
            } else {
                // Any other status shows the server's error text. After the dialog is dismissed,
                // focus returns to the email field and the keyboard is reopened after 500 ms.
                CommonDialog.openSingleDialog(getActivity(), "", error, "", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Refocus the email field and reopen the keyboard
                        mEmail.setFocusable(true);
                        mEmail.setFocusableInTouchMode(true);
                        mEmail.requestFocus();
                        mEmail.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSoftKeyboard(getActivity());
                            }
                        }, 500);
                    }
                });
            }
        }

        @Override
        public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
            if (getActivity() != null) {
                ((RegistrationV3Activity)getActivity()).progressBarOff();
            }
            CommonDialog.openSingleDialog(getActivity(), "No Internet Connection", "Please check your setting or try again later");
            t.printStackTrace();
        }
    };

    /**
     * Holds the last request map sent by toValidate. This is the map given to the host on success.
     */
    HashMap<String, String> mData;

    /**
     * The password is sent twice, as both password and confirm_password. The site and location
     * codes come from AppConfig, and the country code is sent as a decimal string. The map is kept
     * in mData before the call, so a 403 retry re-reads the same fields.
     */
    private void toValidate() {

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);
        map.put("confirm_password", password);
        map.put("sitecode", AppConfig.SITE_CODE);
        map.put("location_code", AppConfig.LOCATION_CODE);
        map.put("phone", regSendPhone);
        map.put("country_code", countryCode + "");

        mData = map;
        WbApiModule.validateUser(validateCallback, map);
    }

    /**
     * Gives the host the digit-only phone and the request map. Nothing is sent if the fragment has
     * already detached.
     */
    public void onSubmitSuccess(String phone) {
        if (mListener != null) {
            mListener.onFormPageSubmitSuccess(phone, mData);
        }
    }

    /**
     * The value of state picks the field look. 1 is editing: checked background, accent label, icon
     * hidden and hint cleared. 2 is valid: neutral background and icon shown. 3 is error: error
     * background and icon hidden. Any other value only sets the label text and makes the label
     * visible.
     */
    public void setBgAndText(EditText ed, int state, LinearLayout linearLayout, TextView textView, ImageView imageView, String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);

        switch (state) {
            case 1:
                linearLayout.setBackground(getResources().getDrawable(R.drawable.shape_textinput_checked));
                textView.setTextColor(getResources().getColor(R.color.colorSplash));
                imageView.setVisibility(View.GONE);
                ed.setHint("");
                break;
            case 2:
                linearLayout.setBackground(getResources().getDrawable(R.drawable.shape_textinput_nocheck));
                textView.setTextColor(getResources().getColor(R.color.col07));
                imageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                linearLayout.setBackground(getResources().getDrawable(R.drawable.shape_textinput_errr));
                textView.setTextColor(getResources().getColor(R.color.col06));
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Needs an attached activity, since it reads colours through getActivity().
     */
    public void setNextButton() {
        if (!bemail || !bpsw || !bphone) {
            tv_submit.setClickable(false);
            tv_submit.setTextColor(getActivity().getResources().getColor(R.color.col16));
            tv_submit.setContentDescription(getString(R.string.talk_signup_next_btn_inactive));
        } else {
            tv_submit.setClickable(true);
            tv_submit.setTextColor(getActivity().getResources().getColor(R.color.col01));
            tv_submit.setContentDescription(getString(R.string.talk_signup_next_btn_active));
        }
    }

    /**
     * Both keyboard helpers do nothing until onResume has set mEmail, or once the context is gone.
     * Hiding uses the email field's window token, which covers the whole form window.
     */
    private void hideSoftKeyboard(Context ctx) {
        if (mEmail == null || ctx == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
    }


    private void showSoftKeyboard(Context ctx) {
        if (mEmail == null || ctx == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // SHOW_FORCED keeps the keyboard open even when the email field received focus through
        // code rather than a tap.
        imm.showSoftInput(mEmail, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Posts every non-empty, trimmed email to the handler with a 2000 ms delay, without cancelling
     * earlier posts. Clearing the field cancels all pending checks and returns it to the editing
     * look, while bemail keeps its last value.
     */
    class EmailEditLis implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString().trim())) {
                // Validate the email after the user stops typing for a while
                Message msg = new Message();
                msg.obj = s.toString().trim();
                handler.sendMessageDelayed(msg, 2000);
            } else {
                if (handler != null) {
                    handler.removeMessages(0);
                }
                setBgAndText(mEmail, 1, llEmail, tipEmail, imageEmail, "Email");
            }
        }
    }

    /**
     * Checks the trimmed password on every change. Lengths from 6 to 16 set bpsw and the valid
     * look, and anything else sets the error look and clears bpsw before the button state is
     * refreshed.
     */
    class PswditLis implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String psd = mPassword.getText().toString().trim();
            if (psd.length() < 6 || psd.length() > 16) {
                setBgAndText(mPassword, 3, llPassword, tipPassword, imagePassword, "Password must be 6-16 characters");
                bpsw = false;
            } else {
                setBgAndText(mPassword, 2, llPassword, tipPassword, imagePassword, "Password");
                bpsw = true;
            }
            setNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * A clickable span that sends taps to the given listener and draws its text in the splash
     * colour. The default draw state is not called, so no underline is set here.
     */
    class TermsClickable extends ClickableSpan {

        private final View.OnClickListener mListener;

        public TermsClickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorSplash));
        }
    }

    /**
     * Works the same way as TermsClickable, for the privacy link.
     */
    class PrivacyClickable extends ClickableSpan {

        private final View.OnClickListener mListener;

        public PrivacyClickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorSplash));
        }
    }

    /**
     * On focus, the password field shows the editing look and the check icon only if the length is
     * already 6 to 16. On blur, it is painted valid or in error by the same rule.
     */
    class PasswordFocusLis implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                setBgAndText(mPassword, 1, llPassword, tipPassword, imagePassword, "Password");

                String psd = mPassword.getText().toString().trim();
                if (psd.length() < 6 || psd.length() > 16) {
                    imagePassword.setVisibility(View.GONE);
                } else {
                    imagePassword.setVisibility(View.VISIBLE);
                }
            } else {

                String psd = mPassword.getText().toString().trim();
                if (psd.length() < 6 || psd.length() > 16) {
                    setBgAndText(mPassword, 3, llPassword, tipPassword, imagePassword, "Password must be 6-16 characters");
                } else {
                    setBgAndText(mPassword, 2, llPassword, tipPassword, imagePassword, "Password");
                }
            }
        }
    }

    /**
     * On focus, the email field shows the editing look, with the check icon only for an already
     * valid address. On blur, it is painted valid or in error right away, without waiting for the
     * delayed handler check.
     */
    class EmaiFocusLis implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                setBgAndText(mEmail, 1, llEmail, tipEmail, imageEmail, "Email");
                String email = mEmail.getText().toString().trim();
                if (Validation.isValidEmail(email)) {
                    imageEmail.setVisibility(View.VISIBLE);
                } else {
                    imageEmail.setVisibility(View.GONE);
                }
            } else {
                String email = mEmail.getText().toString().trim();
                if (Validation.isValidEmail(email)) {
                    setBgAndText(mEmail, 2, llEmail, tipEmail, imageEmail, "Email");
                    // A valid address is reported to analytics each time the email field loses
                    // focus.
                    AnalyticsUtil.email(getActivity(), mEmail.getText().toString());
                } else {
                    setBgAndText(mEmail, 3, llEmail, tipEmail, imageEmail, "Email must be valid");
                }
            }
        }
    }

    /**
     * On focus, the phone field repeats the watcher's icon rule for the current code. On blur,
     * judgePhoneNum paints the field valid or in error.
     */
    class PhoneFocusLis implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                setBgAndText(reg_phoneNew, 1, llPhone, tipPhone, imagePhone, "Mobile Number");
                regSendPhone = getPhoneNum(reg_phoneNew);
                if (countryCode == 1) {
                    if (regSendPhone.length() == 10) {
                        imagePhone.setVisibility(View.VISIBLE);
                    } else {
                        imagePhone.setVisibility(View.GONE);
                    }
                } else {
                    if (regSendPhone.length() >= 3) {
                        imagePhone.setVisibility(View.INVISIBLE);
                    } else {
                        imagePhone.setVisibility(View.GONE);
                    }
                }
            } else {
                judgePhoneNum();
            }
        }
    }

    /**
     * Implemented by the host activity. On a 200 reply, onFormPageSubmitSuccess receives the
     * digit-only phone and the exact map sent to the server.
     */
    public interface OnFormFragmentListener {
        void onFormPageSubmitSuccess(String phone, HashMap<String, String> data);

        void onFormPageSubmitFailed();
    }
}
