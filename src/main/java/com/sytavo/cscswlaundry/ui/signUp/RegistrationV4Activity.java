/*
 * Runs an email-and-password sign-up screen: it validates the two fields as the user types, sends
 * a registration request, then signs the new account in with the same credentials and opens the
 * main screen. onResume chooses which pair of input fields is live (plain EditTexts, or
 * PhoneEditextView fields when accessibility is on), points mEmail and mPassword at that pair, and
 * every later listener and check reads through those two references. Validity is tracked in bemail
 * and bpsw, and setNextButton restyles the sign-up button from them. A 403 on registration
 * triggers one API-key renewal and retry, tracked by keyRenewed. A successful sign-in copies the
 * reply into AppConfig's static fields before saving them.
 */
package com.sytavo.cscswlaundry.ui.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.callbacks.SimpleTextWatcher;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.FinishPageEvent;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.responseModels.SigninResponse;
import com.sytavo.cscswlaundry.ui.CommWebActivity;
import com.sytavo.cscswlaundry.ui.LoginBaseActivty;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.signIn.SigninFormActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.cscswlaundry.utils.Validation;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationV4Activity extends LoginBaseActivty implements View.OnClickListener {

    @BindView(R.id.login_with_email_tv)
    TextView login_with_email_tv;
    @BindView(R.id.signup_reg_btn)
    Button signup_reg_btn;
    @BindView(R.id.image_password)
    ImageView imagePassword;
    @BindView(R.id.image_email)
    ImageView imageEmail;
    @BindView(R.id.image_open)
    ImageView imageOpen;
    @BindView(R.id.reg_email)
    EditText mEmailNormal;
    @BindView(R.id.reg_pwrd)
    EditText mPasswordNormal;
    /**
     * Point at whichever input pair is active. setUpEmailPassword assigns them, so they are null
     * until the first onResume.
     */
    EditText mPassword;
    EditText mEmail;
    /**
     * Used instead of the plain fields while accessibility is enabled. The unused pair is hidden
     * and its text moved across.
     */
    @BindView(R.id.reg_email_fixed)
    PhoneEditextView mEmailFixed;
    @BindView(R.id.reg_pwrd_fixed)
    PhoneEditextView mPasswordFixed;
    @BindView(R.id.ll_password)
    LinearLayout llPassword;
    @BindView(R.id.ll_email)
    LinearLayout llEmail;
    @BindView(R.id.tip_password)
    TextView tipPassword;
    @BindView(R.id.tip_email)
    TextView tipEmail;
    @BindView(R.id.title_left_text)
    TextView title_left_text;
    @BindView(R.id.title_text_title)
    TextView title_text_title;
    @BindView(R.id.terms_privacy_tv)
    TextView terms_privacy_tv;
    @BindView(R.id.tv_terms_btn)
    TextView tv_terms_btn;
    @BindView(R.id.tv_privacy_btn)
    TextView tv_privacy_btn;
    /**
     * Both start false. bemail is set by checkEmail and bpsw by the password watcher, and
     * setNextButton needs both true to style the button as enabled.
     */
    private boolean bemail, bpsw = false;

    /**
     * True means the password is masked. Each tap on the eye icon flips it and passes it to
     * setEye.
     */
    private boolean isSee = true;
    // True from a 403 that renews the API key until the next reply: a second 403 renews no more.
    private boolean keyRenewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only wiring that does not depend on the active input pair is done here. The field
        // listeners are attached in onResume, after the pair is chosen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_v4);
        ButterKnife.bind(this);

        tv_terms_btn.setOnClickListener(termsClickListener);
        tv_privacy_btn.setOnClickListener(privacyClickListener);

        imageOpen.setOnClickListener(this);
        imageOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));

        title_text_title.setText("Sign Up");
        title_left_text.setVisibility(View.VISIBLE);

        setTermsandConditionsView();

        login_with_email_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching to sign-in finishes this screen, so back does not return to the
                // sign-up form.
                startActivity(new Intent(RegistrationV4Activity.this, SigninFormActivity.class));
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // setUpEmailPassword must run first: setNextButton and all later checks act on mEmail and
        // mPassword, which it assigns.
        setUpEmailPassword();
        setNextButton();
    }

    private void setUpEmailPassword() {
        // Resets both pairs to state 1. This is the only call site that passes "yes" as the last
        // argument; every other call passes "no".
        setBgAndText(mEmailFixed, 1, llEmail, tipEmail, imageEmail, "Email", "yes");
        setBgAndText(mPasswordFixed, 1, llPassword, tipPassword, imagePassword, "Password", "yes");
        setBgAndText(mEmailNormal, 1, llEmail, tipEmail, imageEmail, "Email", "yes");
        setBgAndText(mPasswordNormal, 1, llPassword, tipPassword, imagePassword, "Password", "yes");

        // Trimmed text is moved from the hidden pair into the shown one, so switching
        // accessibility between pauses keeps what was typed. Any leading or trailing spaces are
        // lost in the move.
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            if (mEmailNormal.getText().toString().trim().length() != 0) {
                mEmailFixed.setText(mEmailNormal.getText().toString().trim());
                mEmailNormal.setText("");
            }

            if (mPasswordNormal.getText().toString().trim().length() != 0) {
                mPasswordFixed.setText(mPasswordNormal.getText().toString().trim());
                mPasswordNormal.setText("");
            }

            // From here on only this pair receives listeners, focus and validation.
            mEmail = mEmailFixed;
            mPassword = mPasswordFixed;
            mEmail.setVisibility(View.VISIBLE);
            mPassword.setVisibility(View.VISIBLE);
            mEmailNormal.setVisibility(View.GONE);
            mPasswordNormal.setVisibility(View.GONE);

        } else {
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
            mEmail.setVisibility(View.VISIBLE);
            mPassword.setVisibility(View.VISIBLE);
            mEmailFixed.setVisibility(View.GONE);
            mPasswordFixed.setVisibility(View.GONE);

        }


        signup_reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NewAppUtils.hideSoftKeyboard(RegistrationV4Activity.this, tv_privacy_btn);
                // Passes the untrimmed text, whereas the focus and typing checks trim it. For
                // example, " abcde " is 7 characters here but only 5 when trimmed.
                toValidate(mEmail.getText().toString(), mPassword.getText().toString());
            }
        });
        title_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEmail.setOnFocusChangeListener(new EmaiFocusLis());
        mEmail.addTextChangedListener(new EmailEditLis());


        mPassword.setOnFocusChangeListener(new PasswordFocusLis());
        mPassword.addTextChangedListener(new PswditLis());
        mPassword.setOnEditorActionListener(new PassEditorActionLis());

        // A tap on the password field clears any error styling back to state 1 without
        // re-validating.
        mPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBgAndText(mPassword, 1, llPassword, tipPassword, imagePassword, "Password", "no");

            }
        });
        // Sets the input type in code, so the email keyboard is used whichever pair is active.
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setFocusable(true);
        mEmail.setFocusableInTouchMode(true);
        mEmail.requestFocus();
        // The keyboard is shown 500 ms later, presumably so the focus request has taken effect
        // when it opens.
        mEmail.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewAppUtils.showSoftKeyboard(RegistrationV4Activity.this, mEmail);
            }
        }, 500);
    }


    @Override
    public void onClick(View v) {
        // Only the eye icon is routed here; the other buttons have their own listeners.
        int vId = v.getId();
        if (vId == R.id.image_open) {
            if (isSee) {
                isSee = false;
            } else {
                isSee = true;
            }
            setEye(isSee);
        }

    }

    /**
     * Re-checks both fields and stops at the first failure, showing state 3 with a message. Only
     * when both pass does it mark them state 2, log analytics and post the registration. It is
     * also called again after a successful key renewal, so it must not depend on state from a
     * previous call.
     */
    private void toValidate(String email, String psw) {
        if (!Validation.isValidEmail(email)) {
            setBgAndText(mEmail, 3, llEmail, tipEmail, imageEmail, "Email must be valid", "no");
            return;
        }

        // The allowed length is 6 to 16 inclusive: 5 characters fails, and 6 or 16 pass.
        if (psw.length() < 6 || psw.length() > 16) {
            setBgAndText(mPassword, 3, llPassword, tipPassword, imagePassword, "Password must be 6-16 characters", "no");
            return;
        }

        setBgAndText(mEmail, 2, llEmail, tipEmail, imageEmail, "Email", "no");
        setBgAndText(mPassword, 2, llPassword, tipPassword, imagePassword, "Password", "no");

        AnalyticsUtil.email(RegistrationV4Activity.this, email);
        AnalyticsUtil.regSubmit(RegistrationV4Activity.this, email, "", "standard", "A");

        // confirm_password is always the same value as password, because the form has no confirm
        // field.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", psw);
        params.put("confirm_password", psw);
        params.put("sitecode", AppConfig.SITE_CODE);
        params.put("location_code", AppConfig.LOCATION_CODE);
        params.put("app_type", "2");
        params.put("referring_uid", AppConfig.referring_uid);
        params.put("app_token", AppConfig.uniqueID);
        // Stays visible through the sign-in in startLogin. It is dismissed by whichever step ends
        // the flow.
        LoadingDialog.show(this, "Creating Account");
        WbApiModule.registeCommrWithEmail(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                String errString = Utils.getErrorFromResponse(response);
                // Worked cases. The first 403 has keyRenewed false, so it becomes true and the key
                // is renewed, then the form is retried. If the retry also gets 403, keyRenewed is
                // true, so it becomes false and the error dialog is shown instead of looping. Any
                // other code resets it to false.
                keyRenewed = response.code() == 403 && !keyRenewed;
                if (response.code() == 200) {
                    // On success the loading dialog is left open, and sign-in starts with the
                    // values captured at submit time.
                    startLogin(email, psw);
                } else if (keyRenewed) {
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            // Re-reads the live fields rather than the captured email and psw, so
                            // edits made during renewal are what get sent.
                            toValidate(mEmail.getText().toString(), mPassword.getText().toString());
                        }

                        @Override
                        public void onFail() {
                            // Cleared so that a later 403 can try renewal again.
                            keyRenewed = false;
                            LoadingDialog.dismiss();
                            CommonDialog.openCustomDialog(RegistrationV4Activity.this, "No Internet Connection",
                                    "Make sure your device is connected to the internet");
                        }
                    });
                } else {
                    LoadingDialog.dismiss();
                    // The duplicate-account case is detected by a substring of the server's error
                    // text. If that wording changes, the generic error dialog is shown instead.
                    if (errString.contains("Email is already used by another user")){
                        open_two_button_CustomDialog(RegistrationV4Activity.this, "This email is already connected to an account.", "Do you want to log in instead?");
                    }else {
                        // After the error is dismissed, focus and the keyboard return to the email
                        // field after the same 500 ms delay used on resume.
                        CommonDialog.openSingleDialog(RegistrationV4Activity.this, "", errString, "", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mEmail.setFocusable(true);
                                mEmail.setFocusableInTouchMode(true);
                                mEmail.requestFocus();
                                mEmail.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewAppUtils.showSoftKeyboard(RegistrationV4Activity.this, mEmail);
                                    }
                                }, 500);
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                // A transport failure of any kind is reported as having no connection.
                LoadingDialog.dismiss();
                CommonDialog.openCustomDialog(RegistrationV4Activity.this, "No Internet Connection",
                        "Make sure your device is connected to the internet");
            }
        }, params);

    }

    /**
     * Builds a borderless two-button dialog from a layout. "Log in" opens sign-in and finishes
     * this screen, while the other button only closes the dialog.
     */
    private void open_two_button_CustomDialog(Context mContext, String title, String msg) {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot close it. Only its two buttons dismiss
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_two_button_alert_dialog);
        TextView title_tv = dialog.findViewById(R.id.title_tv);
        TextView msg_tv = dialog.findViewById(R.id.msg_tv);
        TextView login_tv = dialog.findViewById(R.id.login_tv);
        TextView dismiss_tv = dialog.findViewById(R.id.dismiss_tv);

        title_tv.setText(title);
        msg_tv.setText(msg);


        login_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(RegistrationV4Activity.this, SigninFormActivity.class));
                finish();
            }
        });

        dismiss_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Signs in with the credentials just registered. On a non-null body it fills the session
     * fields in AppConfig, persists them, logs analytics and opens the main screen.
     */
    public void startLogin(final String email, final String pw) {
        Map<String, String> params = new HashMap<>();
        params.put("login", email);
        params.put("password", pw);

        WbApiModule.signinRequest(new Callback<SigninResponse>() {
            @Override
            public void onResponse(Call<SigninResponse> call, Response<SigninResponse> response) {
                // Dismissed first, so the loading dialog closes on every outcome of the sign-in
                // reply.
                LoadingDialog.dismiss();
                // A missing body covers non-2xx replies as well as empty ones, and both end in the
                // generic error dialog.
                if (response.body() != null) {
                    // Each reply field is copied with null mapped to "", so later readers of
                    // AppConfig never see null from this path.
                    if (response.body().userId != null) {
                        AppConfig.USER_ID = response.body().userId;
                    } else {
                        AppConfig.USER_ID = "";
                    }
                    if (response.body().accountNo != null) {
                        AppConfig.ACNT_NO = response.body().accountNo;
                    } else {
                        AppConfig.ACNT_NO = "";
                    }
                    if (response.body().accountBalance != null) {
                        AppConfig.ACNT_BALANCE = response.body().accountBalance;
                    } else {
                        AppConfig.ACNT_BALANCE = "";
                    }
                    if (response.body().token != null) {
                        AppConfig.USER_TOKEN = response.body().token;
                    } else {
                        AppConfig.USER_TOKEN = "";
                    }
                    // The user name is the email that was typed, not a value from the reply.
                    AppConfig.USER_NAME = email;
                    if (response.body().cardBalance != null) {
                        AppConfig.CARD_BALANCE = response.body().cardBalance;
                    } else {
                        AppConfig.CARD_BALANCE = "";
                    }
                    if (response.body().bonus != null) {
                        AppConfig.IS_GET_BONUS = response.body().bonus;
                    } else {
                        AppConfig.IS_GET_BONUS = "";
                    }
                    if (response.body().referring != null) {
                        AppConfig.REFERRING = response.body().referring;
                    } else {
                        AppConfig.REFERRING = "";
                    }
                    if (response.body().referred != null) {
                        AppConfig.REFERRED = response.body().referred;
                    } else {
                        AppConfig.REFERRED = "";
                    }
                    if (response.body().accountReferred != null) {
                        AppConfig.AMOUNT_REFERRED = response.body().accountReferred;
                    } else {
                        AppConfig.AMOUNT_REFERRED = "";
                    }
                    if (response.body().userLevel != null) {
                        AppConfig.USER_LEVEL = response.body().userLevel;
                    } else {
                        AppConfig.USER_LEVEL = "";
                    }

                    Utils.initialiseIterbale(true, RegistrationV4Activity.this);
                    // saveUserInfo runs after every AppConfig field above is assigned; moving it
                    // earlier would persist stale or empty values.
                    ConfigManager.saveUserInfo();

                    // The privacy flag is set to "1", saved, and tied to the new user id.
                    AppConfig.SHOW_PIRVACY = "1";
                    ConfigManager.savePrivacy(AppConfig.SHOW_PIRVACY);
                    ConfigManager.savePrivacyList(AppConfig.USER_ID);

                    AnalyticsUtil.regSuccess(RegistrationV4Activity.this, AppConfig.USER_NAME, AppConfig.USER_PHONE,
                            "standard", "A");
                    AnalyticsUtil.loginSuccess(RegistrationV4Activity.this, "standard");

                    // Records that this session did not come from a social sign-in.
                    MMKV.defaultMMKV().encode("fromGoogleAndFB", false);
                    Intent intent = new Intent(RegistrationV4Activity.this, MainActivityV2.class);
                    startActivity(intent);
                    // Posted on the default EventBus after the main screen is started, so any
                    // subscribed screens can close themselves.
                    EventBus.getDefault().post(new FinishPageEvent(true));
                    finish();
                } else {
                    CommonDialog.openCustomDialog(RegistrationV4Activity.this, "Error",
                            "Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<SigninResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openCustomDialog(RegistrationV4Activity.this, "No Internet Connection",
                        "Make sure your device is connected to the internet");
            }
        }, params);
    }

    /**
     * @param type 1 change-->text   2 focus leave
     */
    private void checkEmail(int type) {
        // The email is trimmed before validation. type 2 comes from losing focus and is the only
        // case that logs the email to analytics; type 1 comes from the delayed typing check.
        if (!Validation.isValidEmail(mEmail.getText().toString().trim())) {
            bemail = false;
            setBgAndText(mEmail, 3, llEmail, tipEmail, imageEmail, "Email must be valid",
                    "no");
        } else {
            setBgAndText(mEmail, 2, llEmail, tipEmail, imageEmail, "Email", "no");
            bemail = true;
            if (type == 2)
                AnalyticsUtil.email(RegistrationV4Activity.this, mEmail.getText().toString());
        }
    }

    /**
     * Only restyles the field with the trimmed 6–16 rule. bpsw is updated by the text watcher, not
     * here.
     */
    private void checkPassWord() {
        String s = mPassword.getText().toString().trim();
        if (s.length() < 6 || s.length() > 16) {
            setBgAndText(mPassword, 3, llPassword, tipPassword, imagePassword, "Password must be "
                    + "6-16 characters", "no");
        } else {
            setBgAndText(mPassword, 2, llPassword, tipPassword, imagePassword, "Password", "no");
        }
    }

    public void setNextButton() {
        // Both flags must be true. The text color is the same in both branches; only the
        // background and clickability change.
        if (bemail && bpsw) {
            signup_reg_btn.setClickable(true);
            signup_reg_btn.setTextColor(getResources().getColor(R.color.col01));
            signup_reg_btn.setBackground(getResources().getDrawable(R.drawable.btn_reg));
        } else {
            signup_reg_btn.setClickable(false);
            signup_reg_btn.setTextColor(getResources().getColor(R.color.col01));
            signup_reg_btn.setBackground(getResources().getDrawable(R.drawable.btn_reg_un_selected));
        }
    }


    /**
     * Switch password display mode
     */
    public void setEye(boolean masked) {
        if (masked) {
            // Either transformation puts the cursor at position 0, so setSelection moves it back
            // to the end of the text.
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageOpen.setImageResource(R.drawable.ic_hide_password);
            mPassword.setSelection(mPassword.getText().toString().length());
            // The accessibility description is updated together with the icon, so screen readers
            // announce the current state.
            imageOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
        } else {
            imageOpen.setContentDescription(getString(R.string.talk_signup_eyes_active));
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageOpen.setImageResource(R.drawable.ic_password_show);
            mPassword.setSelection(mPassword.getText().toString().length());
        }
    }

    /**
     * Focus gained clears the field to state 1. Focus lost runs the length check and shows state 3
     * or 2.
     */
    class PasswordFocusLis implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                setBgAndText(mPassword, 1, llPassword, tipPassword, imagePassword, "Password", "no");
            } else {
                checkPassWord();
            }
        }
    }

    /**
     * Recomputes bpsw on every edit using the trimmed length, then restyles the field and the
     * button at once. Password feedback is therefore immediate, while email feedback is delayed.
     */
    class PswditLis extends SimpleTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String pwd = mPassword.getText().toString().trim();

            if (pwd.length() < 6 || pwd.length() > 16) {
                bpsw = false;
            } else {
                bpsw = true;
            }

            checkPassWord();
            setNextButton();
        }
    }

    /**
     * Mirrors the password focus listener. Losing focus validates immediately with type 2, so the
     * analytics log happens here.
     */
    class EmaiFocusLis implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                setBgAndText(mEmail, 1, llEmail, tipEmail, imageEmail, "Email", "no");
            } else {
                checkEmail(2);
            }
        }
    }

    /**
     * Non-empty text schedules a check 2000 ms later through the handler. Clearing the field
     * cancels pending checks and resets the style, so an empty field shows no error.
     */
    class EmailEditLis extends SimpleTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String email = s.toString().trim();
            if (!TextUtils.isEmpty(email)) {
                // A new Message has what == 0, which is the value removeMessages(0) matches below.
                Message message = new Message();
                handler.sendMessageDelayed(message, 2000);
            } else {
                if (handler != null) {
                    handler.removeMessages(0);
                }
                setBgAndText(mEmail, 1, llEmail, tipEmail, imageEmail, "Email", "no");
            }
        }

    }

    class PassEditorActionLis implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the action, so the IME does
            // not also run its default behaviour.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Pressing Done validates the password and hides the keyboard. It does not submit
                // the form.
                checkPassWord();
                NewAppUtils.hideSoftKeyboard(RegistrationV4Activity.this, mPassword);
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when leaving, so it does not stay open over the next screen.
        NewAppUtils.hideSoftKeyboard(this, tv_privacy_btn);
    }

    /*setTextView*/
    private void setTermsandConditionsView() {
        //Custom string
        String str = "By tapping Sign Up and using WashHub App, you agree to our Terms of Service and confirm that you have read WashHub App's Privacy Policy.";

        //Clickable text
        ClickableSpan terms_service = new ClickableSpan() {
            // Opens the terms page in the in-app web screen, passing its title and address as
            // extras.
            @Override
            public void onClick(View widget) {
                NewAppUtils.hideSoftKeyboard(RegistrationV4Activity.this, tv_textTitle);
                Intent intent = new Intent(RegistrationV4Activity.this, CommWebActivity.class);
                intent.putExtra("title", getText(R.string.title_terms));
                intent.putExtra("openUrl", "https://www.washhub.example/terms-conditions/");
                startActivity(intent);
            }

            // Keeps the span's default link styling but removes the underline. Its color comes
            // from the ForegroundColorSpan set below.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Same as the terms span, but it opens the privacy page with a fixed title.
        ClickableSpan wb_privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NewAppUtils.hideSoftKeyboard(RegistrationV4Activity.this, tv_textTitle);
                Intent intent = new Intent(RegistrationV4Activity.this, CommWebActivity.class);
                intent.putExtra("title", "Privacy Policy");
                intent.putExtra("openUrl", "https://www.washhub.example/privacy-policy/");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        //set the clickable text start and end position
        int termsStart = str.indexOf("Terms of Service");
        // "Terms of Service" is 16 characters, so the span covers [start, start + 16).
        int termsEnd = termsStart + "Terms of Service".length();
        int privacyStart = str.indexOf("Privacy Policy");
        // "Privacy Policy" is 14 characters and appears once in str, so indexOf finds the linked
        // occurrence.
        int privacyEnd = privacyStart + "Privacy Policy".length();
        SpannableString spannableString = new SpannableString(str);
        // EXCLUSIVE_EXCLUSIVE stops the spans growing if text is inserted at their edges.
        spannableString.setSpan(terms_service, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(wb_privacy, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //Setting the color text
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSplash)), termsStart, termsEnd, 0);
        // The same color span is applied over the privacy range.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSplash)), privacyStart, privacyEnd, 0);
        //Make the text clickable
        terms_privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod is set just before this, so taps on the spans reach their onClick.
        terms_privacy_tv.setText(spannableString, TextView.BufferType.SPANNABLE);
        terms_privacy_tv.setSelected(true);
    }


    /**
     * Every touch anywhere on the screen hides the keyboard of the focused view before the event
     * is delivered. Fields get it back through their own focus or click handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.dispatchTouchEvent(event);
    }


    /**
     * Runs the delayed email check posted by EmailEditLis on the thread that created the activity.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Type 1 marks this as a typing-triggered check, so no analytics event is logged.
            // setNextButton follows so the button reflects the new bemail.
            checkEmail(1);
            setNextButton();
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });
}
