/*
 * Runs a screen for changing the signed-in user's email. onCreate takes the current address from
 * AppConfig.USER_NAME and starts with Save disabled. onResume picks one of two input fields and
 * hooks a text watcher. The watcher sets bemail, and setNextButton turns that into Save's
 * clickable state. Save calls updateEmail, which sends the new and old addresses and on success
 * updates the stored user info, then closes after a two-second delay.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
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
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.Validation;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyEmailActivity extends NewBaseAcivity {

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
    /**
     * Label above the email box; setBgAndText rewrites its text and colour for each visual state.
     */
    @BindView(R.id.men_tv_tip)
    TextView menTvTip;
    @BindView(R.id.mem_ll_email)
    LinearLayout memLlEmail;
    @BindView(R.id.mem_iv_passCheck)
    ImageView memIvPassCheck;
    @BindView(R.id.men_et_email)
    EditText menEtEmailNormal;
    @BindView(R.id.men_et_email_fixed)
    PhoneEditextView menEtEmailFixed;

    /**
     * The address the server currently holds; it is sent with each update and compared against
     * typed text, and it is only replaced after a 200 response.
     */
    private String oldEmail = "";
    /**
     * True only when the last checked input was a valid email that differs from oldEmail; it alone
     * decides whether Save is enabled.
     */
    private boolean bemail = false;
    /**
     * Points at whichever of the two bound fields setUpEmailField chose; every other method
     * reads and styles this one, so it must be set before any of them run.
     */
    private EditText menEtEmail;
    /**
     * Set when a 403 made updateEmail renew the API key; a Save tap clears it, so each save
     * renews the key at most once.
     */
    private boolean keyRenewed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email);
        ButterKnife.bind(this);
        oldEmail = AppConfig.USER_NAME;
        // bemail is still false here, so the screen opens with Save greyed out and not clickable.
        setNextButton();
        // Giving focus to the container keeps the email field from taking focus on open, so its
        // focus listener does not switch the box to the selected style straight away.
        memLlEmail.setFocusable(true);
        memLlEmail.setFocusableInTouchMode(true);
        memLlEmail.requestFocus();
        AnalyticsUtil.commonTrack(this, 3, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpEmailField();
        setTitleWithBothText("Edit Email", "Cancel", "Save", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewAppUtils.hideSoftKeyboard(ModifyEmailActivity.this, menEtEmail);
                // The early return keeps a tap from sending a request while setNextButton has
                // marked Save not clickable.
                if (!titleRightText.isClickable()) return;
                // The field goes back to the normal style and the check icon is shown before the
                // request starts.
                setBgAndText(menEtEmail, 2, memLlEmail, menTvTip, memIvPassCheck, "Email");
                keyRenewed = false;
                updateEmail();
            }
        });
        tv_leftText.setContentDescription("Cancel button");
    }


    private void setUpEmailField() {
        // Both fields are cleared, then only the one chosen for the current accessibility state is
        // shown and filled with oldEmail, or on a later resume with the text typed before.
        String shownEmail = menEtEmail == null ? oldEmail : menEtEmail.getText().toString();
        menEtEmailNormal.setText("");
        menEtEmailFixed.setText("");
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            menEtEmail = menEtEmailFixed;
            menEtEmailFixed.setVisibility(View.VISIBLE);
            menEtEmailNormal.setVisibility(View.GONE);
        } else {
            menEtEmail = menEtEmailNormal;
            menEtEmail.setVisibility(View.VISIBLE);
            menEtEmailFixed.setVisibility(View.GONE);
        }

        menEtEmail.setText(shownEmail);
        menEtEmail.addTextChangedListener(new EmailTextListener());
        menEtEmail.setOnFocusChangeListener(new EmailFocusListener());
    }

    private void updateEmail() {
        LoadingDialog.show(this, true);
        // The address is captured once, so the callbacks below store and report the value that was
        // sent even if the field changes meanwhile.
        final String inputEmail = menEtEmail.getText().toString().trim();
        WbApiModule.updateEmail(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                // On 200 the loading dialog stays up with a success message until the timer
                // dismisses it, and the new address becomes oldEmail, the app-wide user name and
                // saved user info.
                if (response.code() == 200) {
                    LoadingDialog.setText("Update\nsuccessful");
                    startUpdateTime();
                    oldEmail = inputEmail;
                    AppConfig.USER_NAME = inputEmail;
                    ConfigManager.saveUserInfo();
                } else if (response.code() == 400) {
                    LoadingDialog.dismiss();
                    String msg = "The email " + inputEmail + " is already registered, please use another one.";
                    CommonDialog.openSingleDialog(ModifyEmailActivity.this, "", msg);
                } else if (response.code() == 403 && !keyRenewed) {
                    keyRenewed = true;
                    LoadingDialog.dismiss();
                    LoadingDialog.show(ModifyEmailActivity.this);
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            updateEmail();
                        }

                        @Override
                        public void onFail() {
                            onFailure(call, null);
                        }
                    });
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(ModifyEmailActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        }, inputEmail, oldEmail);
    }

    private void startUpdateTime() {
        // The 1000 ms tick does nothing; only onFinish matters, firing after 2000 ms to close the
        // dialog, set result code 102 and finish the screen.
        CountDownTimer timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
                setResult(102);
                finish();
            }
        };
        timer.start();
    }

    private void setNextButton() {
        if (bemail) {
            memIvPassCheck.setVisibility(View.VISIBLE);
            titleRightText.setClickable(true);
            titleRightText.setContentDescription(getString(R.string.talk_myaccount_save_btn_active));
            titleRightText.setTextColor(getResources().getColor(R.color.col01));
        } else {
            memIvPassCheck.setVisibility(View.GONE);
            titleRightText.setContentDescription(getString(R.string.talk_myaccount_save_btn_inactive));
            titleRightText.setClickable(false);
            titleRightText.setTextColor(getResources().getColor(R.color.col16));
        }
    }

    /**
     * state 1 is selected, 2 normal and 3 error; the label text is always set, while any other
     * state value changes nothing else. State 2 leaves the label's visibility as it was and shows
     * the check icon, while 1 and 3 hide it.
     */
    public void setBgAndText(EditText editText, int state, LinearLayout linearLayout, TextView title, ImageView checkIcon, String text) {
        title.setText(text);
        switch (state) {
            case 1: // selected
                linearLayout.setBackground(getResources().getDrawable(R.drawable.shape_textinput_checked));
                title.setTextColor(getResources().getColor(R.color.colorSplash));
                title.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
                // Clearing the hint in the selected state leaves the label above as the only
                // caption.
                editText.setHint("");
                break;
            case 2: // normal
                linearLayout.setBackground(getResources().getDrawable(R.drawable.shape_textinput_nocheck));
                title.setTextColor(getResources().getColor(R.color.col07));
                checkIcon.setVisibility(View.VISIBLE);
                break;
            case 3: // error
                linearLayout.setBackground(getResources().getDrawable(R.drawable.shape_textinput_errr));
                title.setTextColor(getResources().getColor(R.color.col06));
                title.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Acts only when the field gains focus; losing focus leaves whatever style was last applied.
     */
    private class EmailFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                setBgAndText(menEtEmail, 1, memLlEmail, menTvTip, memIvPassCheck, "Email");
            }
        }
    }

    private class EmailTextListener extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            // Blank or whitespace-only text skips every check and disables Save.
            if (!TextUtils.isEmpty(editable.toString().trim())) {
                String strEmail = editable.toString().trim();
                if (Validation.isValidEmail(strEmail)) {
                    setBgAndText(menEtEmail, 1, memLlEmail, menTvTip, memIvPassCheck, "Email");
                    if (oldEmail.equals(strEmail)) {
                        bemail = false;
                    } else {
                        bemail = true;
                    }
                } else {
                    // An invalid address shows the error style with a message in the label and
                    // always disables Save.
                    setBgAndText(menEtEmail, 3, memLlEmail, menTvTip, memIvPassCheck, "Email must be valid");
                    bemail = false;
                }
            } else {
                bemail = false;
            }
            setNextButton();
        }
    }
}
