/*
 * Asks the server to text a code to the number as soon as the screen opens, and shows the number,
 * in (xxx) xxx-xxxx form for country code 1 with ten digits. Done runs confirm, which needs
 * exactly four characters after trimming, then sends the phone, country code, code and
 * AppConfig.USER_ID to bindUserPhone behind a loading dialog. A 200 reply stores the number in
 * AppConfig, saves it through ConfigManager and finishes with result 105; any other reply shows
 * the code error. Both callbacks share keyRenewed, so a 403 fetches a new key through NewKeyUtil
 * and repeats the request at most once in a row. Network failures show a dialog.
 */
package com.sytavo.cscswlaundry.ui.signUp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.RegisterWithPhoneRepository;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.SMSModel;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms a new mobile number (extras "phoneNum" and int "countryCode") with the 4-digit code
 * sent to it by SMS, then binds it to the account and returns result 105.
 */
public class SendSMSCodeActivity extends NewBaseAcivity {
    private int countryCode;
    private String phoneNum;
    private EditText codeInput;
    private TextView codeErr;
    // True from a 403 that renews the API key until the next reply: a second 403 renews no more.
    private boolean keyRenewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);
        // A missing extra defaults to 1, which also turns on the US-style formatting below.
        countryCode = getIntent().getIntExtra("countryCode", 1);
        phoneNum = getIntent().getStringExtra("phoneNum");
        setTitleWithBothText("Verify Mobile Number", "Cancel", "Done", v -> confirm());
        codeInput = findViewById(R.id.sms_code_input);
        codeErr = findViewById(R.id.sms_code_err);
        String shown = phoneNum;
        // Example: "1234567890" with code 1 is shown as "(123) 456-7890"; other lengths or codes
        // are shown as given.
        if (countryCode == 1 && phoneNum.length() == 10) {
            shown = "(" + phoneNum.substring(0, 3) + ") " + phoneNum.substring(3, 6) + "-" + phoneNum.substring(6);
        }
        ((TextView) findViewById(R.id.sms_code_msg)).setText(getString(R.string.reg_confirm_code, shown));
        // Resend uses the same request as the first send, which goes out right away on open.
        findViewById(R.id.sms_code_resend).setOnClickListener(v -> sendCode());
        sendCode();
    }

    private void sendCode() {
        WbApiModule.getSMSVerify(smsCallback, phoneNum, countryCode);
    }

    private void confirm() {
        // Trimming ignores surrounding spaces: " 1234 " passes, while "123" or "12 34" shows the
        // error and sends nothing.
        String code = codeInput.getText().toString().trim();
        if (code.length() != 4) {
            codeErr.setVisibility(View.VISIBLE);
            return;
        }
        codeErr.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        map.put("country_code", String.valueOf(countryCode));
        map.put("ver_code", code);
        // The user id is read from AppConfig at the moment of confirming.
        map.put("user_id", AppConfig.USER_ID);
        // Every outcome of bindCallback dismisses this dialog, and a retry through confirm shows
        // it again.
        LoadingDialog.show(this);
        WbApiModule.bindUserPhone(bindCallback, map);
    }

    private final Callback<SMSModel> smsCallback = new Callback<SMSModel>() {
        @Override
        public void onResponse(Call<SMSModel> call, Response<SMSModel> response) {
            // The first 403 sets the flag and renews the key. A 403 on the retried send computes
            // true && !true, which is false, so it stops. Any other code also resets the flag.
            keyRenewed = response.code() == 403 && !keyRenewed;
            if (keyRenewed) {
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        // With the new key, the same number and country code are sent again.
                        sendCode();
                    }

                    @Override
                    public void onFail() {
                        // Resetting the flag lets a later 403 try a renewal again.
                        keyRenewed = false;
                        CommonDialog.openSingleDialog(SendSMSCodeActivity.this, "No Internet Connection", "Please check your setting or try again later");
                    }
                });
            }
        }

        @Override
        public void onFailure(Call<SMSModel> call, Throwable t) {
            // Retrofit calls onFailure only when no HTTP reply arrives; error codes reach
            // onResponse.
            CommonDialog.openSingleDialog(SendSMSCodeActivity.this, "No Internet Connection", "Please check your setting or try again later");
        }
    };

    private final Callback<RegisterWithPhoneRepository> bindCallback = new Callback<RegisterWithPhoneRepository>() {
        @Override
        public void onResponse(Call<RegisterWithPhoneRepository> call, Response<RegisterWithPhoneRepository> response) {
            // The dialog is dismissed before branching, so no path below leaves it open.
            LoadingDialog.dismiss();
            keyRenewed = response.code() == 403 && !keyRenewed;
            if (response.code() == 200) {
                // The number is stored only on 200, so a failed bind leaves the saved phone
                // unchanged.
                AppConfig.USER_PHONE = phoneNum;
                AppConfig.COUNTRY_CODE = String.valueOf(countryCode);
                ConfigManager.saveUserInfo();
                // 105 is the result code the calling activity receives.
                setResult(105);
                finish();
            } else if (keyRenewed) {
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        // confirm reads the input box again, so the code is resent exactly as it
                        // is now typed.
                        confirm();
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        CommonDialog.openSingleDialog(SendSMSCodeActivity.this, "No Internet Connection", "Please check your setting or try again later");
                    }
                });
            } else {
                // Any other code, including a second 403 in a row, is shown to the user as a wrong
                // code.
                codeErr.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<RegisterWithPhoneRepository> call, Throwable t) {
            LoadingDialog.dismiss();
            CommonDialog.openSingleDialog(SendSMSCodeActivity.this, "No Internet Connection", "Please check your setting or try again later");
        }
    };
}
