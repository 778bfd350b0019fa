/*
 * Collects the remaining sign-up details for a user who arrives from a Facebook, Google or Apple
 * login, then either creates the account at once or validates the entered phone and hands off to a
 * further registration screen. onCreate reads the provider name, the flow name and a map of
 * provider data from the intent. onResume picks which email field is live, lays out the screen for
 * the provider in initView and attaches the input listeners. Text and focus listeners keep two
 * validity flags, which setNextButton turns into the Next button's clickable state. A
 * FinishPageEvent on the shared EventBus closes this screen after a successful registration.
 */
package com.sytavo.cscswlaundry.ui.signUp;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.callbacks.SimpleTextWatcher;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.FinishPageEvent;
import com.sytavo.cscswlaundry.models.ValidateUserResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.ThirdPartyRegisterResponse;
import com.sytavo.cscswlaundry.ui.LoginBaseActivty;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommmonPopWindow;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.cscswlaundry.utils.Validation;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds on LoginBaseActivty, whose chain supplies the title-bar views tv_leftText and
 * tv_rightText and the setTitleWithBothText, setBgAndText and getPhoneNum helpers called here.
 */
public class Register3thV4Activity extends LoginBaseActivty {


    @BindView(R.id.reg3th_iv_logo)
    ImageView reg3thIvLogo;
    @BindView(R.id.reg3th_tv_tip)
    TextView reg3thTvTip;
    /**
     * Two email inputs share one slot: onResume shows exactly one of this and regEmailFixed,
     * depending on whether accessibility is on.
     */
    @BindView(R.id.reg3th_ed_email)
    EditText regEmailNormal;
    @BindView(R.id.reg3th_ed_email_fixed)
    PhoneEditextView regEmailFixed;
    @BindView(R.id.reg3th_ll_email)
    LinearLayout ll_email;
    @BindView(R.id.reg3th_tip_email)
    TextView tipEmail;
    /**
     * Check mark beside the email, visible only after the last checkEmail call found the address
     * valid.
     */
    @BindView(R.id.reg3th_iv_passCheck)
    ImageView imageEmail;
    @BindView(R.id.reg3th_tip_phone)
    TextView tipPhone;
    @BindView(R.id.tv_privacy_btn)
    TextView tv_privacy_btn;
    @BindView(R.id.tv_terms_btn)
    TextView tv_terms_btn;

    /**
     * Phone check mark; besides showing validity, initView reads its visibility to seed
     * isCurrPhone when the phone section appears.
     */
    @BindView(R.id.reg3th_image_phone)
    ImageView imagePhone;
    @BindView(R.id.reg3th_ll_phone)
    LinearLayout llPhone;

    @BindView(R.id.reg3th_reg_phone)
    PhoneEditextView regPhone;
    @BindView(R.id.reg3th_ll_phone_view)
    LinearLayout llPhoneView;
    /**
     * Replaced in onCreate by the "source" extra; initView then branches on "facebook", "apple"
     * and "google".
     */
    private String source = "facebook";
    /**
     * Points at whichever email field onResume made visible; every email read and write goes
     * through it, so it must be set before initView runs.
     */
    private EditText regEmail;

    /**
     * All but register_flow come from the intent map; email is later overwritten by checkEmail
     * with whatever the user typed, and that value is what both requests send.
     */
    private String userid, email, apple_identity_token , register_flow = "";
    
    @BindView(R.id.text_countryCode)
    TextView textCountryCode;
    /**
     * Dial code from the country popup; 1 turns on US-style formatting and the exact-10 length
     * rule, any other value needs only 3 characters.
     */
    int countryCode = 1;
    /**
     * Refreshed from regPhone on every phone text change; checkPhoneNum and requestCheckPhone read
     * this cached value rather than the field.
     */
    private String phoneNum = "";

    /**
     * The intent's provider map; requestCheckPhone writes phone, email and country code into it
     * and forwards the same map to the next screen.
     */
    private HashMap<String, String> thirdPartyData;

