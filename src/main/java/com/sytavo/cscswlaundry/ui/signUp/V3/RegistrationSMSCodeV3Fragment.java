/*
 * Runs the SMS-code confirmation step of phone registration or phone binding: it reads a phone
 * number, a request map and a status from its arguments, can ask for a code as soon as its view is
 * created, and submits the four-digit code the user enters. The status picks which endpoint
 * commitsms calls and which callback handles the reply. Status 1 registers and then signs in,
 * statuses 2 and 4 bind the phone to AppConfig.USER_ID, and status 3 does a third-party
 * registration. On a first 403, each callback renews the key with NewKeyUtil and sends the same
 * request again. On any other failure it restores the input through judgeSubmit(true); on success it
 * writes user data into the static AppConfig fields and leaves for MainActivityV2.
 */
package com.sytavo.cscswlaundry.ui.signUp.V3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.FinishPageEvent;
import com.sytavo.cscswlaundry.models.RegisterWithPhoneRepository;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.SMSModel;
import com.sytavo.cscswlaundry.responseModels.SigninResponse;
import com.sytavo.cscswlaundry.responseModels.ThirdPartyRegisterResponse;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV3Activity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.cscswlaundry.utils.customview.CodeEditView;
import com.segment.analytics.Properties;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegistrationSMSCodeV3Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegistrationSMSCodeV3Fragment extends Fragment
        implements CodeEditView.inputEndListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * constant for each value.
     */
    private static final String ARG_PHONE = "phone";
    private static final String ARG_NEED_START_TIMER = "time";
    private static final String ARG_DATA = "data";
    private static final String ARG_CURRENT_STATUS = "currentStatus";
    private static final String ARG_SOURCE = "source";

    private static final String TAG = "RegistrationSMSCodeV3Fragment";
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.vcv_bonus_code)
    CodeEditView vcvBonusCode;
    @BindView(R.id.tv_code_title)
    TextView tvCodeTitle;
    @BindView(R.id.ly_send_new_code)
    LinearLayout mly_send_new_code;
    @BindView(R.id.tv_code_err)
    TextView mtv_code_err;
    /**
     * Progress image; judgeSubmit(false) sets it spinning, and a successful reply replaces it with
     * the success picture.
     */
    @BindView(R.id.sign_update_image)
    ImageView msign_update_image;
    /**
     * Starts as the raw argument, but onCreateView may overwrite it with a display form such as
     * "(555) 123-4567", so API calls use smsPhone instead.
     */
    private String mPhone;
    /**
     * The argument read in onCreate replaces this default, even when the caller passed null.
     */
    private String source = "standard";

    /**
     * When true, onCreateView requests an SMS code immediately.
     */
    private boolean mNeedStartTimer;
    private OnSMSCodeFragmentInteractionListener mListener;

    @BindView(R.id.tv_send_new_code)
    TextView tvSendNewCode;
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.tv_cancel)
    TextView mtv_cancel;
    Unbinder unbinder;
    private RegistrationV3Activity mContext;
    private String smsPhone;

    /**
     * One request map is shared by every API call and retry; commitsms adds ver_code,
     * referring_uid and sometimes country_code and user_id to it, and these entries stay for later
     * sends.
     */
    private HashMap<String, String> mData;

    /**
     * Both are read from mData's "email" and "password" entries in onCreate. They are used for the
     * sign-in that follows a status 1 registration and are stored into AppConfig on success.
     */
    private String userName;
    private String password;
    /**
     * Status 1 registers, 2 and 4 bind the phone, 3 does a third-party registration; with any
     * other value commitsms validates the code but sends nothing.
     */
    private int mCurrentStatus;
    /**
     * Set true on every tick of a success timer and false when the timer finishes.
     */
    public boolean isCountdown = false;
    /**
     * Holds the last judgeSubmit argument: false while a submit is in flight, true after a failure
     * has restored the input.
     */
    public boolean canback = true;
    /**
     * A RotateAnimation created in each judgeSubmit(false) call; it stays null until the first
     * submit.
     */
    private RotateAnimation rotateAnimation;
    /**
     * True from a 403 that renews the API key until the next reply: a second 403 renews no more.
     */
    private boolean keyRenewed;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param phone          Phone number the code is sent to.
     * @param needStartTimer Whether a code should be requested when the view is created.
     * @param data           Request data.
     * @param currentStatus  Current registration status.
     * @param source Registration source.
     * @return A new instance of fragment RegistrationSMSCodeV3Fragment.
     */
    public static RegistrationSMSCodeV3Fragment newInstance(String phone, boolean needStartTimer,
                                                            HashMap<String, String> data,
                                                            int currentStatus,
                                                            String source) {
        RegistrationSMSCodeV3Fragment fragment = new RegistrationSMSCodeV3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        args.putBoolean(ARG_NEED_START_TIMER, needStartTimer);
        // A HashMap is Serializable, so it can go into the Bundle; onCreate casts it back without
        // a type check.
        args.putSerializable(ARG_DATA, data);
        args.putInt(ARG_CURRENT_STATUS, currentStatus);
        args.putString(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    public RegistrationSMSCodeV3Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every field keeps its default.
        if (getArguments() != null) {
            mPhone = getArguments().getString(ARG_PHONE);
            // Keeps the unformatted number for API calls before onCreateView reformats mPhone for
            // display.
            smsPhone = mPhone;
            mNeedStartTimer = getArguments().getBoolean(ARG_NEED_START_TIMER);
            source = getArguments().getString(ARG_SOURCE);
            mData = (HashMap<String, String>) getArguments().getSerializable(ARG_DATA);
            mCurrentStatus = getArguments().getInt(ARG_CURRENT_STATUS);
            // userName and password stay null when no map was passed.
            if (mData != null) {
                userName = mData.get("email");
                password = mData.get("password");
            }
            LogUtils.i(TAG, "onCreate: mData==" + mData);
            LogUtils.i(TAG, "onCreate: mCurrentStatus==" + mCurrentStatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_smscode_v3, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Puts the initial focus on the container rather than on a child view.
        ll_content.setFocusable(true);
        ll_content.setFocusableInTouchMode(true);
        ll_content.requestFocus();
        // When the code entry ends, CodeEditView calls input(), which submits through commitsms.
        vcvBonusCode.setOnInputEndCallBack(this);
        // Only for country code "1" and at least 9 characters: "5551234567" becomes "(555)
        // 123-4567", and "123456789" becomes "(123) 456-789". Other numbers are shown as passed.
        if (mPhone != null && mPhone.length() >= 9 && "1".equals(mData.get("country_code"))) {
            String phone1 = mPhone.substring(0, 3);
            String phone2 = mPhone.substring(3, 6);
            String phone3 = mPhone.substring(6, mPhone.length());
            mPhone = "(" + phone1 + ") " + phone2 + "-" + phone3;
        }
        tvCodeTitle.setText(String.format(getString(R.string.reg_confirm_code), mPhone));

        // Hands the resend TextView to the host at creation, just as each resend click does.
        if (mListener != null) {
            mListener.onSMSSendListener(tvSendNewCode);
        }
        if (mNeedStartTimer) {
            // The country code goes through Integer.parseInt, so a non-numeric value throws
            // NumberFormatException here; with no country code the two-argument request is used.
            if (mData.get("country_code") != null) {
                WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone, Integer.parseInt(mData.get("country_code")));
            } else {
                WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone);
            }
        }

        // Hides the keyboard first, then leaves back navigation to the host activity.
        mtv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewAppUtils.hideSoftKeyboard(getActivity(), mtv_cancel);
                getActivity().onBackPressed();
            }
        });
        // Statuses 2 to 4 share the account-confirmation title; status 1 keeps the title from the
        // layout.
        if(mCurrentStatus==2||mCurrentStatus==3||mCurrentStatus==4){
            textTitle.setText(getString(R.string.title_account_confirm));
        }
        return view;
    }

    /**
     * Forwards to the host; the status 1 sign-in success timer reaches it through
     * onContinuePressed.
     */
    public void onContinuePressed() {
        if (mListener != null) {
            mListener.onContinueClick();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or this throws. The next cast also requires a
        // RegistrationV3Activity, or it fails with ClassCastException.
        if (!(context instanceof OnSMSCodeFragmentInteractionListener)) {
            throw new RuntimeException(
                    context.toString() + " must implement OnSMSCodeFragmentInteractionListener");
        }

        mContext = (RegistrationV3Activity) context;
        mListener = (OnSMSCodeFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these lets later callbacks see a null mContext, which several of them check
        // before calling progressBarOff.
        mListener = null;
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, so bound views must not be touched after this.
        unbinder.unbind();
    }

    @OnClick({R.id.tv_continue, R.id.tv_send_new_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_continue:
                commitsms();
                break;
            case R.id.tv_send_new_code:
                // Resending needs a network. It hides the old error, notifies the listener, then
                // requests a new code with or without a country code, as onCreateView does.
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (mListener != null) {
                        mtv_code_err.setVisibility(View.GONE);
                        mListener.onSMSSendListener(tvSendNewCode);
                    }
                    if (mData.get("country_code") != null) {
                        WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone, Integer.parseInt(mData.get("country_code")));
                    } else {
                        WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone);
                    }

                } else {
                    CommonDialog.openSingleDialog(getActivity(),
                            "No Internet Connection",
                            "Make sure your device is connected to the internet");
                }
                break;
        }
    }

    private void commitsms() {
        // The map is updated before the length check, so even a rejected entry leaves its ver_code
        // in mData.
        mtv_code_err.setVisibility(View.GONE);
        mData.put("ver_code", vcvBonusCode.getInputContent());
        mData.put("referring_uid", AppConfig.referring_uid);
        // When Utils.getNumberFromString gives less than 2300 for the portal version, country_code
        // is forced to "1", replacing any value already in the map.
        if(Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)<2300){
            mData.put("country_code","1");
        }
        // Only exactly four characters are sent; "123" shows the error view and makes no request.
        if (vcvBonusCode.getInputContent() == null || vcvBonusCode.getInputContent().length() != 4) {
            mtv_code_err.setVisibility(View.VISIBLE);
        } else {
            NewAppUtils.hideSoftKeyboard(getActivity(), vcvBonusCode);
            // Each branch first calls judgeSubmit(false), which hides the input and starts the
            // spinner before the request goes out.
            if(mCurrentStatus==1){

                judgeSubmit(false);
                WbApiModule.registerWithPhone(registerCallback, mData);
            }
            else if (mCurrentStatus == 2) {
                //绑定手机号
                judgeSubmit(false);
                // Statuses 2 and 4 use the same bind call and callback; AppConfig.USER_ID must
                // already hold the user's id.
                mData.put("user_id", AppConfig.USER_ID);
                WbApiModule.bindUserPhone(registerCallback, mData);
            } else if (mCurrentStatus == 3) {
                //@Google||Facebook元用户进行绑定注册
                judgeSubmit(false);
                // Status 3 gets its own callback because the reply carries a full account, not a
                // bind result.
                WbApiModule.thirdPartyRegisterRequest(
                        thirdPartyRegisterResponseCallback,
                        mData);
            } else if (mCurrentStatus == 4) {
                judgeSubmit(false);
                mData.put("user_id", AppConfig.USER_ID);
                WbApiModule.bindUserPhone(registerCallback, mData);
            }

        }
    }

    /**
     * With false, it enters the busy state: the image is shown rotating 0 to 360 degrees in 1000
     * ms, run once plus 100 repeats (about 101 s at most), and the code field, resend row and
     * error view are hidden. With true, it shows the field with focus, the resend row and the
     * error view again; callers set the error text afterwards.
     */
    private void judgeSubmit(boolean status) {
        canback = status;
        if (status) {
            vcvBonusCode.setVisibility(View.VISIBLE);
            vcvBonusCode.getEditFocus();
            mly_send_new_code.setVisibility(View.VISIBLE);
            rotateAnimation.cancel();
            msign_update_image.clearAnimation();
            msign_update_image.setVisibility(View.GONE);
            if (rotateAnimation != null) rotateAnimation.cancel();
            mtv_code_err.setVisibility(View.VISIBLE);
        } else {
            msign_update_image.setVisibility(View.VISIBLE);
            msign_update_image.setImageResource(R.drawable.sign_update_pic);
            // Pivots of 0.5 relative to the view itself rotate the image about its centre.
            rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(100);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            msign_update_image.setAnimation(rotateAnimation);
            vcvBonusCode.setVisibility(View.GONE);
            mly_send_new_code.setVisibility(View.GONE);
            mtv_code_err.setVisibility(View.GONE);
        }
    }

    Callback<SMSModel> getVerifyCodeCallback = new Callback<SMSModel>() {
        @Override
        public void onResponse(Call<SMSModel> call, Response<SMSModel> response) {
            // Only a first 403 is acted on: the key is renewed, then the same code request is sent
            // again; a failed renewal ends as a failed request. Other status codes get no handling
            // here.
            keyRenewed = response.code() == 403 && !keyRenewed;
            if (keyRenewed) {
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        if (mData.get("country_code") != null) {
                            WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone, Integer.parseInt(mData.get("country_code")));
                        } else {
                            WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone);
                        }
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        getVerifyCodeCallback.onFailure(call, new IOException("API key not renewed"));
                    }
                });
            }
        }

        @Override
        public void onFailure(Call<SMSModel> call, Throwable t) {
            // A transport failure only shows a dialog; the code is not requested again.
            CommonDialog.openSingleDialog(mContext,
                    "No Internet Connection",
                    "Please check your setting or try again later");
        }
    };
    /**
     * Handles replies from both registerWithPhone (status 1) and bindUserPhone (statuses 2 and 4).
     */
    Callback<RegisterWithPhoneRepository> registerCallback = new Callback<RegisterWithPhoneRepository>() {
        @Override
        public void onResponse(Call<RegisterWithPhoneRepository> call, Response<RegisterWithPhoneRepository> response) {
            if (mContext != null) {
                mContext.progressBarOff();
            }
            int code = response.code();
            Utils.getErrorFromResponse(response);
            keyRenewed = code == 403 && !keyRenewed;
            if (code == 200) {
                response.body().getMessage();
                // Status 1 signs in with the stored email and password; the spinner keeps turning
                // until signinCallback answers.
                if (mCurrentStatus == 1) {
                    Map<String, String> map = new HashMap<>();
                    map.put("login", userName);
                    map.put("password", password);
                    WbApiModule.signinRequest(signinCallback, map);
                } else if (mCurrentStatus == 2 || mCurrentStatus == 4) {
                    // bind user phone
                    ConfigManager.saveUserInfo();

                    rotateAnimation.cancel();
                    msign_update_image.setImageResource(R.drawable.sign_update_success);
                    mly_send_new_code.setVisibility(View.VISIBLE);
                    tvSendNewCode.setText("Send Again");
                    tvSendNewCode.setClickable(false);
                    // The stored fromGoogleAndFB flag is false for status 2 and true for status 4;
                    // the login event's source is "standard" or the argument, to match.
                    if (mCurrentStatus == 2) {
                        //standard
                        AnalyticsUtil.loginSuccess(mContext, "standard");
                        MMKV.defaultMMKV().encode("fromGoogleAndFB",false);
                    } else {
                        MMKV.defaultMMKV().encode("fromGoogleAndFB",true);
                        AnalyticsUtil.loginSuccess(mContext, source);
                        }
                    // A 1500 ms timer with 400 ms ticks keeps isCountdown true, then on finish
                    // opens MainActivityV2, posts FinishPageEvent(true) and finishes the host
                    // activity.
                    new CountDownTimer(1500, 400) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            isCountdown = true;
                        }

                        @Override
                        public void onFinish() {
                            Intent intent = new Intent(mContext, MainActivityV2.class);
                            startActivity(intent);
                            EventBus.getDefault().post(new FinishPageEvent(true));
                            isCountdown = false;
                            mContext.finish();
                        }
                    }.start();

                }
            } else if (keyRenewed) {
                // On a first 403, the key is renewed, then the same registration or bind is sent
                // with the same mData; a failed renewal ends as a failed request.
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        if (mCurrentStatus == 1) {
                            WbApiModule.registerWithPhone(registerCallback, mData);
                        } else {
                            WbApiModule.bindUserPhone(registerCallback, mData);
                        }
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        registerCallback.onFailure(call, new IOException("API key not renewed"));
                    }
                });
            } else {
                // Any other code restores the input, clears the entered digits and shows the code
                // error hint.
                judgeSubmit(true);
                vcvBonusCode.clearText();
                mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
            }
        }

        @Override
        public void onFailure(Call<RegisterWithPhoneRepository> call, Throwable t) {
            // A transport failure does the same restore as a rejected code and also shows a
            // no-connection dialog.
            if (mContext != null) {
                mContext.progressBarOff();
            }
            judgeSubmit(true);
            vcvBonusCode.clearText();
            mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
            CommonDialog.openSingleDialog(mContext,
                    "No Internet Connection",
                    "Please check your setting or try again later");
            t.printStackTrace();
        }
    };

    /**
     * Handles the sign-in that follows a successful status 1 registration.
     */
    Callback<SigninResponse> signinCallback = new Callback<SigninResponse>() {
        @Override
        public void onResponse(Call<SigninResponse> call, Response<SigninResponse> response) {
            int code = response.code();
            if (mContext != null) {
                mContext.progressBarOff();
            }
            keyRenewed = code == 403 && !keyRenewed;
            if (code == 200) {
                // Copies the reply into the static AppConfig fields. Card balance is kept only
                // when cardNo is non-null, and a null user level becomes "", before everything is
                // saved by ConfigManager.saveUserInfo.
                rotateAnimation.cancel();
                msign_update_image.setImageResource(R.drawable.sign_update_success);
                AppConfig.USER_ID = response.body().userId;
                AppConfig.ACNT_NO = response.body().accountNo;
                AppConfig.ACNT_BALANCE = response.body().accountBalance;
                AppConfig.USER_TOKEN = response.body().token;
                AppConfig.USER_NAME = userName;
                AppConfig.PWD = password;
                if (response.body().cardNo != null) {
                    AppConfig.CARD_BALANCE = response.body().cardBalance;
                } else {
                    AppConfig.CARD_BALANCE = "";
                }

                AppConfig.IS_GET_BONUS = response.body().bonus;

                AppConfig.REFERRING = response.body().referring;
                AppConfig.REFERRED = response.body().referred;
                AppConfig.USER_PHONE = response.body().phone;
                AppConfig.AMOUNT_REFERRED = response.body().accountReferred;
                if (response.body().userLevel != null) {
                    AppConfig.USER_LEVEL = response.body().userLevel;
                } else {
                    AppConfig.USER_LEVEL = "";
                }
                ConfigManager.saveUserInfo();
                // Marks privacy as shown and saves the privacy list under the new USER_ID.
                AppConfig.SHOW_PIRVACY = "1";
                ConfigManager.savePrivacy(AppConfig.SHOW_PIRVACY);
                ConfigManager.savePrivacyList(AppConfig.USER_ID);
                msign_update_image.setImageResource(R.drawable.sign_update_success);
                mly_send_new_code.setVisibility(View.VISIBLE);
                tvSendNewCode.setText("Send Again");
                tvSendNewCode.setClickable(false);
                // The same 1.5 s timer as the bind path, but it ends through onContinuePressed, so
                // the host decides what comes next.
                new CountDownTimer(1500, 400) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        isCountdown = true;
                    }

                    @Override
                    public void onFinish() {
                        isCountdown = false;
                        onContinuePressed();
                    }
                }.start();

                AnalyticsUtil.regSuccess(mContext, AppConfig.USER_NAME,AppConfig.USER_PHONE,source,"B");
                AnalyticsUtil.loginSuccess(mContext, "standard");
                MMKV.defaultMMKV().encode("fromGoogleAndFB",false);
            } else  if (keyRenewed) {
                // On a first 403 the retry map is rebuilt from userName and password, then resent
                // once the key is renewed; a failed renewal ends as a failed request.
                Map<String, String> data = new HashMap<>();
                data.put("login", userName);
                data.put("password", password);
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        WbApiModule.signinRequest(signinCallback, data);
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        signinCallback.onFailure(call, new IOException("API key not renewed"));
                    }
                });
            }else {
                // A non-200, non-403 sign-in reply restores the code input the same way a rejected
                // code does.
                judgeSubmit(true);
                vcvBonusCode.clearText();
                mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
            }
        }

        @Override
        public void onFailure(Call<SigninResponse> call, Throwable t) {
            // A transport failure during sign-in restores the input, stops the host's progress bar
            // and shows a no-connection dialog.
            judgeSubmit(true);
            vcvBonusCode.clearText();
            if (mContext != null) {
                mContext.progressBarOff();
            }
            mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
            CommonDialog.openSingleDialog(mContext,
                    "No Internet Connection",
                    "Please check your setting or try again later");
        }
    };

    @Override
    public void input(String input) {
        // CodeEditView calls this when entry is complete, so a full code is submitted without
        // pressing continue.
        commitsms();
    }

    @Override
    public void afterTextChanged(String input) {

    }


    @Override
    public void onStart() {
        super.onStart();

        // Logs a screen event named after the lowercased account-confirmation title.
        AnalyticsUtil.screen(mContext, getString(R.string.title_account_confirm).toLowerCase(), new Properties());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnSMSCodeFragmentInteractionListener {
        void onContinueClick();

        /**
         * Receives the resend TextView when the view is created and on every resend click.
         */
        void onSMSSendListener(TextView tv);
    }

    /**
     * Handles the status 3 third-party registration reply.
     */
    private Callback<ThirdPartyRegisterResponse> thirdPartyRegisterResponseCallback = new Callback<ThirdPartyRegisterResponse>() {
        @Override
        public void onResponse(Call<ThirdPartyRegisterResponse> call, Response<ThirdPartyRegisterResponse> response) {
            if (mContext != null) {
                mContext.progressBarOff();
            }
            int code = response.code();
            String error = Utils.getErrorFromResponse(response);
            keyRenewed = code == 403 && !keyRenewed;
            if (code == 200) {
                // On 200, the reply, including email and autorefill, is copied into AppConfig,
                // with the same null rules for card balance and user level as sign-in.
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
                if (response.body().cardNo != null) {
                    AppConfig.CARD_BALANCE = response.body().cardBalance;
                } else {
                    AppConfig.CARD_BALANCE = "";
                }
                if (response.body().userLevel != null) {
                    AppConfig.USER_LEVEL = response.body().userLevel;
                } else {
                    AppConfig.USER_LEVEL = "";
                }

                ConfigManager.saveUserInfo();
                rotateAnimation.cancel();

                AnalyticsUtil.regSuccess(mContext, AppConfig.USER_NAME,AppConfig.USER_PHONE,source,"B");
                AnalyticsUtil.loginSuccess(mContext, source);
                // Unlike the other success paths, this one starts MainActivityV2 at once with no
                // timer, then posts FinishPageEvent(true) and finishes the host if it is still
                // attached.
                MMKV.defaultMMKV().encode("fromGoogleAndFB",true);
                Intent i = new Intent(mContext, MainActivityV2.class);
                startActivity(i);

                EventBus.getDefault().post(new FinishPageEvent(true));
                if (mContext != null) {
                    mContext.finish();
                }
            } else if (keyRenewed) {
                // On a first 403, the key is renewed, then the same third-party request is sent
                // again; a failed renewal ends as a failed request.
                NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                    @Override
                    public void onSuccess() {
                        WbApiModule.thirdPartyRegisterRequest(thirdPartyRegisterResponseCallback, mData);
                    }

                    @Override
                    public void onFail() {
                        keyRenewed = false;
                        thirdPartyRegisterResponseCallback.onFailure(call, new IOException("API key not renewed"));
                    }
                });
            } else {
                // Any other code restores the input and clears the digits; the error view always
                // gets the code error hint, whatever error text the reply held.
                judgeSubmit(true);
                vcvBonusCode.clearText();
                if (error != null && error.contains("This account is banned for a reason.")) {
                    mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
                } else {
                    mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
                }

            }

        }

        @Override
        public void onFailure(Call<ThirdPartyRegisterResponse> call, Throwable t) {
            // A transport failure stops the progress bar, restores the input, shows the code error
            // hint and opens a no-connection dialog.
            if (mContext != null) {
                mContext.progressBarOff();
            }
            judgeSubmit(true);
            vcvBonusCode.clearText();
            mtv_code_err.setText(getResources().getString(R.string.code_err_hint));
            CommonDialog.openSingleDialog(mContext,
                    "No Internet Connection",
                    "Please check your setting or try again later");
            t.printStackTrace();
        }
    };

}
