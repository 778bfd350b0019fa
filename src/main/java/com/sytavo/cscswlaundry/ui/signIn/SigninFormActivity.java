/*
 * Drives the email-and-password sign-in screen. It validates the two fields as the user types,
 * sends the login request, and on success either opens the main screen or asks the user to bind a
 * mobile number first. onResume picks the field pair that suits the accessibility state and points
 * etEmail/etPwd at it, and every later check reads those aliases. Field checks store their results
 * in bemail and bpsw, which setNextButton turns into the login button's enabled look. When the
 * account has no phone, the sign-in callback routes the user through a dialog or an inline panel
 * that validates a number and hands the collected credentials to RegistrationV3Activity.
 */
package com.sytavo.cscswlaundry.ui.signIn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.callbacks.SimpleTextWatcher;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.ValidateUserResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.SigninResponse;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV3Activity;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV4Activity;
import com.sytavo.cscswlaundry.utils.ActivityCallcycleManager;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommmonPopWindow;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.cscswlaundry.utils.Validation;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;
import com.sytavo.cscswlaundry.utils.customview.VerificationCodeView;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninFormActivity extends AppCompatActivity {
    /**
     * Clear button for the email field; EmailEditLis shows it only while the trimmed email text is
     * non-blank.
     */
    @BindView(R.id.cancel_img)
    ImageView cancel_img;

    /**
     * There are two pairs of email/password fields: these PhoneEditextView ones are used when
     * accessibility is on, and the plain EditText pair below otherwise. Only one pair is visible
     * at a time.
     */
    @BindView(R.id.et_email_fixed)
    PhoneEditextView mEmailFixed;
    @BindView(R.id.et_pwd_fixed)
    PhoneEditextView mPasswordFixed;

    @BindView(R.id.et_email)
    EditText mEmailNormal;
    @BindView(R.id.et_pwd)
    EditText mPasswordNormal;

    @BindView(R.id.image_open)
    ImageView image_open;
    @BindView(R.id.tip_email)
    TextView tip_email;
    @BindView(R.id.tip_password)
    TextView tip_password;
    @BindView(R.id.log_in_btn)
    Button log_in_btn;
    /**
     * Spinner overlay covering the form; while it is visible onBackPressed ignores the back key,
     * so every reply path hides it again.
     */
    @BindView(R.id.progress_bar_signin_form)
    RelativeLayout progressBar;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.btn_back)
    ImageView btn_back;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.tip_phone)
    TextView tipPhone;
    @BindView(R.id.text_countryCode)
    TextView text_countryCode;
    @BindView(R.id.reg_phone)
    PhoneEditextView reg_phone;
    /**
     * Inline phone-binding panel filled in by showNewConfirm; both the back key and btn_back hide
     * it and clear reg_phone.
     */
    @BindView(R.id.rl_confirm)
    LinearLayout rl_confirm;
    @BindView(R.id.tv_confirm)
    TextView tv_confirm;

    /**
     * Aliases for whichever email/password pair setUpEmailPassword made visible; they are null
     * until the first onResume.
     */
    private EditText etEmail, etPwd;
    private String TAG = "SigninFormActivity";
    //    显示眼睛或者闭上眼睛
    private boolean isSee = true;
    /**
     * Latest validity of the email and password; setNextButton makes login clickable only when
     * both are true.
     */
    private boolean bemail = false, bpsw = false;
    /**
     * Static, so the values from the last submit outlive this activity instance; the sign-in reply
     * saves them to AppConfig and both phone-binding requests send them again.
     */
    private static String emailStr = "", pwdStr = "";

    /**
     * Body of the most recent phone-validation request, passed as the "data" extra to
     * RegistrationV3Activity when validation succeeds.
     */
    private HashMap<String, String> mData;
    /**
     * Number read in the binding step; it is also written to AppConfig.USER_PHONE before the
     * request goes out.
     */
    private String tiedPhone = "";
    /**
     * Set to 2 just before either binding step runs, and passed on as the "toReg" extra.
     */
    private static int TO_REG;
    /**
     * Country code for the inline panel; the value 1 turns on the (xxx) xxx-xxxx formatting and
     * the 10-digit rule.
     */
    private int countryCode = 1;
    // True from a 403 that renews the API key until the next reply: a second 403 renews no more.
    private boolean keyRenewed;
    Context mContext;

    /**
     * Only the layout and bindings are set up here; the field wiring waits for onResume so it
     * follows the accessibility state at that moment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signin_form);
        ButterKnife.bind(this);
        mContext = this;
        tvSubmit.setVisibility(View.GONE);
    }

    /**
     * Runs on every return to the screen: the field pair is chosen again, the button is redrawn
     * from bemail/bpsw, and the saved user name is reloaded if no email is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpEmailPassword();
        setNextButton();
        initdata();
    }


    /**
     * 设置提示文本及其颜色
     *
     * @param editText
     * @param state    有焦点1;失去焦点2;错误3
     * @param tipName  提示文本控件
     * @param tipText  提示文本
     * @param flag     为"yes"且是密码框时，隐藏提示并显示hint
     */
    public void setBgAndText(EditText editText, int state, TextView tipName, String tipText, String flag) {
        // State 1 is the focused look: accent colour and an empty hint. The exception is a
        // "Password" tip with flag "yes", which is hidden and gets its hint back; that is how
        // setUpEmailPassword resets the password field. State 2 paints the neutral colour and 3
        // the error colour; any other state only sets the text and shows the tip.
        tipName.setText(tipText);
        tipName.setVisibility(View.VISIBLE);
        switch (state) {
            case 1:
                tipName.setTextColor(getResources().getColor(R.color.colorSplash));
                editText.setHint("");
                if (tipText.equalsIgnoreCase("Password")) {
                    if (flag.equalsIgnoreCase("yes")) {
                        editText.setHint("Password");
                        tipName.setTextColor(getResources().getColor(R.color.colb6));
                        tipName.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                tipName.setTextColor(getResources().getColor(R.color.col07));
                break;
            case 3:
                tipName.setTextColor(getResources().getColor(R.color.col06));
                break;
        }
    }

    /**
     * Takes the same state codes as the other overload but styles the phone row, switching the
     * LinearLayout's background to the checked, unchecked or error shape. State 2 leaves the tip's
     * visibility as it was.
     */
    public void setBgAndText(EditText editText, int state, LinearLayout ll, TextView tipName, String tipText) {
        tipName.setText(tipText);
        switch (state) {
            case 1:
                ll.setBackground(getResources().getDrawable(R.drawable.shape_textinput_checked));
                tipName.setTextColor(getResources().getColor(R.color.colorSplash));
                tipName.setVisibility(View.VISIBLE);
                editText.setHint("");
                break;
            case 2:
                ll.setBackground(getResources().getDrawable(R.drawable.shape_textinput_nocheck));
                tipName.setTextColor(getResources().getColor(R.color.col07));
                break;
            case 3:
                ll.setBackground(getResources().getDrawable(R.drawable.shape_textinput_errr));
                tipName.setTextColor(getResources().getColor(R.color.col06));
                tipName.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 页面按钮点击
     */
    @OnClick({R.id.ll_sign_up_btn, R.id.image_open, R.id.cancel_img, R.id.log_in_btn, R.id.signin_forget, R.id.tv_cancel, R.id.btn_back})
    void onViewClicked(View view) {
        // With a uniqueID, sign-up is routed by register_flow; without one it always takes the
        // phone-first flow, logged as "B". In every branch this screen finishes afterwards.
        switch (view.getId()) {
            case R.id.ll_sign_up_btn:
                //        注册
                if (!TextUtils.isEmpty(AppConfig.uniqueID)) {
                    if (AppConfig.register_flow.equals("phone_number")) {
                        AnalyticsUtil.startRegister(mContext, "B");
                        startOldRegist();
                    } else {
                        AnalyticsUtil.startRegister(mContext, "A");
                        startActivity(new Intent(mContext, RegistrationV4Activity.class));
                    }
                } else {
                    AnalyticsUtil.startRegister(mContext, "B");
                    startOldRegist();
                }
                finish();
                break;
            case R.id.image_open:
                // isSee true means the password is masked; each tap flips it and setEye redraws
                // the field and the icon.
                if (isSee) {
                    isSee = false;
                } else {
                    isSee = true;
                }
                setEye(isSee);
                break;
            case R.id.cancel_img:
                // Clears the visible email field; its watcher then hides this button and cancels
                // any pending delayed checks.
                etEmail.setText("");
                break;
            case R.id.log_in_btn:
                onSubmitPressed();
                break;
            case R.id.signin_forget:
                // Forgot password needs a connection; when offline a dialog appears instead of the
                // next screen.
                if (Utils.isNetworkAvailable(mContext)) {
                    startActivity(new Intent(mContext, ForgotPasswordNativeActivity.class));
                } else {
                    CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Please check your setting or try again later");
                }
                break;
            case R.id.btn_back:
                // Closes the phone panel and discards the typed number.
                rl_confirm.setVisibility(View.GONE);
                reg_phone.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the phone panel if it is open; otherwise the key is ignored while the
        // spinner shows, and only then does it leave the screen.
        if (rl_confirm.getVisibility() == View.VISIBLE) {
            rl_confirm.setVisibility(View.GONE);
            reg_phone.setText("");
        } else {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            super.onBackPressed();
        }
    }

    private void startOldRegist() {
        startActivity(new Intent(mContext, RegistrationV3Activity.class));
    }

    /**
     * 初始化邮箱密码
     */
    private void setUpEmailPassword() {
        // State 1 with flag "yes" puts both fields in their resting look: the email tip is shown
        // in accent colour, and the password tip is hidden with its hint restored.
        setBgAndText(mEmailFixed, 1, tip_email, "Email", "yes");
        setBgAndText(mPasswordFixed, 1, tip_password, "Password", "yes");

        setBgAndText(mEmailNormal, 1, tip_email, "Email", "yes");
        setBgAndText(mPasswordNormal, 1, tip_password, "Password", "yes");
        // With accessibility on, the PhoneEditextView pair is used, and any text in the plain pair
        // is moved across (trimmed) so input survives a change of state between resumes. The else
        // branch does the reverse.
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            if (!(mEmailNormal.getText().toString().trim().length() == 0)) {
                mEmailFixed.setText(mEmailNormal.getText().toString().trim());
                mEmailNormal.setText("");
            }
            if (!(mPasswordNormal.getText().toString().trim().length() == 0)) {
                mPasswordFixed.setText(mPasswordNormal.getText().toString().trim());
                mPasswordNormal.setText("");
            }

            etEmail = mEmailFixed;
            etPwd = mPasswordFixed;

            mEmailFixed.setVisibility(View.VISIBLE);
            mPasswordFixed.setVisibility(View.VISIBLE);

            mEmailNormal.setVisibility(View.GONE);
            mPasswordNormal.setVisibility(View.GONE);
        } else {
            if (!(mEmailFixed.getText().toString().trim().length() == 0)) {
                mEmailNormal.setText(mEmailFixed.getText().toString().trim());
                mEmailFixed.setText("");
            }
            if (!(mPasswordFixed.getText().toString().trim().length() == 0)) {
                mPasswordNormal.setText(mPasswordFixed.getText().toString().trim());
                mPasswordFixed.setText("");
            }

            etEmail = mEmailNormal;
            etPwd = mPasswordNormal;

            mEmailNormal.setVisibility(View.VISIBLE);
            mPasswordNormal.setVisibility(View.VISIBLE);

            mEmailFixed.setVisibility(View.GONE);
            mPasswordFixed.setVisibility(View.GONE);
        }
        // Listeners are attached through the aliases, so they act on whichever pair is visible.
        etEmail.setOnFocusChangeListener(new EmaiFocusLis());
        etEmail.addTextChangedListener(new EmailEditLis());
        etPwd.setOnFocusChangeListener(new PasswordFocusLis());
        etPwd.addTextChangedListener(new PswditLis());
        etPwd.setOnEditorActionListener(new PassEditorActionLis());
        // Tapping a password field that already has focus raises no focus change, so this click
        // handler restores the focused look.
        etPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBgAndText(etPwd, 1, tip_password, "Password", "no");
            }
        });
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etEmail.setFocusable(true);
        etEmail.setFocusableInTouchMode(true);
        etEmail.requestFocus();
        etEmail.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewAppUtils.showSoftKeyboard(SigninFormActivity.this, etEmail);
            }
        }, 500);
    }

    /**
     * 初始化邮箱
     */
    private void initdata() {
        // The field is prefilled from USER_NAME only when no USER_EMAIL is stored. signinRequest
        // empties USER_EMAIL, so any resume after an attempt refills from USER_NAME. A stored
        // Google/Facebook sign-in flag blanks the name first, leaving the field empty.
        if (AppConfig.USER_EMAIL == null || "".equals(AppConfig.USER_EMAIL)) {
            if (MMKV.defaultMMKV().decodeBool("fromGoogleAndFB", false))// 如果标记为谷歌或FB登录，则清空保存的用户名
                AppConfig.USER_NAME = "";
            etEmail.setText(AppConfig.USER_NAME);
            etEmail.setSelection(etEmail.getText().length());
        }
    }

    /**
     * 邮箱获取焦点
     */
    class EmaiFocusLis implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus gives the accent look; leaving the field validates at once with type 2, the
            // only path that logs the email analytics event.
            if (hasFocus) {
                setBgAndText(etEmail, 1, tip_email, "Email", "no");
            } else {
                checkEmail(2);
            }
        }
    }

    class EmailEditLis extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The clear button tracks whether the field holds non-blank text.
            if (etEmail.getText().toString().trim().length() == 0) {
                cancel_img.setVisibility(View.GONE);
            } else {
                cancel_img.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                // Each non-blank change queues a message (what 0) for 2 s later, and earlier
                // messages are not removed. A burst of five keystrokes therefore runs five checks,
                // each 2 s after its key.
                Message msg = new Message();
                handler.sendMessageDelayed(msg, 2000);
            } else {
                // Blanking the field removes every pending check and returns to the focused look,
                // so no delayed error appears for an empty field.
                if (handler != null) {
                    handler.removeMessages(0);
                }
                setBgAndText(etEmail, 1, tip_email, "Email", "no");
            }
        }
    }

    /**
     * Runs the delayed email check on the main thread with type 1, so no analytics event is sent,
     * then refreshes the login button.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            checkEmail(1);
            setNextButton();
            return false;
        }
    });

    private void checkEmail(int type) {
        // Sets bemail from Validation.isValidEmail and paints the tip. On type 2 the value logged
        // is the tip text, which the line before it has just set to "Email".
        String regStr = etEmail.getText().toString().trim();
        if (Validation.isValidEmail(regStr)) {
            setBgAndText(etEmail, 2, tip_email, "Email", "no");
            bemail = true;
            if (type == 2) {
                AnalyticsUtil.email(this, tip_email.getText().toString());
            }
        } else {
            bemail = false;
            setBgAndText(etEmail, 3, tip_email, "Email must be valid", "no");
        }
    }

    /**
     * 密码框获取焦点
     */
    class PasswordFocusLis implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Leaving the password field shows the length error at once if the text is outside 6
            // to 16 characters.
            if (hasFocus) {
                setBgAndText(etPwd, 1, tip_password, "Password", "no");
            } else {
                checkPassWord();
            }
        }
    }

    class PswditLis extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // bpsw uses the same trimmed 6-to-16 rule as checkPassWord; for example, "  abc12  "
            // trims to 5 characters and fails.
            String regStr = etPwd.getText().toString().trim();
            if (regStr.length() >= 6 && regStr.length() <= 16) {
                bpsw = true;
            } else {
                bpsw = false;
            }
            // Every keystroke repaints the tip, so the length error shows from the first character
            // until the sixth.
            checkPassWord();
            setNextButton();
        }
    }

    private void checkPassWord() {
        String regStr = etPwd.getText().toString().trim();
        // Only paints the tip; bpsw is set only by PswditLis, so the Done key or a focus loss
        // changes the look but not the button.
        if (regStr.length() >= 6 && regStr.length() <= 16) {
            setBgAndText(etPwd, 2, tip_password, "Password", "no");
        } else {
            setBgAndText(etPwd, 3, tip_password, "Password must be 6-16 characters", "no");
        }
    }

    /**
     * 设置眼睛是否显示或者是闭着的
     */
    public void setEye(boolean masked) {
        // masked true shows dots with the hide icon, and false shows plain text; the TalkBack
        // description follows the state, and the cursor ends at the end of the text in both cases.
        if (masked) {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_open.setImageResource(R.drawable.ic_hide_password);
            etPwd.setSelection(etPwd.getText().toString().length());
            image_open.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
        } else {
            image_open.setContentDescription(getString(R.string.talk_signup_eyes_active));
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_open.setImageResource(R.drawable.ic_password_show);
            etPwd.setSelection(etPwd.getText().toString().length());
        }
    }

    /**
     * 下一个按钮是否可以点击
     */
    public void setNextButton() {
        // The text colour is the same in both states; only clickability and background change.
        // onSubmitPressed checks both fields again regardless.
        if (bemail && bpsw) {
            log_in_btn.setClickable(true);
            log_in_btn.setTextColor(getResources().getColor(R.color.col01));
            log_in_btn.setBackground(getResources().getDrawable(R.drawable.btn_reg));
        } else {
            log_in_btn.setClickable(false);
            log_in_btn.setTextColor(getResources().getColor(R.color.col01));
            log_in_btn.setBackground(getResources().getDrawable(R.drawable.btn_reg_un_selected));
        }
    }

    /**
     * 密码输入框完成键的监听
     */
    class PassEditorActionLis implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Done validates the password and closes the keyboard, consuming the action; other
            // actions return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPassWord();
                NewAppUtils.hideSoftKeyboard(SigninFormActivity.this, etPwd);
                return true;
            }
            return false;
        }
    }

    /**
     * 邮箱密码都填写完成后，调用登录接口
     */
    public void onSubmitPressed() {
        // Checks run email first, so when both fields are bad only the email error shows. The
        // request is sent, under the spinner, only after both pass and a network is available. The
        // key-renewal retry also enters here and reads the fields again.
        String email = etEmail.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        if (!Validation.isValidEmail(email)) {
            setBgAndText(etEmail, 3, tip_email, "Email must be valid", "no");
        } else if (password.length() < 6 || password.length() > 16) {
            setBgAndText(etPwd, 3, tip_password, "Password must be 6-16 characters", "no");
        } else {
            setBgAndText(etEmail, 2, tip_email, "Email", "no");
            setBgAndText(etPwd, 2, tip_password, "Password", "no");
            if (Utils.isNetworkAvailable(mContext)) {
                progressBar.setVisibility(View.VISIBLE);
                NewAppUtils.hideSoftKeyboard(mContext, etPwd);
                signinRequest(email, password);
            } else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Please check your setting or try again later", null, null);
            }
        }
    }

    private void signinRequest(String email, String password) {
        // Credentials are sent under the keys "login" and "password", and USER_EMAIL is emptied
        // before sending.
        AnalyticsUtil.loginAttempt(mContext, email, "standard");
        Map<String, String> data = new HashMap<>();
        data.put("login", email);
        data.put("password", password);
        emailStr = email;
        pwdStr = password;
        AppConfig.USER_EMAIL = "";
        // A false return from WbApiModule hides the spinner at once, leaving the form usable
        // again.
        if (!WbApiModule.signinRequest(signinCallback, data)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Retrofit delivers these callbacks on the main thread, so they touch views directly.
     */
    private Callback<SigninResponse> signinCallback = new Callback<SigninResponse>() {

        @Override
        public void onFailure(Call<SigninResponse> call, Throwable e) {
            // Any transport failure is reported to the user as no connection.
            progressBar.setVisibility(View.GONE);
            CommonDialog.openCustomDialog(SigninFormActivity.this, "No Internet Connection", "Please check your setting or try again later");
            e.printStackTrace();
        }

        @Override
        public void onResponse(Call<SigninResponse> call, Response<SigninResponse> response) {
            progressBar.setVisibility(View.GONE);
            int statusCode = response.code();
            String error_localized = Utils.getErrorFromResponse(response);
            // Example: on a first 403, keyRenewed goes from false to true and a new key is
            // fetched; if the resubmit gets 403 again it flips to false and the error dialog
            // shows. Any other status sets it to false.
            keyRenewed = statusCode == 403 && !keyRenewed;
            if (statusCode == 200) {
                // Copies the account into AppConfig; the typed email becomes USER_NAME, which
                // initdata uses to prefill later, and the typed password becomes PWD.
                AppConfig.USER_PHONE = response.body().phone;
                AppConfig.USER_ID = response.body().userId;
                AppConfig.ACNT_NO = response.body().accountNo;
                AppConfig.ACNT_BALANCE = response.body().accountBalance;
                AppConfig.USER_TOKEN = response.body().token;
                ConfigManager.saveUserLevel(response.body().userLevel);
                AppConfig.USER_NAME = emailStr;
                AppConfig.PWD = pwdStr;
                AppConfig.AUTO_REFILL = response.body().getAutoRefill();
                // Card balance is kept only when a card number is present; otherwise it is stored
                // as an empty string.
                if (response.body().cardNo != null) {
                    AppConfig.CARD_BALANCE = response.body().cardBalance;
                } else {
                    AppConfig.CARD_BALANCE = "";
                }
                AppConfig.IS_GET_BONUS = response.body().bonus;
                AppConfig.REFERRING = response.body().referring;
                AppConfig.REFERRED = response.body().referred;
                AppConfig.AMOUNT_REFERRED = response.body().accountReferred;
                // Binding is required when the account has no phone, the portal version number is
                // above 2100, and either no uniqueID exists or the phone-number flow is set. A
                // version number of 2200 opens the dialog; 2300 or above opens the inline panel.
                if (TextUtils.isEmpty(AppConfig.USER_PHONE)//账户没有绑定手机号
                        && (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) > 2100)//协议版本大于2.1
                        && (TextUtils.isEmpty(AppConfig.uniqueID) || AppConfig.register_flow.equals("phone_number"))) {
                    TO_REG = 2;
                    if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) < 2300) {
                        showInputCodeDialog(TO_REG);
                    } else {
                        showNewConfirm(TO_REG);
                    }
                } else {

                    // Normal success: the Google/Facebook flag is cleared so initdata keeps the
                    // user name, user info is saved, the main screen starts, and then
                    // killAllActivities runs.
                    MMKV.defaultMMKV().encode("fromGoogleAndFB", false);
                    AnalyticsUtil.loginSuccess(SigninFormActivity.this, "standard");
                    Utils.initialiseIterbale(true, SigninFormActivity.this);
                    ConfigManager.saveUserInfo();
                    Intent intent_result = new Intent(SigninFormActivity.this, MainActivityV2.class);
                    startActivity(intent_result);
                    ActivityCallcycleManager.getInstance().killAllActivities();
                }

            } else if (keyRenewed) {
                // The spinner is already hidden; onSubmitPressed shows it again when the retry
                // goes out. A failed renewal resets keyRenewed so the next 403 can renew again.
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        onSubmitPressed();
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        CommonDialog.openCustomDialog(SigninFormActivity.this, "No Internet Connection", "Please check your setting or try again later");
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
                // A ban message from the server is replaced by a fixed deactivation text; any
                // other error text is shown as returned.
                if (error_localized != null && error_localized.contains("This account is banned for a reason.")) {
                    CommonDialog.openCustomDialog(SigninFormActivity.this, SigninFormActivity.this.getString(R.string.err_title_signin), "Account is deactivated.");
                } else {
                    CommonDialog.openCustomDialog(SigninFormActivity.this, SigninFormActivity.this.getString(R.string.err_title_signin), error_localized);
                }
            }
        }
    };

    private void showInputCodeDialog(final int toReg) {
        // Dialog version of phone binding: vcv_phone collects the digits, OK validates and sends
        // them, and Cancel only dismisses.
        View mView = getLayoutInflater().inflate(R.layout.dialog_input_code, null);
        VerificationCodeView vcv_phone = mView.findViewById(R.id.vcv_phone);
        CommonDialog.openDoubleDialog(this, "OK", "Cancel", "", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the keyboard by toggling it with HIDE_NOT_ALWAYS before reading
                        // the code view.
                        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        tiedPhone = vcv_phone.getInputContent();
                        AppConfig.USER_PHONE = tiedPhone;
                        // Exactly 10 characters are required; with 9, the error shows and, once
                        // dismissed, a freshly inflated dialog opens again.
                        if (!TextUtils.isEmpty(tiedPhone) && tiedPhone.length() == 10) {
                            progressBar.setVisibility(View.VISIBLE);

                            // The payload repeats the password as confirm_password and carries no
                            // country_code; it is kept in mData for the next screen.
                            HashMap<String, String> mHashMap = new HashMap<>();
                            mHashMap.put("email", emailStr);
                            mHashMap.put("password", pwdStr);
                            mHashMap.put("confirm_password", pwdStr);
                            mHashMap.put("sitecode", AppConfig.SITE_CODE);
                            mHashMap.put("location_code", AppConfig.LOCATION_CODE);
                            mHashMap.put("phone", tiedPhone);
                            mData = mHashMap;
                            // validatePhone is called with country code 1. Success opens
                            // RegistrationV3Activity with the phone, payload and toReg; an error
                            // status or a failure reopens the dialog once its message is
                            // dismissed.
                            WbApiModule.validatePhone(new Callback<ValidateUserResponse>() {
                                @Override
                                public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                                    progressBar.setVisibility(View.GONE);
                                    int statusCode = response.code();
                                    String error_localized = Utils.getErrorFromResponse(response);
                                    if (statusCode == 200) {
                                        Intent intent = new Intent(SigninFormActivity.this, RegistrationV3Activity.class);
                                        intent.putExtra("phone", tiedPhone);
                                        intent.putExtra("data", mData);
                                        intent.putExtra("toReg", toReg);
                                        startActivity(intent);
                                    } else {
                                        CommonDialog.openSingleDialog(SigninFormActivity.this, "", error_localized, statusCode + "", new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                showInputCodeDialog(toReg);
                                            }
                                        });
                                    }


                                }

                                @Override
                                public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    CommonDialog.openSingleDialog(SigninFormActivity.this, "No Internet Connection", "Please check your setting or try again later", null, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            showInputCodeDialog(toReg);
                                        }
                                    });
                                    t.printStackTrace();
                                }
                            }, tiedPhone, 1);
                        } else {
                            CommonDialog.openSingleDialog(SigninFormActivity.this, "", "You must enter 10 digits for Mobile Number.", null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    showInputCodeDialog(toReg);
                                }
                            });

                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, mView
        );
    }

    /**
     * Every touch while a view has focus hides the keyboard first, then dispatch goes on as
     * normal.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {            //隐藏
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    private void showNewConfirm(final int toReg) {
        // Inline version: each call resets the country code to 1 and attaches new listeners to the
        // panel's views.
        rl_confirm.setVisibility(View.VISIBLE);
        countryCode = 1;
        text_countryCode.setText("+" + countryCode);
        text_countryCode.setContentDescription("country code + " + countryCode);
        // Go on the keyboard triggers confirm; the listener returns true for every action, so no
        // editor action gets its default handling.
        reg_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    tv_confirm.performClick();
                }
                return true;
            }
        });
        // 14 characters fits a formatted US number such as "(123) 456-7890".
        reg_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        reg_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBgAndText(reg_phone, 1, llPhone, tipPhone, "Mobile Number");
            }
        });

        reg_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setBgAndText(reg_phone, 1, llPhone, tipPhone, "Mobile Number");
                } else {
                    // On leaving the field, code 1 needs exactly 10 digits and every code needs at
                    // least one.
                    String phoneNum = SignInUtils.getPhoneNum(reg_phone);
                    if ((countryCode == 1 && phoneNum.length() != 10) || phoneNum.length() == 0) {
                        setBgAndText(reg_phone, 3, llPhone, tipPhone, "Mobile number must be 10 digits");

                    } else {
                        setBgAndText(reg_phone, 2, llPhone, tipPhone, "Mobile Number");
                    }
                }
            }
        });

        reg_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formats US numbers as they are typed one key at a time (count 1): the 4th digit
                // turns "1234" into "(123) 4", and the 10th character turns "(123) 4567" into
                // "(123) 456-7". Deleting (count 0) removes the marks: "(123)" becomes "123", and
                // "(123) 456-" becomes "(123) 456". The setText calls re-enter with count equal to
                // the new length, so no branch runs again; pasted text (count above 1) is left as
                // is.
                if (countryCode == 1) {
                    int length = s.toString().length();
                    if (count == 0) {
                        if (length == 5) {
                            reg_phone.setText(s.subSequence(1, 4));
                            reg_phone.setSelection(reg_phone.getText().length());
                        }
                        if (length == 10) {
                            reg_phone.setText(s.subSequence(0, 9));
                            reg_phone.setSelection(reg_phone.getText().length());
                        }
                    }
                    if (count == 1) {
                        if (length == 4) {
                            String head = s.subSequence(0, 3).toString();
                            String tail = s.subSequence(3, length).toString();
                            reg_phone.setText("(" + head + ") " + tail);
                            reg_phone.setSelection(reg_phone.getText().length());
                        }
                        if (length == 10) {
                            String head = s.subSequence(0, 9).toString();
                            String tail = s.subSequence(9, length).toString();
                            reg_phone.setText(head + "-" + tail);
                            reg_phone.setSelection(reg_phone.getText().length());
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        text_countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position picked in CommmonPopWindow is used directly as the country code.
                // Choosing 1 restores the 14-character limit and other codes lift it; any typed
                // number is cleared and the row returns to the focused look.
                CommmonPopWindow.showUser(mContext, text_countryCode, new CommmonPopWindow.UserClickListener() {
                    @Override
                    public void getUserPositon(int position) {

                        countryCode = position;
                        text_countryCode.setText("+" + countryCode);
                        text_countryCode.setContentDescription("country code + " + countryCode);
                        reg_phone.setEnabled(true);
                        reg_phone.setFocusable(true);
                        reg_phone.setFocusableInTouchMode(true);
                        reg_phone.requestFocus();
                        String phoneNum = SignInUtils.getPhoneNum(reg_phone);
                        if (countryCode == 1) {
                            reg_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                        } else {
                            reg_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                        }
                        if (!TextUtils.isEmpty(phoneNum)) {
                            reg_phone.setText("");
                            setBgAndText(reg_phone, 1, llPhone, tipPhone, "Mobile Number");
                        }
                    }
                });
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 needs exactly 10 digits; other codes only need a non-empty number, which
                // the next check enforces.
                tiedPhone = SignInUtils.getPhoneNum(reg_phone);
                if ((countryCode == 1 && tiedPhone.length() != 10)) {
                    setBgAndText(reg_phone, 3, llPhone, tipPhone, "Mobile number must be 10 digits");
                    return;
                }
                if (tiedPhone.length() == 0) {
                    setBgAndText(reg_phone, 3, llPhone, tipPhone, "Please enter valid mobile number");
                    return;
                }
                NewAppUtils.hideSoftKeyboard(mContext, reg_phone);
                // Unlike the dialog, this payload includes country_code, and validatePhone
                // receives the chosen code.
                AppConfig.USER_PHONE = tiedPhone;
                progressBar.setVisibility(View.VISIBLE);
                HashMap<String, String> mHashMap = new HashMap<>();
                mHashMap.put("email", emailStr);
                mHashMap.put("password", pwdStr);
                mHashMap.put("confirm_password", pwdStr);
                mHashMap.put("sitecode", AppConfig.SITE_CODE);
                mHashMap.put("location_code", AppConfig.LOCATION_CODE);
                mHashMap.put("country_code", countryCode + "");
                mHashMap.put("phone", tiedPhone);
                mData = mHashMap;
                WbApiModule.validatePhone(new Callback<ValidateUserResponse>() {
                    @Override
                    public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        int statusCode = response.code();
                        String error_localized = Utils.getErrorFromResponse(response);
                        if (statusCode == 200) {
                            // On success the number and payload go to RegistrationV3Activity and
                            // this screen stays open underneath; an error or failure only shows a
                            // message and leaves the panel open for another try.
                            Intent intent = new Intent(mContext, RegistrationV3Activity.class);
                            intent.putExtra("phone", tiedPhone);
                            intent.putExtra("data", mData);
                            intent.putExtra("toReg", toReg);
                            startActivity(intent);
                        } else {
                            CommonDialog.openSingleDialog(mContext, "", error_localized);

                        }


                    }

                    @Override
                    public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Please check your setting or try again later");
                        t.printStackTrace();
                    }
                }, tiedPhone, countryCode);
            }
        });
    }
}
