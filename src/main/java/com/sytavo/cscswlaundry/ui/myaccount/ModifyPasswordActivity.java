/*
 * Lets the user change their password. The user fills in two fields that are checked as they type,
 * and the Save text in the title bar works only when both pass. Save sends the current and new
 * values to the server. Each onResume picks which pair of edit fields is live (the
 * PhoneEditextView pair when accessibility is on, the plain EditText pair otherwise) and points
 * mpaEtCurPassword and mpaEtNewPassword at it, so every listener, the eye toggles and the request
 * read through those two fields. On a 200 reply the new password is stored and the screen closes
 * after two seconds; on a 403 a new key is fetched and the request is retried.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound by ButterKnife.bind in onCreate, but the two live field references are only set
 * in onResume, so nothing may read mpaEtCurPassword or mpaEtNewPassword before the first resume.
 */
public class ModifyPasswordActivity extends NewBaseAcivity {

    @BindView(R.id.title_left_text)
    TextView titleLeftText;
    @BindView(R.id.title_image_back)
    ImageView titleImageBack;
    @BindView(R.id.title_text_title)
    TextView titleTextTitle;
    @BindView(R.id.title_right_text)
    TextView titleRightText;
    @BindView(R.id.title_right_image)
    ImageView titleRightImage;
    @BindView(R.id.mpa_tv_curPassword_tip)
    TextView mpaTvCurPasswordTip;
    @BindView(R.id.mpa_iv_curPassword_open)
    ImageView mpaIvCurPasswordOpen;
    @BindView(R.id.mpa_ll_curPassword)
    LinearLayout mpaLlCurPassword;
    @BindView(R.id.mpa_tv_newPassword_tip)
    TextView mpaTvNewPasswordTip;
    @BindView(R.id.mpa_iv_newPassword_open)
    ImageView mpaIvNewPasswordOpen;
    @BindView(R.id.mpa_iv_newPassword_state)
    ImageView mpaIvNewPasswordState;
    @BindView(R.id.mpa_ll_newPassword)
    LinearLayout mpaLlNewPassword;
    /**
     * Length-check results for the two fields, written by the text watchers and read only by
     * setNextButton; both start false, so Save starts disabled.
     */
    private boolean oldPswCorrect = false;
    private boolean newPswCorrect = false;
    /**
     * True means the field is masked: setEye applies PasswordTransformationMethod when passed
     * true, and each eye click flips the flag before calling it.
     */
    private boolean isCurMasked = true;
    private boolean isNewMasked = true;
    /**
     * Set when a 403 made updatePassword renew the API key; a Save tap clears it, so each save
     * renews the key at most once.
     */
    private boolean keyRenewed = false;