    /**
     * Both start true. A field only blocks Next once initView or a listener finds it invalid, so
     * when no phone section is shown, only the email gates the button.
     */
    private boolean isCurrMail = true, isCurrPhone = true;
    /**
     * True from a 403 that renews the API key until the next reply: a second 403 renews no more.
     */
    private boolean keyRenewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3th_v4);
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy, so onFinishPage can close this screen for
        // as long as it exists.
        EventBus.getDefault().register(this);

        setTitleWithBothText("Sign Up", "Cancel", "Next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewAppUtils.hideSoftKeyboard(Register3thV4Activity.this, tv_privacy_btn);
                // Phone flow when no app token is stored or the flow extra asks for it; otherwise
                // the account is created directly with the token.
                if(TextUtils.isEmpty(AppConfig.uniqueID) || register_flow.equals("phone_number")) {
                    requestCheckPhone();
                } else {
                    requestRegist();
                }
            }
        });
        tv_leftText.setContentDescription("Cancel, button");

        // The 3rdData extra must be present: its keys are read straight away, and a missing key
        // yields null for that field.
        source = getIntent().getStringExtra("source");
        register_flow = getIntent().getStringExtra("register_flow");
        thirdPartyData = (HashMap<String, String>) getIntent().getSerializableExtra("3rdData");
        email = thirdPartyData.get("email");
        userid = thirdPartyData.get("userid");
        apple_identity_token = thirdPartyData.get("apple_identity_token");

        LogUtils.e("Register3thV4Activity", "userid " + userid + " source: " + source);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check if the accessibility enabled
        if (TalkBackUtils.isAccessibilityEnabled(this)) { //accessibility is available
            // Moves any typed address into the accessibility-friendly field so switching TalkBack
            // between resumes keeps the input.
            if (regEmailNormal.getText().toString().trim().length() != 0) {
                regEmailFixed.setText(regEmailNormal.getText().toString().trim());
                regEmailNormal.setText("");
            }
            // Assigned before initView, which dereferences regEmail on every branch.
            regEmail = regEmailFixed;
            regEmailFixed.setVisibility(View.VISIBLE);
            regEmailNormal.setVisibility(View.GONE);
        } else {
            if (regEmailFixed.getText().toString().trim().length() != 0) {
                regEmailNormal.setText(regEmailFixed.getText().toString().trim());
                regEmailFixed.setText("");
            }
            regEmail = regEmailNormal;
            regEmail.setVisibility(View.VISIBLE);
            regEmailFixed.setVisibility(View.GONE);
        }

        // Runs on every resume, so the layout and listeners are reapplied each time the screen
        // returns to the front.
        initView();

        tv_terms_btn.setOnClickListener(termsClickListener);
        tv_privacy_btn.setOnClickListener(privacyClickListener);
        
        // 14 characters fits a fully formatted US number, for example "(123) 456-7890".
        regPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        regPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBgAndText(regPhone, 1, llPhone, tipPhone, "Mobile Number");
            }
        });
        regPhone.setOnEditorActionListener(new PhoneEditorActionLis());
        regPhone.setOnFocusChangeListener(new PhoneOnFocus());
        regPhone.addTextChangedListener(new PhoneEditLis());
        
        // Evaluates the flags initView just seeded so the button starts in the right state.
        setNextButton();
    }

    private void initView() {
        // With Facebook the email may be missing, in which case it becomes an editable, required
        // field; Google and Apple always show it read-only.
        if (source.equals("facebook")) {
            reg3thIvLogo.setImageResource(R.drawable.facebook_f_icon);
            if (!TextUtils.isEmpty(email)) {
                regEmail.setText(email);
                ll_email.setFocusable(true);
                ll_email.setFocusableInTouchMode(true);

                // The phone section is shown only on the phone flow; seeding from the check mark
                // leaves isCurrPhone false until a valid number is typed.
                if(TextUtils.isEmpty(AppConfig.uniqueID) || register_flow.equals("phone_number")) {
                    isCurrPhone = imagePhone.getVisibility() == View.VISIBLE;
                    llPhoneView.setVisibility(View.VISIBLE);
                }
            } else { // Facebook no email
                // A missing Facebook email blocks Next until EmailTextListener sees a valid
                // address.
                isCurrMail = false;

                if(TextUtils.isEmpty(AppConfig.uniqueID) || register_flow.equals("phone_number")) {
                    isCurrPhone = imagePhone.getVisibility() == View.VISIBLE;
                    llPhoneView.setVisibility(View.VISIBLE);
                }

                reg3thIvLogo.setVisibility(View.GONE);
                setBgAndText(regEmail, 1, ll_email, tipEmail, "Email");
                regEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                regEmail.setFocusable(true);
                regEmail.setFocusableInTouchMode(true);

                regEmail.requestFocus();
                // Focus is requested at once, while the keyboard is opened 500 ms later by a
                // posted task.
                regEmail.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewAppUtils.showSoftKeyboard(Register3thV4Activity.this, regEmail);
                    }
                }, 500);
            }

            regEmail.addTextChangedListener(new EmailTextListener());
            regEmail.setOnFocusChangeListener(new EmailFocusListener());

            // The "complete your information" tip appears whenever the user still has something to
            // fill in: no token, no email, or the phone flow.
            if(TextUtils.isEmpty(AppConfig.uniqueID) || TextUtils.isEmpty(email) || register_flow.equals("phone_number")) {
                reg3thTvTip.setText("You’ll sign in to PayInnov with Facebook.\nPlease complete your account information.");
            }else {
                reg3thTvTip.setText("You’ll sign in to PayInnov Mobile with Facebook.\nTap Next to create your account.");
            }

        } else {// Not facebook
            // Google or apple
            regEmail.setText(email);
            // The provider's email cannot be edited, so only the phone (if shown) gates Next.
            regEmail.setCursorVisible(false);
            regEmail.setFocusable(false);
            regEmail.setFocusableInTouchMode(false);

            llPhoneView.setFocusable(true);
            llPhoneView.setFocusableInTouchMode(true);

            if (source.equals("apple")) {
                reg3thIvLogo.setImageResource(R.drawable.icon_apple_black);
                reg3thTvTip.setText("You’ll sign in to PayInnov Mobile with Apple. We’ll communicate with you using the email address you’ve shared with us. " +
                        "Tap Next to create your account.");
            } else {
                reg3thIvLogo.setImageResource(R.drawable.google_g_logo);
            }

            // Same phone-flow condition as in onClick; the section shown here must match which
            // request Next will send.
            if(TextUtils.isEmpty(AppConfig.uniqueID) || register_flow.equals("phone_number")) {
                isCurrPhone = imagePhone.getVisibility() == View.VISIBLE;
                llPhoneView.setVisibility(View.VISIBLE);
                if (source.equals("google")) {
                    reg3thTvTip.setText("You’ll sign in to PayInnov Mobile with Google.\nPlease complete your account information.");
                }
            }else {
                if (source.equals("google")) {
                    reg3thTvTip.setText("You’ll sign in to PayInnov Mobile with Google.\nTap Next to create your account.");
                }
            }
        }
    }

    @OnClick(R.id.text_countryCode)
    public void onViewClicked() {
        CommmonPopWindow.showUser(Register3thV4Activity.this, textCountryCode, new CommmonPopWindow.UserClickListener() {
            @Override
            public void getUserPositon(int position) {
                // The popup's position value is used directly as the dial code and shown as "+"
                // plus that number.
                countryCode = position;
                textCountryCode.setText("+" + countryCode);
                regPhone.setEnabled(true);
                regPhone.setFocusable(true);
                regPhone.setFocusableInTouchMode(true);
                regPhone.requestFocus();

                // Code 1 caps input at the formatted US length; other codes have no practical cap.
                if (countryCode == 1) {
                    regPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                } else {
                    regPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                }

                // A number typed under the old code is cleared, because the formatting and length
                // rules just changed.
                if (!TextUtils.isEmpty(getPhoneNum(regPhone))) {
                    regPhone.setText("");
                    setBgAndText(regPhone, 1, llPhone, tipPhone, "Mobile Number");
                }
            }
        });
    }

    /**
     * Focus resets the phone field's style; leaving it shows a length error or the normal tip via
     * checkPhoneNum.
     */
    class PhoneOnFocus implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                setBgAndText(regPhone, 1, llPhone, tipPhone, "Mobile Number");
            } else {
                checkPhoneNum();
            }
        }
    }

    /**
     * Done on the keyboard validates the number and hides the keyboard; returning true consumes
     * the action so the default handling does not run.
     */
    class PhoneEditorActionLis implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                regPhone.setFocusable(true);
                regPhone.setFocusableInTouchMode(true);
                regPhone.requestFocus();
                checkPhoneNum();
                NewAppUtils.hideSoftKeyboard(Register3thV4Activity.this, regPhone);
                return true;
            }
            return false;
        }
    }

    /**
     * Formats US numbers as they are typed and updates the phone flag on every change, whatever
     * the country code.
     */
    class PhoneEditLis extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (countryCode == 1) {
                int len = s.toString().length();
                // count 0 means text was removed. Deleting the space of "(123) " leaves length 5,
                // so "123" is restored; deleting the 7 of "(123) 456-7" leaves length 10, so the
                // trailing dash is dropped.
                if (count == 0) {
                    if (len == 5) {
                        String temp = s.subSequence(1, 4).toString();
                        setTextStr(temp);
                    }
                    if (len == 10) {
                        String temp = s.subSequence(0, 9).toString();
                        setTextStr(temp);
                    }
                }

                // One character added. Typing a fourth digit, "1234", becomes "(123) 4"; typing
                // the next digit after "(123) 456", giving "(123) 4567", becomes "(123) 456-7".
                if (count == 1) {
                    if (len == 4) {
                        String head = s.subSequence(0, 3).toString();
                        len = s.toString().length();
                        String tail = s.subSequence(3, len).toString();
                        String temp = "(" + head + ") " + tail;
                        setTextStr(temp);
                    }
                    if (len == 10) {
                        String head = s.subSequence(0, 9).toString();
                        len = s.toString().length();
                        String tail = s.subSequence(9, len).toString();
                        String temp = head + "-" + tail;
                        setTextStr(temp);
                    }
                }
            }
            // Read after any reformatting, so the length checks below see the rewritten text.
            phoneNum = getPhoneNum(regPhone);
            if (countryCode == 1) {
                if (phoneNum.length() == 10) {
                    imagePhone.setVisibility(View.VISIBLE);
                    isCurrPhone = true;
                } else {
                    imagePhone.setVisibility(View.GONE);
                    isCurrPhone = false;
                }
            } else {
                // Non-US numbers pass with 3 or more characters; a US number must come back
                // exactly 10 long.
                if (phoneNum.length() >= 3) {
                    imagePhone.setVisibility(View.VISIBLE);
                    isCurrPhone = true;
                } else {
                    imagePhone.setVisibility(View.GONE);
                    isCurrPhone = false;
                }
            }

            setNextButton();
        }

        /**
         * Detaching this watcher around setText stops the rewrite from re-entering onTextChanged;
         * the cursor is then moved to the end.
         */
        public void setTextStr(String temp) {
            regPhone.removeTextChangedListener(this);
            regPhone.setText(temp);
            regPhone.setSelection(temp.length());
            regPhone.addTextChangedListener(this);
        }
    }

    /**
     * Gaining focus hides the logo and opens the keyboard; losing it validates with state 2.
     */
    private class EmailFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                reg3thIvLogo.setVisibility(View.GONE);
                setBgAndText(regEmail, 1, ll_email, tipEmail, "Email");
                NewAppUtils.showSoftKeyboard(Register3thV4Activity.this, regEmail);
            } else {
                checkEmail(2);
            }
        }
    }


    private class EmailTextListener extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank text leaves isCurrMail and the button as they were after the last non-blank
            // check.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                checkEmail(1);
                setNextButton();
            }
        }
    }

    /**
     * state 1 comes from typing and state 2 from losing focus; they only pick the style passed to
     * setBgAndText for a valid address, and any invalid address gets style 3 with an error tip.
     */
    private void checkEmail(int state) {
        email = regEmail.getText().toString().trim();

        if (Validation.isValidEmail(email)) {
            if (state == 1) {
                setBgAndText(regEmail, 1, ll_email, tipEmail, "Email");
            } else {
                setBgAndText(regEmail, 2, ll_email, tipEmail, "Email");
            }

            imageEmail.setVisibility(View.VISIBLE);
            isCurrMail = true;
        } else {
            setBgAndText(regEmail, 3, ll_email, tipEmail, "Email must be valid");
            isCurrMail = false;
            imageEmail.setVisibility(View.GONE);
        }

    }

    /**
     * Only styles the field and tip; the phone flag itself is set by PhoneEditLis, using the same
     * 10 and 3 length limits.
     */
    private void checkPhoneNum() {
        if (countryCode == 1) {
            if (phoneNum.length() < 10) {
                setBgAndText(regPhone, 3, llPhone, tipPhone, "Mobile number must be 10 digits");
            } else {
                setBgAndText(regPhone, 2, llPhone, tipPhone, "Mobile number");
            }
        } else {
            if (phoneNum.length() < 3) {
                setBgAndText(regPhone, 3, llPhone, tipPhone, "Please enter valid mobile number");
            } else {
                setBgAndText(regPhone, 2, llPhone, tipPhone, "Mobile number");
            }
        }

    }

    /**
     * Next is enabled only when both flags hold; a flag for a hidden section stays true, so it
     * never blocks.
     */
    public void setNextButton() {

        if (isCurrMail && isCurrPhone) {
            tv_rightText.setClickable(true);
            // Both branches set the same colour; only clickability and the spoken description
            // change.
            tv_rightText.setTextColor(getResources().getColor(R.color.col16));
            tv_rightText.setContentDescription(getString(R.string.talk_signup_next_btn_active));
        } else {
            tv_rightText.setClickable(false);
            tv_rightText.setTextColor(getResources().getColor(R.color.col16));
            tv_rightText.setContentDescription(getString(R.string.talk_signup_next_btn_inactive));
        }
    }

    /**
     * Creates the account in one call; on success the user is signed in and taken to the main
     * screen.
     */
    private void requestRegist() {
        AnalyticsUtil.email(this, email);
        AnalyticsUtil.regSubmit(this, email, "", source, "A");
        // This is a new local map, not the intent map field. app_token carries
        // AppConfig.uniqueID, which is non-empty on this path.
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("email", email);
        stringHashMap.put("userid", userid);
        stringHashMap.put("sitecode", AppConfig.SITE_CODE);
        stringHashMap.put("location_code", AppConfig.LOCATION_CODE);
        stringHashMap.put("app_type", "2");
        stringHashMap.put("referring_uid", AppConfig.referring_uid);
        stringHashMap.put("app_token", AppConfig.uniqueID);
        stringHashMap.put("apple_identity_token", apple_identity_token);

        LoadingDialog.show(Register3thV4Activity.this, "Creating Account");
        WbApiModule.registe3thWithEmail(new Callback<ThirdPartyRegisterResponse>() {
            @Override
            public void onResponse(Call<ThirdPartyRegisterResponse> call, Response<ThirdPartyRegisterResponse> response) {
                // The error text is taken from the response before the dialog is dismissed, so it
                // is ready for a non-200 reply.
                String error = Utils.getErrorFromResponse(response);

                LoadingDialog.dismiss();
                // Only 200 counts as success; each other status shows the server's error text in a
                // dialog.
                if (response.code() == 200) {
                    AppConfig.USER_ID = response.body().userId;
                    AppConfig.ACNT_NO = response.body().accountNo;
                    AppConfig.ACNT_BALANCE = response.body().accountBalance;
                    AppConfig.USER_TOKEN = response.body().token;
                    AppConfig.USER_NAME = response.body().email;
                    AppConfig.USER_PHONE = response.body().phone;
                    AppConfig.AUTO_REFILL = response.body().autorefill;
                    AppConfig.IS_GET_BONUS = response.body().bonus;
                    AppConfig.REFERRING = response.body().referring;
                    AppConfig.REFERRED = response.body().referred;
                    AppConfig.AMOUNT_REFERRED = response.body().accountReferred;
                    // Card balance is kept only when the reply carries a card number, otherwise it
                    // is reset to empty; a null user level likewise becomes empty.
                    if (response.body().cardNo != null) {
                        AppConfig.CARD_BALANCE = response.body().cardBalance;
                    } else {
                        AppConfig.CARD_BALANCE = "";
                    }
                    if (response.body().userLevel != null){
                        AppConfig.USER_LEVEL = response.body().userLevel;
                    }else{
                        AppConfig.USER_LEVEL = "";
                    }

                    // Persists the user fields just copied into AppConfig, so the order matters:
                    // copy first, then save.
                    ConfigManager.saveUserInfo();
                    Utils.initialiseIterbale(true, Register3thV4Activity.this);

                    AnalyticsUtil.regSuccess(Register3thV4Activity.this, email, AppConfig.USER_PHONE, source, "A");
                    AnalyticsUtil.loginSuccess(Register3thV4Activity.this, source);


                    // Flag in MMKV's default store recording that this sign-in came through a
                    // social provider.
                    MMKV.defaultMMKV().encode("fromGoogleAndFB", true);

                    Intent intent = new Intent(Register3thV4Activity.this, MainActivityV2.class);
                    startActivity(intent);
                    // Every registered page that receives this event with true finishes, this one
                    // included, so the sign-up screens close behind the main screen.
                    EventBus.getDefault().post(new FinishPageEvent(true));
                    finish();
                } else {
                    CommonDialog.openSingleDialog(Register3thV4Activity.this, "", error);
                }
            }

            @Override
            public void onFailure(Call<ThirdPartyRegisterResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                // Any transport failure is reported as a connectivity problem.
                CommonDialog.openSingleDialog(Register3thV4Activity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        }, stringHashMap);
    }


    /**
     * Validates the collected details with the server, then passes them on to
     * RegistrationV3Activity to finish sign-up.
     */
    public void requestCheckPhone() {
        AnalyticsUtil.regSubmit(Register3thV4Activity.this, email, "", source, "B");
        AnalyticsUtil.email(this, email);
        // Writes into the intent map itself, so a resend after a key renewal sends the latest
        // phone and email.
        thirdPartyData.put("phone", phoneNum);
        thirdPartyData.put("email", email);
        thirdPartyData.put("country_code", countryCode + "");
        thirdPartyData.put("apple_identity_token", apple_identity_token);
        thirdPartyData.put("userid", userid);
        LoadingDialog.show(this);
        WbApiModule.validateUser(new Callback<ValidateUserResponse>() {
            @Override
            public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                LoadingDialog.dismiss();

                int errorCode = response.code();
                String error = Utils.getErrorFromResponse(response);
                // Trace: flag false and 403 gives true, so a new key is fetched; flag true and 403
                // gives false, so the error dialog shows; any other status resets it to false.
                keyRenewed = errorCode == 403 && !keyRenewed;
                if (errorCode == 200) {
                    // On success this screen stays open underneath; toReg 3 and the source tell
                    // the next screen how the user arrived.
                    Intent intent = new Intent(Register3thV4Activity.this, RegistrationV3Activity.class);
                    intent.putExtra("data", thirdPartyData);
                    intent.putExtra("phone", thirdPartyData.get("phone"));

                    intent.putExtra("toReg", 3);
                    intent.putExtra("source", source);
                    startActivity(intent);
                } else if (keyRenewed) {
                    // On a first 403 a new key is requested, and the same check is re-sent once
                    // that succeeds.
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {

                            requestCheckPhone();
                        }

                        @Override
                        public void onFail() {
                            keyRenewed = false;
                            CommonDialog.openSingleDialog(Register3thV4Activity.this, "No Internet Connection", "Please check your setting or try again later");
                        }
                    });

                } else {
                    // The status code is passed to the dialog alongside the message.
                    CommonDialog.openSingleDialog(Register3thV4Activity.this, "", error, errorCode + "");
                }
            }

            @Override
            public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                // A transport failure shows the same wording as a failed key renewal.
                CommonDialog.openSingleDialog(Register3thV4Activity.this, "No Internet Connection", "Please check your setting or try again later");
            }

        }, thirdPartyData);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, not only on Next.
        NewAppUtils.hideSoftKeyboard(Register3thV4Activity.this, tv_privacy_btn);
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread even when the event
     * is posted from elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishPage(FinishPageEvent event) {
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen no longer receives
        // FinishPageEvent.
        EventBus.getDefault().unregister(this);
    }

}
