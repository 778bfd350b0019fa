/*
 * Routes a signed-out user. Sign-in opens the form, sign-up picks one of two registration screens
 * from the app config, and each social button runs signUpWith. signUpWith gets the provider
 * identity and posts it to thirdPartySignin. On 200 it fills the AppConfig session fields, saves
 * them and opens the home screen; on 404 it passes the identity to the third-party registration
 * screen. The activity is registered on EventBus from onCreate to onDestroy, so any
 * FinishPageEvent posted in between closes it, including the one it posts after a sign-in.
 */
package com.sytavo.cscswlaundry.ui.signIn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.FinishPageEvent;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.ThirdPartySigninResponse;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.signUp.Register3thV4Activity;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV3Activity;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV4Activity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.stub.signin.SocialSignIn;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-out landing screen: sign in, sign up, or continue with Facebook, Google or Apple.
 * It closes on FinishPageEvent, once a registration has opened the home screen.
 */
public class EntranceActivityV2 extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance_v2);
        // Registration has to come before any FinishPageEvent that should close this screen;
        // onDestroy undoes it so the bus keeps no reference to a destroyed activity.
        EventBus.getDefault().register(this);
        findViewById(R.id.entrance_sign_in).setOnClickListener(this);
        findViewById(R.id.entrance_sign_up).setOnClickListener(this);
        findViewById(R.id.entrance_facebook).setOnClickListener(this);
        findViewById(R.id.entrance_google).setOnClickListener(this);
        findViewById(R.id.entrance_apple).setOnClickListener(this);
        // Like each home screen, the landing screen asks for a fresh API key: the calls made before
        // sign-in that don't renew one on a 403 (forgotten password, third-party sign-up) need it.
        NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
            // Both outcomes are ignored, so the screen behaves the same whether or not a key
            // arrives.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
        // Only an intent whose FromScreen extra is exactly "DeleteAccount" shows the notice. A
        // missing extra compares false without throwing, because the literal is the receiver.
        if ("DeleteAccount".equals(getIntent().getStringExtra("FromScreen"))) {
            CommonDialog.openSingleDialog(this, "", getString(R.string.entrance_account_deleted));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.entrance_sign_in) {
            startActivity(new Intent(this, SigninFormActivity.class));
        } else if (id == R.id.entrance_sign_up) {
            // The same rule as the sign-up link of SigninFormActivity.
            if (!TextUtils.isEmpty(AppConfig.uniqueID) && !AppConfig.register_flow.equals("phone_number")) {
                // Path A needs a non-empty unique ID and a register flow other than phone_number;
                // a blank ID or the phone flow takes path B. The letter goes to the analytics
                // event.
                AnalyticsUtil.startRegister(this, "A");
                startActivity(new Intent(this, RegistrationV4Activity.class));
            } else {
                AnalyticsUtil.startRegister(this, "B");
                startActivity(new Intent(this, RegistrationV3Activity.class));
            }
        } else if (id == R.id.entrance_facebook) {
            signUpWith("facebook");
        } else if (id == R.id.entrance_google) {
            signUpWith("google");
        } else if (id == R.id.entrance_apple) {
            signUpWith("apple");
        }
    }

    /**
     * Signs in with the provider, then signs its returning user in; a new user's identity goes on
     * to Register3thV4Activity.
     */
    private void signUpWith(String source) {
        SocialSignIn.Identity identity = SocialSignIn.signIn(source);
        HashMap<String, String> data = new HashMap<>();
        data.put("email", identity.email);
        data.put("userid", identity.userId);
        data.put("apple_identity_token", identity.identityToken);
        // signin is a copy, so adding source to it leaves data unchanged, and the 404 branch hands
        // data on without the provider name.
        HashMap<String, String> signin = new HashMap<>(data);
        signin.put("source", source);
        LoadingDialog.show(this);
        WbApiModule.thirdPartySignin(new Callback<ThirdPartySigninResponse>() {
            @Override
            public void onResponse(Call<ThirdPartySigninResponse> call, Response<ThirdPartySigninResponse> response) {
                // The loading dialog is dismissed before any branching, in both callbacks.
                LoadingDialog.dismiss();
                if (response.code() == 200) {
                    ThirdPartySigninResponse body = response.body();
                    // Every session field is assigned before saveUserInfo runs, so the save sees
                    // the complete set.
                    AppConfig.USER_ID = body.getUserId();
                    AppConfig.ACNT_NO = body.getAccountNo();
                    AppConfig.ACNT_BALANCE = body.getAccountBalance();
                    AppConfig.USER_TOKEN = body.getToken();
                    AppConfig.USER_NAME = body.getEmail();
                    AppConfig.USER_PHONE = body.getPhone();
                    AppConfig.AUTO_REFILL = body.getAutorefill();
                    AppConfig.IS_GET_BONUS = body.getBonus();
                    AppConfig.REFERRING = body.getReferring();
                    AppConfig.REFERRED = body.getReferred();
                    AppConfig.AMOUNT_REFERRED = body.getAccountReferred();
                    // Without a card number the card balance becomes empty, and a null level
                    // becomes "", so neither field is left null.
                    AppConfig.CARD_BALANCE = body.getCardNo() != null ? body.getCardBalance() : "";
                    AppConfig.USER_LEVEL = body.getUserLevel() != null ? body.getUserLevel() : "";
                    ConfigManager.saveUserInfo();
                    Utils.initialiseIterbale(true, EntranceActivityV2.this);
                    MMKV.defaultMMKV().encode("fromGoogleAndFB", true);
                    startActivity(new Intent(EntranceActivityV2.this, MainActivityV2.class));
                    // Posted after startActivity. This activity is itself subscribed, so it
                    // finishes on its own event while the home screen opens.
                    EventBus.getDefault().post(new FinishPageEvent(true));
                } else if (response.code() == 404) {
                    // For a provider account the server doesn't know, registration continues with
                    // the identity, the provider and the current register flow.
                    Intent intent = new Intent(EntranceActivityV2.this, Register3thV4Activity.class);
                    intent.putExtra("source", source);
                    intent.putExtra("register_flow", AppConfig.register_flow);
                    intent.putExtra("3rdData", data);
                    startActivity(intent);
                } else {
                    // Any other status shows the server's error and keeps the user on this screen.
                    CommonDialog.openCustomDialog(EntranceActivityV2.this, getString(R.string.err_title_signin), Utils.getErrorFromResponse(response));
                }
            }

            @Override
            public void onFailure(Call<ThirdPartySigninResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(EntranceActivityV2.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        }, signin);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishPage(FinishPageEvent event) {
        // An event whose isFinish is false is ignored, and the screen stays open.
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