    @BindView(R.id.mpa_et_curPassword)
    EditText mpaEtCurPasswordNormal;
    @BindView(R.id.mpa_et_newPassword)
    EditText mpaEtNewPasswordNormal;
    @BindView(R.id.mpa_et_curPassword_fixed)
    PhoneEditextView mpaEtCurPasswordFixed;
    @BindView(R.id.mpa_et_newPassword_fixed)
    PhoneEditextView mpaEtNewPasswordFixed;
    /**
     * The field pair currently shown, chosen in setUpPasswordFields; the hidden pair gets no
     * listeners and is never read.
     */
    private EditText mpaEtCurPassword;
    private EditText mpaEtNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);
        // The right title text acts as Save. Whether it responds at all is governed by
        // setClickable in setNextButton, so updatePassword only runs once both length checks pass.
        setTitleWithBothText("Change Password", "Cancel", "Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewAppUtils.hideSoftKeyboard(ModifyPasswordActivity.this, mpaEtCurPassword);
                keyRenewed = false;
                updatePassword();
            }
        });

        // Gives initial focus to the current-password container instead of an edit field, so
        // neither field starts in the focused style with the keyboard open.
        mpaLlCurPassword.setFocusable(true);
        mpaLlCurPassword.setFocusableInTouchMode(true);
        mpaLlCurPassword.requestFocus();

        tv_leftText.setContentDescription("Cancel button");


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so both pairs are cleared and the accessibility check is repeated
        // each time the user returns. setNextButton follows so the Save state matches the flags.
        setUpPasswordFields();

        setNextButton();


    }


    /**
     * 初始化EmailPassword 的一些信息
     */
    private void setUpPasswordFields() {

        //清空密码输入框
        mpaEtCurPasswordNormal.setText("");
        mpaEtNewPasswordNormal.setText("");
        mpaEtCurPasswordFixed.setText("");
        mpaEtNewPasswordFixed.setText("");

        // When an accessibility service is on, the PhoneEditextView pair is shown and used;
        // otherwise the plain EditText pair is.
        if (TalkBackUtils.isAccessibilityEnabled(this)) {//开启talkback模式

            mpaEtCurPassword = mpaEtCurPasswordFixed;
            mpaEtNewPassword = mpaEtNewPasswordFixed;

            mpaEtCurPasswordFixed.setVisibility(View.VISIBLE);
            mpaEtNewPasswordFixed.setVisibility(View.VISIBLE);
            mpaEtCurPasswordNormal.setVisibility(View.GONE);
            mpaEtNewPasswordNormal.setVisibility(View.GONE);
        } else {


            mpaEtCurPassword = mpaEtCurPasswordNormal;
            mpaEtNewPassword = mpaEtNewPasswordNormal;

            mpaEtCurPasswordNormal.setVisibility(View.VISIBLE);
            mpaEtNewPasswordNormal.setVisibility(View.VISIBLE);
            mpaEtNewPasswordFixed.setVisibility(View.GONE);
            mpaEtCurPasswordFixed.setVisibility(View.GONE);
        }
        // Listeners are attached to whichever pair was just chosen, after the clearing above, so
        // the clearing itself does not fire these new watchers.
        mpaEtCurPassword.addTextChangedListener(new CurTextListener());

        mpaEtNewPassword.addTextChangedListener(new NewTextListener());

        mpaEtCurPassword.setOnFocusChangeListener(new CurFocusListener());

        mpaEtNewPassword.setOnFocusChangeListener(new NewFocusListener());


        // Both eye icons start with the inactive spoken label.
        mpaIvCurPasswordOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
        mpaIvNewPasswordOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
    }

    /**
     * Reads both live fields untrimmed and rejects an unchanged password without a request.
     * Otherwise it shows the loading dialog and calls WbApiModule.updatePassword(callback,
     * current, new), then branches on the HTTP status code.
     */
    private void updatePassword() {
        final String curPwd = mpaEtCurPassword.getText().toString();
        final String newPwd = mpaEtNewPassword.getText().toString();
        // Example: "abc123" in both fields shows the same-password dialog and sends nothing.
        if (curPwd.equals(newPwd)) {
            CommonDialog.openSingleDialog(this, "", "New password shouldn't be the same as old one, please re-enter.");
        } else {
            LoadingDialog.show(this, true);
            WbApiModule.updatePassword(new Callback<NormalResponse>() {
                @Override
                public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                    // On success the dialog text changes and a two-second timer closes the screen.
                    // The new password is written to AppConfig.PWD and persisted through
                    // ConfigManager.saveUserInfo.
                    if (response.code() == 200) {
                        LoadingDialog.setText("Update\nsuccessful");
                        startUpdateTime();
                        AppConfig.PWD = newPwd;
                        ConfigManager.saveUserInfo();
                    } else if (response.code() == 400) {
                        LoadingDialog.dismiss();
                        try {
                            // A 400 carries a JSON error body whose "message" is shown. If parsing
                            // fails, it ends as a failed request.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String message = jsonObject.getString("message");
                            CommonDialog.openSingleDialog(ModifyPasswordActivity.this, "", message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(call, null);
                        }

                    } else if (response.code() == 403 && !keyRenewed) {
                        // A first 403 keeps the loading dialog up and fetches a new key. With it
                        // updatePassword runs again, re-reading both fields and resending; without
                        // it the request ends as failed.
                        keyRenewed = true;
                        LoadingDialog.show(ModifyPasswordActivity.this);
                        NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                            @Override
                            public void onSuccess() {
                                updatePassword();
                            }

                            @Override
                            public void onFail() {
                                onFailure(call, null);
                            }
                        });
                    } else if (response.body() != null) {
                        // Any other status code shows the message from the parsed response body;
                        // an error reply has none and ends as a failed request.
                        LoadingDialog.dismiss();
                        CommonDialog.openSingleDialog(ModifyPasswordActivity.this, "", response.body().message);
                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<NormalResponse> call, Throwable t) {
                    // Called when no HTTP response arrived at all, so the reply is treated as a
                    // connection problem.
                    LoadingDialog.dismiss();
                    CommonDialog.openSingleDialog(ModifyPasswordActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
                }
            }, curPwd, newPwd);
        }

    }

    /**
     * The timer runs 2000 ms with an empty tick, so it only delays: after two seconds the loading
     * dialog closes and the activity finishes.
     */
    private void startUpdateTime() {
        CountDownTimer countDownTimer = new CountDownTimer(2 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
                finish();

            }
        };
        countDownTimer.start();
    }


    /**
     * Each click flips the matching flag, updates the icon's spoken label, then applies the new
     * state. Example: the first click on the current-password eye sets isCurMasked to false, so
     * setEye shows plain text with the see_passworld icon and the active label.
     */
    @OnClick({R.id.mpa_iv_curPassword_open, R.id.mpa_iv_newPassword_open})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.mpa_iv_curPassword_open:
                if (isCurMasked) {
                    isCurMasked = false;
                    mpaIvCurPasswordOpen.setContentDescription(getString(R.string.talk_signup_eyes_active));
                } else {
                    isCurMasked = true;
                    mpaIvCurPasswordOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
                }
                setEye(isCurMasked, mpaEtCurPassword, mpaIvCurPasswordOpen);
                break;
            case R.id.mpa_iv_newPassword_open:
                if (isNewMasked) {
                    isNewMasked = false;
                    mpaIvNewPasswordOpen.setContentDescription(getString(R.string.talk_signup_eyes_active));
                } else {
                    isNewMasked = true;
                    mpaIvNewPasswordOpen.setContentDescription(getString(R.string.talk_signup_eyes_inactive));
                }
                setEye(isNewMasked, mpaEtNewPassword, mpaIvNewPasswordOpen);
                break;


        }
    }

    /**
     * Reads the live field, not the Editable argument, and trims it. A trimmed length from 6 to 16
     * inclusive counts as valid. Example: " abcde " trims to 5 and is invalid, 16 characters is
     * valid, and 17 is invalid.
     */
    private class CurTextListener extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            String password = mpaEtCurPassword.getText().toString().trim();
            if (password.length() < 6 || password.length() > 16) {
                oldPswCorrect = false;
            } else {
                oldPswCorrect = true;
            }
            setNextButton();
        }
    }

    /**
     * On gaining focus, shows the focused style and the keyboard. On losing focus, repeats the
     * 6–16 trimmed length check and shows the error style with the error text, or the normal
     * style.
     */
    private class CurFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                //获取焦点
                setBgAndText(mpaEtCurPassword, 1, mpaLlCurPassword, mpaTvCurPasswordTip, null, "Current Password");

                NewAppUtils.showSoftKeyboard(ModifyPasswordActivity.this, mpaEtCurPassword);
            } else {

                String password = mpaEtCurPassword.getText().toString().trim();

                if (password.length() < 6 || password.length() > 16) {
                    //error bg
                    setBgAndText(mpaEtCurPassword, 3, mpaLlCurPassword, mpaTvCurPasswordTip, null, "Current password incorrect, check and try again");

                } else {
                    //check bg
                    setBgAndText(mpaEtCurPassword, 2, mpaLlCurPassword, mpaTvCurPasswordTip, null, "Current Password");

                }
            }
        }
    }

    /**
     * Same flow as CurFocusListener, but passes the new-password check icon so setBgAndText also
     * hides or shows it.
     */
    private class NewFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                //获取焦点
                setBgAndText(mpaEtNewPassword, 1, mpaLlNewPassword, mpaTvNewPasswordTip, mpaIvNewPasswordState, "New Password");

                NewAppUtils.showSoftKeyboard(ModifyPasswordActivity.this, mpaEtNewPassword);

            } else {

                String password = mpaEtNewPassword.getText().toString().trim();

                if (password.length() < 6 || password.length() > 16) {
                    //error bg
                    setBgAndText(mpaEtNewPassword, 3, mpaLlNewPassword, mpaTvNewPasswordTip, mpaIvNewPasswordState, "Password must be 6-16 characters");

                } else {
                    //check bg
                    setBgAndText(mpaEtNewPassword, 2, mpaLlNewPassword, mpaTvNewPasswordTip, mpaIvNewPasswordState, "New Password");

                }
            }
        }
    }


    /**
     * Same length rule as CurTextListener. It also shows the check icon only while the trimmed
     * length is 6–16.
     */
    private class NewTextListener extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            String password = mpaEtNewPassword.getText().toString().trim();
            if (password.length() < 6 || password.length() > 16) {
                newPswCorrect = false;
                mpaIvNewPasswordState.setVisibility(View.GONE);
            } else {
                newPswCorrect = true;
                mpaIvNewPasswordState.setVisibility(View.VISIBLE);
            }
            setNextButton();
        }
    }

    /**
     * Save becomes clickable with colour col01 only when both flags are true; otherwise it is
     * unclickable with col16. The spoken label is set on tv_rightText to match.
     */
    private void setNextButton() {
        if (oldPswCorrect && newPswCorrect) {
            titleRightText.setClickable(true);
            titleRightText.setTextColor(getResources().getColor(R.color.col01));
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_save_btn_active));
        } else {
            titleRightText.setClickable(false);
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_save_btn_inactive));
            titleRightText.setTextColor(getResources().getColor(R.color.col16));
        }
    }


    /**
     * 设置文本变蓝时候的状态
     * 1     是edittext点中之后的状态   其中,字体变蓝，edittext变蓝
     * 2     是edittext失去点击状态，
     * 3     是输入有误的状态
     *
     * @param mEditText
     * @param state
     * @param llBg
     * @param tvTip
     * @param ivState
     * @param text
     */

    public void setBgAndText(EditText mEditText, int state, LinearLayout llBg, TextView tvTip, ImageView ivState, String text) {

        // The tip text is set for every state. State 2 leaves the tip's visibility unchanged,
        // state 1 also clears the field's hint, and any other state value changes only the text.
        // ivState is null for the current-password field, so its icon steps are skipped.
        tvTip.setText(text);
        switch (state) {
            case 3:
                llBg.setBackground(getResources().getDrawable(R.drawable.shape_textinput_errr));
                tvTip.setTextColor(getResources().getColor(R.color.col06));
                tvTip.setVisibility(View.VISIBLE);
                if (ivState != null) {
                    ivState.setVisibility(View.GONE);
                }

                break;
            case 2:
                llBg.setBackground(getResources().getDrawable(R.drawable.shape_textinput_nocheck));
                tvTip.setTextColor(getResources().getColor(R.color.col07));
                if (ivState != null) {
                    ivState.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                llBg.setBackground(getResources().getDrawable(R.drawable.shape_textinput_checked));
                tvTip.setTextColor(getResources().getColor(R.color.colorSplash));
                tvTip.setVisibility(View.VISIBLE);
                if (ivState != null) {
                    ivState.setVisibility(View.GONE);

                }
                mEditText.setHint("");

                break;
        }


    }

    /**
     * HideReturnsTransformationMethod shows the typed characters, while
     * PasswordTransformationMethod masks them. Only the live field passed in is changed.
     */
    public void setEye(boolean masked, EditText mEditText, ImageView mImageView) {
        if (masked) {  //隐藏密码
            mEditText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mImageView.setImageResource(R.drawable.see_passworld_no);
            mEditText.setSelection(mEditText.getText().toString().length());//将光标移至文字末尾


        } else {  //显示密码

            mEditText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            mImageView.setImageResource(R.drawable.see_passworld);
            mEditText.setSelection(mEditText.getText().toString().length());//将光标移至文字末尾
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard through the live current-password field whenever the screen leaves
        // the foreground.
        NewAppUtils.hideSoftKeyboard(this, mpaEtCurPassword);
    }
}
