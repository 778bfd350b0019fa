/*
 * Lets the user replace the account's mobile number. It pre-fills the current number and, for
 * country code 1, formats input as (XXX) XXX-XXXX while the user types. Save is enabled only when
 * the stripped digits form a new valid number. Save sends the digits and code to a server check; a
 * 200 reply opens the SMS code screen with request code 105, and when that screen returns 105 this
 * one returns 103 and closes. The text watcher keeps the newPhone field in step with the input,
 * and both Save and the Done action read that field, while setBgAndText and setNextButton drive
 * the input's border, tip, icon and Save state.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.ui.signUp.SendSMSCodeActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommmonPopWindow;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPhoneActivity extends NewBaseAcivity {
    @BindView(R.id.image_phone)
    ImageView imagePhone;

    @BindView(R.id.mph_ll_phone)
    LinearLayout mphLlPhone;
    @BindView(R.id.mph_pet_phone)
    PhoneEditextView mphPetPhone;
    @BindView(R.id.mph_tv_countryCode)
    TextView mphTvCountryCode;
    @BindView(R.id.mph_tv_tip)
    TextView mphTvTip;

    /**
     * Defaults to 1, but onCreate overwrites it from AppConfig.COUNTRY_CODE; the value 1 selects
     * the mask and the 14-character limit, and any other value gives a plain field of up to 15
     * characters.
     */
    int countryCode = 1;
    /**
     * Read from AppConfig.USER_PHONE when the activity is constructed; it is compared with the
     * stripped input so Save stays disabled while the number is unchanged.
     */
    private String oldPhone = AppConfig.USER_PHONE;
    /**
     * Stripped digits of the current input, refreshed on every text change, including the pre-fill
     * in onCreate, because the watcher is attached before that text is set.
     */
    private String newPhone;
    /**
     * Set when a 403 made checknewPhone renew the API key; a Save tap clears it, so each save
     * renews the key at most once.
     */
    private boolean keyRenewed = false;
    private String TAG = "ModifyPhoneActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        ButterKnife.bind(this);

        // Save checks the latest stripped digits and the selected code, not the raw formatted
        // text.
        setTitleWithBothText("Edit Mobile Number", "Cancel", "Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyRenewed = false;
                checknewPhone(newPhone, countryCode);
            }
        });
        tv_leftText.setContentDescription("Cancel button");

        LogUtils.e(TAG, "AppConfig.COUNTRY_CODE= " + AppConfig.COUNTRY_CODE);
        // Integer.parseInt throws NumberFormatException if the stored code is not a plain integer.
        countryCode = Integer.parseInt(AppConfig.COUNTRY_CODE);
        // Move focus to the container so the input field starts unfocused
        mphLlPhone.setFocusable(true);
        mphLlPhone.setFocusableInTouchMode(true);
        mphLlPhone.requestFocus();

        // These listeners are attached before the pre-fill below, so that setText runs the
        // watcher, which sets newPhone and the Save state.
        mphPetPhone.setOnEditorActionListener(new PhoneEditorActionLis());
        mphPetPhone.addTextChangedListener(new PhoneEditLis());
        mphPetPhone.setOnFocusChangeListener(new PhoneOnFocus());


        mphTvCountryCode.setText("+" + countryCode);
        if (countryCode == 1) {
            // Splits the stored digits 3/3/rest; for example, 1234567890 is shown as (123)
            // 456-7890, which is exactly the 14 characters the filter below allows.
            mphPetPhone.setText("(" + oldPhone.substring(0, 3) + ") " +
                    oldPhone.substring(3, 6) + "-" +
                    oldPhone.substring(6, oldPhone.length()));

            mphPetPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        } else {
            mphPetPhone.setText(oldPhone);
            mphPetPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        }
        // Save starts disabled because the field still holds the unchanged number.
        setNextButton(false);

        AnalyticsUtil.commonTrack(this, 4, false);
    }

    @OnClick(R.id.mph_tv_countryCode)
    public void onViewClicked() {
        NewAppUtils.hideSoftKeyboard(this, mphPetPhone);
        // The popup reports a position, and that position is stored directly as the new country
        // code.
        CommmonPopWindow.showUser(this, mphTvCountryCode, new CommmonPopWindow.UserClickListener() {
            @Override
            public void getUserPositon(int position) {
                countryCode = position;
                mphPetPhone.setFocusable(true);
                mphPetPhone.setFocusableInTouchMode(true);
                mphPetPhone.requestFocus();

                mphTvCountryCode.setText("+" + countryCode);
                String phoneNum = getPhoneNum(mphPetPhone);
                // The length limit switches with the code: 14 fits the formatted ten-digit mask,
                // and other codes allow 15 raw characters.
                if (countryCode == 1) {
                    mphPetPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

                } else {
                    mphPetPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

                }
                // Clearing any existing text means a number typed under one format is never kept
                // under the other; the watcher then sees an empty field and disables Save.
                if (!TextUtils.isEmpty(phoneNum)) {
                    mphPetPhone.setText("");
                    setBgAndText(mphPetPhone, 1, mphLlPhone, mphTvTip, imagePhone, "Mobile Number");
                }
            }
        });


    }

    /**
     * Shows the loading dialog and asks the server whether the number is free. A 200 reply leads
     * to SMS verification, 203 reports the number as already registered, and 400 shows the
     * server's error message. A first 403 reply fetches a new key and retries; a second one, a
     * failed key fetch and a transport failure show a no-connection dialog.
     */
    public void checknewPhone(final String newPhoneNum, final int newCountryCode) {
        LoadingDialog.show(this);
        WbApiModule.checkNewPhone(newCountryCode, newPhoneNum, new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {

                LoadingDialog.dismiss();
                if (response.code() == 200) {
                    LoadingDialog.dismiss();
                    Intent intent = new Intent(ModifyPhoneActivity.this, SendSMSCodeActivity.class);
                    intent.putExtra("countryCode", newCountryCode);
                    intent.putExtra("phoneNum", newPhoneNum);
                    startActivityForResult(intent, 105);
                } else if (response.code() == 203) {

                    String message = "";
                    // For code 1 the digits are formatted locally, so 5551234567 becomes (555)
                    // 123-4567; other codes use the server's message.
                    if (newCountryCode == 1)
                        message = "The phone number (" +
                                newPhoneNum.substring(0, 3) + ") " +
                                newPhoneNum.substring(3, 6) + "-" +
                                newPhoneNum.substring(6, newPhoneNum.length()) + " is already registered, please use another one.";
                    else
                        message = response.body().message;
                    CommonDialog.openSingleDialog(ModifyPhoneActivity.this, "", message);
                } else if (response.code() == 400) {
                    try {
                        // A 400 reply carries its JSON in errorBody rather than body, so the
                        // message is parsed from there.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        CommonDialog.openSingleDialog(ModifyPhoneActivity.this, "", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(call, null);
                    }
                } else if (response.code() == 403 && !keyRenewed) {//key过期
                    keyRenewed = true;
                    LoadingDialog.show(ModifyPhoneActivity.this);
                    // A new key retries the same check, reading the current fields rather than
                    // this call's parameters.
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            checknewPhone(newPhone, countryCode);
                        }

                        @Override
                        public void onFail() {
                            onFailure(call, null);
                        }
                    });
                } else if (response.code() == 403) {
                    onFailure(call, null);
                }

            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(ModifyPhoneActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        });
    }




    class PhoneOnFocus implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Restyles the input as active whenever it gains focus, which replaces any earlier
            // error styling and tip.
            if (hasFocus) {
                setBgAndText(mphPetPhone, 1, mphLlPhone, mphTvTip, imagePhone, "Mobile Number");
            }
        }
    }

    class PhoneEditorActionLis implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done moves focus off the field, shows an error tip if the number is too short, and
            // hides the keyboard; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Move focus to the container
                mphLlPhone.setFocusable(true);
                mphLlPhone.setFocusableInTouchMode(true);
                mphLlPhone.requestFocus();

                // Code 1 needs all 10 digits and other codes accept 3 or more, matching the Save
                // rules in the watcher.
                if (countryCode == 1 && newPhone.length() < 10) {
                    setBgAndText(mphPetPhone, 3, mphLlPhone, mphTvTip, imagePhone, "Mobile number must be 10 digits");
                } else if (newPhone.length() < 3) {
                    setBgAndText(mphPetPhone, 3, mphLlPhone, mphTvTip, imagePhone, "Please enter valid mobile number");
                }
                NewAppUtils.hideSoftKeyboard(ModifyPhoneActivity.this, mphPetPhone);

                return true;
            }
            return false;
        }
    }


    class PhoneEditLis implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only code 1 gets the mask. A count of 0 means a deletion and 1 means a single typed
            // character; a multi-character paste skips the reformatting.
            if (countryCode == 1) {
                int textlength = s.toString().length();
                if (count == 0) {//删除
                    // Deleting the space after (123) leaves "(123)", length 5, which is turned
                    // back into the bare "123".
                    if (textlength == 5) {
                        CharSequence sequence = s.subSequence(1, 4);
                        setTextStr(sequence.toString());
                    }
                    // Deleting the last digit of "(123) 456-7" leaves "(123) 456-", length 10, so
                    // the trailing dash is dropped.
                    if (textlength == 10) {
                        CharSequence sequence = s.subSequence(0, 9);
                        setTextStr(sequence.toString());
                    }
                }
                if (count == 1) {//增加
                    // Typing a fourth digit into "123" gives "1234", which is rewritten as "(123)
                    // 4".
                    if (textlength == 4) {
                        CharSequence sequence = s.subSequence(0, 3);
                        CharSequence rest = s.subSequence(3, textlength);

                        setTextStr("(" + sequence.toString() + ") " + rest.toString());
                    }
                    // Typing a seventh digit into "(123) 456" gives length 10, which is rewritten
                    // as "(123) 456-7".
                    if (textlength == 10) {
                        CharSequence sequence = s.subSequence(0, 9);
                        CharSequence rest = s.subSequence(9, textlength);

                        setTextStr(sequence.toString() + "-" + rest.toString());
                    }
                }
            }
            // Read back from the widget after any reformat above, so newPhone always holds bare
            // digits.
            newPhone = getPhoneNum(mphPetPhone);

            if (countryCode == 1) {
                // Save is enabled only for a changed number: exactly 10 digits for code 1, and at
                // least 3 otherwise.
                if (newPhone.length() == 10 && !newPhone.equals(oldPhone)) {
                    setNextButton(true);
                } else {
                    setNextButton(false);
                }
            } else {
                if (newPhone.length() >= 3 && !newPhone.equals(oldPhone))
                    setNextButton(true);
                else
                    setNextButton(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {


        }

        /**
         * The watcher is detached around setText so the rewrite does not re-enter onTextChanged
         * and reformat its own output.
         */
        public void setTextStr(String textStr) {
            mphPetPhone.removeTextChangedListener(this);
            mphPetPhone.setText(textStr);
            mphPetPhone.setSelection(textStr.length());
            mphPetPhone.addTextChangedListener(this);
        }

    }

    /**
     * Enables or disables the save button (tv_rightText).
     *
     * @param result whether the save button is active
     */
    public void setNextButton(boolean result) {
        // The check icon follows the Save state, and the content description tells accessibility
        // services whether Save is active.
        if (result) {
            imagePhone.setVisibility(View.VISIBLE);
            tv_rightText.setClickable(true);
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_save_btn_active));
            tv_rightText.setTextColor(getResources().getColor(R.color.col01));
        } else {
            imagePhone.setVisibility(View.GONE);
            tv_rightText.setClickable(false);
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_save_btn_inactive));

            tv_rightText.setTextColor(getResources().getColor(R.color.col16));
        }


    }

    /*
     * type 1: checked, 2: not checked, 3: error
     * */
    public void setBgAndText(EditText editText, int type, LinearLayout llBg, TextView tvTip, ImageView imageView, String tip) {
        // The tip text is set for every type. Types 1 and 3 make it visible, type 2 leaves its
        // visibility unchanged, and only type 1 clears the hint.
        tvTip.setText(tip);
        switch (type) {
            case 1:
                llBg.setBackground(getResources().getDrawable(R.drawable.shape_textinput_checked));
                tvTip.setTextColor(getResources().getColor(R.color.colorSplash));
                tvTip.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                editText.setHint("");
                break;

            case 2:
                llBg.setBackground(getResources().getDrawable(R.drawable.shape_textinput_nocheck));
                tvTip.setTextColor(getResources().getColor(R.color.col07));
                imageView.setVisibility(View.VISIBLE);
                break;

            case 3:
                llBg.setBackground(getResources().getDrawable(R.drawable.shape_textinput_errr));
                tvTip.setTextColor(getResources().getColor(R.color.col06));
                tvTip.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    public String getPhoneNum(EditText editText) {
        // Strips dashes, parentheses and spaces, so "(123) 456-7890" becomes "1234567890"; an
        // empty or whitespace-only field gives an empty string.
        String phoneNum = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNum = phoneNum.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
        } else
            return "";
        return phoneNum;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a 105 result from the SMS screen started with request 105 closes this screen,
        // passing 103 back to the caller; any other result leaves the user here.
        if (requestCode == 105 && resultCode == 105) {
            setResult(103);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses the foreground, so it is not left open over
        // whatever comes next.
        NewAppUtils.hideSoftKeyboard(this, mphPetPhone);

    }

}
