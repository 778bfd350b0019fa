/*
 * Shows and edits a user's auto-refill settings: on or off, a refill amount chosen from four
 * presets or a custom value, and a low-balance threshold. onCreate reads the saved values from
 * AppConfig, converts them to cent strings and keeps copies, so checkConfirmStatue can enable
 * Confirm only when something differs and a card is on file. getLastPayMethod signs a request with
 * encrypByMd5 and fills in the saved card. Other activities return a custom amount, a threshold or
 * a new card through onActivityResult. setAutoRefill posts the settings, writes them back to
 * AppConfig and retries once with a renewed key after a 403.
 */
package com.sytavo.cscswlaundry.ui.autoRefill;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.adapters.AddFundsAdapter;
import com.sytavo.cscswlaundry.callbacks.CommonItemClickCallBack;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.CardResponse;
import com.sytavo.cscswlaundry.models.FundsResponse;
import com.sytavo.cscswlaundry.models.LastPayResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.RegisterResponse;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.ui.addfuns.AddBandCardActivity;
import com.sytavo.cscswlaundry.ui.addfuns.AddFundsActivity;
import com.sytavo.cscswlaundry.ui.addfuns.AddPaymentActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.TalkBackUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoRefillV2Activity extends NewBaseAcivity {
    private String TAG="AutoRefillV2";

    @BindView(R.id.recycleView_money_list_v2)
    RecyclerView recycleViewMoneyList;
    @BindView(R.id.ll_turn_off)
    LinearLayout llTrunOffAutoRefill;
    @BindView(R.id.ll_othermoney)
    LinearLayout llOthermoney;
    @BindView(R.id.ll_other_checkbtn)
    LinearLayout llOtherBtn;
    @BindView(R.id.ll_payment)
    LinearLayout llPayment;
    @BindView(R.id.tv_hint_mini)
    TextView tvHintMini;
    @BindView(R.id.tv_addAmount)
    TextView tvAddAmount;

    @BindView(R.id.title_right_text)
    TextView tvConfirmBtn;
    @BindView(R.id.af_cardNumber)
    TextView cardNumber;
    @BindView(R.id.iv_check_add)
    ImageView ivCheckAdd;
    @BindView(R.id.iv_turnoff)
    ImageView ivTurnOff;
    @BindView(R.id.af_cardLogo)
    ImageView cardLogo;
    @BindView(R.id.sl_ll_root)
    LinearLayout slLLRoot;
    @BindView(R.id.tv_title_hint)
    TextView tvTitleHint;

    /**
     * Drives the four preset rows; setChenck marks one row and cleanCheck clears them all when
     * "other" or "turn off" is chosen.
     */
    private AddFundsAdapter autoRefillAdapter;

    /**
     * Preset amounts in cents (500 is $5.00), filled in onCreate; a row's money string is copied
     * into autoRefillAmount as-is.
     */
    private List<FundsResponse> list = new ArrayList<>();
    /**
     * Holds a dollar string such as "5.00" only during onCreate; after that it is always a cent
     * string such as "500", which is sent as auto_amount.
     */
    String autoRefillAmount ;
    /**
     * Cent string of the custom amount; stays null until a custom amount is loaded in onCreate or
     * returned on request 107.
     */
    String otherAmount;
    /**
     * Saved amount and threshold in cents, taken once in onCreate; checkConfirmStatue compares the
     * current choice against them.
     */
    String previousAmount;
    String previousThreshold;
    /**
     * Threshold in whole dollars, e.g. "5"; it is multiplied by 100 only when compared or sent.
     */
    String autoRefillThreshold;
    /**
     * Current on/off choice; compared with AppConfig.AUTO_REFILL as "1" or "0".
     */
    public boolean autoRefillIsOn;
    /**
     * Card details from the last-payment lookup or from AppConfig after a card change; an empty
     * card_type sends the payment row to AddBandCardActivity instead of AddPaymentActivity.
     */
    private String card_num;
    private String card_type;
    /**
     * Gates the Confirm listener; only checkConfirmStatue sets it.
     */
    boolean canConfirm = false;
    /** Set while a request is sent again with a renewed API key: a second 403, or a failed renewal, ends it. */
    private boolean keyRenewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_refill_v2);
        ButterKnife.bind(this);

        if(getIntent().getBooleanExtra("fromHome",false)) {
            AnalyticsUtil.screen(this, "auto refill", new Properties().putValue("source", "homeaccountcard"));
        }else{
            AnalyticsUtil.screen(this, "auto refill", new Properties().putValue("source", "myaccountautorefill"));
        }

        setTitleWithBothText("Auto-Refill", "Cancel", "Confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while Confirm is greyed out do nothing, so no unchanged settings are
                // posted.
                if(canConfirm){
                    setAutoRefill();
                }
            }
        });

        tv_leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtil.setAutoRefillCancel(AutoRefillV2Activity.this);
                finish();
            }
        });

        // Confirm starts inactive until checkConfirmStatue sees a change.
        tvConfirmBtn.setTextColor(getResources().getColor(R.color.col16));
        tv_rightText.setContentDescription(getString(R.string.talk_myaccount_confirm_btn_inactive));
        tv_leftText.setContentDescription("Cancel button");
        list.add(new FundsResponse("500"));
        list.add(new FundsResponse("1000"));
        list.add(new FundsResponse("2000"));
        list.add(new FundsResponse("3000"));

        autoRefillAdapter = new AddFundsAdapter(list);
        recycleViewMoneyList.setLayoutManager(new LinearLayoutManager(this));
        recycleViewMoneyList.setAdapter(autoRefillAdapter);
        // Choosing a preset clears the "other" and "turn off" checks, turns auto-refill on and
        // stores that row's cent string, e.g. row 1 gives "1000".
        autoRefillAdapter.setCommonItemClickCallBack(new CommonItemClickCallBack() {
            @Override
            public void onItemClickCallBack(View view, int position) {
                ivCheckAdd.setImageResource(R.drawable.check_off);
                ivTurnOff.setImageResource(R.drawable.check_off);
                autoRefillAdapter.setChenck(position);
                autoRefillAmount = list.get(position).getMoney();
                autoRefillIsOn = true;
                checkConfirmStatue();
            }
        });
        // The lookup is asynchronous; its reply fills in the card after the rest of onCreate has
        // run.
        getLastPayMethod();

        autoRefillAmount=AppConfig.AUTO_REFILL_AMOUNT;
        // A saved threshold of "0" is shown and sent as 5 dollars; any other saved string is used
        // unchanged.
        autoRefillThreshold="0".equals(AppConfig.AUTO_REFILL_THRESHOLD) ? "5" : AppConfig.AUTO_REFILL_THRESHOLD;


        // Example: a saved amount of "10.00" becomes "1000" and a threshold of "5" becomes "500",
        // the same formats checkConfirmStatue builds later.
        previousAmount=dollar2Cent(AppConfig.AUTO_REFILL_AMOUNT);
        previousThreshold=dollar2Cent(autoRefillThreshold);

        autoRefillIsOn=AppConfig.AUTO_REFILL.equals("1");
        LogUtils.e(TAG,(AppConfig.AUTO_REFILL.equals("1") ? "On" : "Off")+". AUTO_REFILL_AMOUNT: "+autoRefillAmount+". AUTO_REFILL_THRESHOLD: "+AppConfig.AUTO_REFILL_THRESHOLD+"autoRefillThreshold: "+autoRefillThreshold);

        updateThreshold();

        // The "other" check row stays inert until a custom amount exists; otherwise otherAmount
        // would still be null.
        llOtherBtn.setClickable(false);
        if("1".equals(AppConfig.AUTO_REFILL)){
            llTrunOffAutoRefill.setVisibility(View.VISIBLE);
            // Matching is by exact dollar string: only "5.00", "10.00", "20.00" and "30.00" select
            // a preset, and any other string, such as "5.0", is shown as a custom amount.
            switch (autoRefillAmount){
                case "5.00":
                    autoRefillAdapter.setChenck(0);
                    break;
                case "10.00":
                    autoRefillAdapter.setChenck(1);
                    break;
                case "20.00":
                    autoRefillAdapter.setChenck(2);
                    break;
                case "30.00":
                    autoRefillAdapter.setChenck(3);
                    break;
                default:
                    try {
                        // dollar2Cent returns "0.00" for a zero or unparsable amount, which
                        // checkConfirmStatue treats as no valid amount.
                        otherAmount = dollar2Cent(autoRefillAmount);
                        tvAddAmount.setText("$" + autoRefillAmount);
                        tvHintMini.setVisibility(View.GONE);
                        ivCheckAdd.setVisibility(View.VISIBLE);
                        llOtherBtn.setClickable(true);
                        ivCheckAdd.setImageResource(R.drawable.check_on);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // If the saved amount can't be parsed, 5 dollars is used for the cent conversion
            // below.
            double dollars=5;

            try {
                dollars=Double.parseDouble(autoRefillAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: "12.50" gives 1250.0, whose string "1250.0" is cut at the dot to "1250".
            String cents=dollars * 100+"";
            LogUtils.e(TAG,"dd : "+ dollars);
            if(cents.contains(".")){
                cents=cents.substring(0,cents.indexOf("."));
            }

            autoRefillAmount=cents;
        } else {
            // When off, the saved amount in cents is kept, so leaving the amount alone still
            // matches previousAmount.
            autoRefillAmount=previousAmount;
        }
    }
    //6.55 or 6 to 655 or 600
    private String dollar2Cent(String dollars){
        double amount=0;

        try {
            amount=Double.parseDouble(dollars);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BigDecimal amountDecimal = new BigDecimal(Double.toString(amount));
        BigDecimal hundred = new BigDecimal(Double.toString(100));
        LogUtils.e(TAG,"format_cent : "+dollars+" to "+amountDecimal.multiply(hundred).intValue());

        return amountDecimal.multiply(hundred).intValue()==0 ? "0.00" : amountDecimal.multiply(hundred).intValue()+"";
    }

    /**
     * Compares the on/off choice, amount and threshold with the saved ones. Confirm stays inactive
     * when all three match, or whenever AppConfig.CARD_NO is empty, and becomes active otherwise.
     * A non-integer threshold string falls back to 1, i.e. 100 cents.
     */
    private void checkConfirmStatue() {
        int autoRefillThreshold2=1;
        try {
            autoRefillThreshold2=Integer.parseInt(autoRefillThreshold);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.e(TAG,"Old_Amount: "+previousAmount+", Now: "+autoRefillAmount);
        LogUtils.e(TAG,"Old_Threshold: "+previousThreshold+", Now: "+autoRefillThreshold2*100+", on?"+autoRefillIsOn);

        String autoRefillStatus =  autoRefillIsOn ? "1" : "0";

        // Example: saved on, 1000 cents and threshold 5; picking the $20 preset makes the amounts
        // differ ("2000" vs "1000"), so Confirm becomes active if a card is on file.
        if((AppConfig.AUTO_REFILL.equals(autoRefillStatus) && previousAmount.equals(autoRefillAmount) && previousThreshold.equals(autoRefillThreshold2*100+""))
                || TextUtils.isEmpty(AppConfig.CARD_NO) ){
            tvConfirmBtn.setTextColor(getResources().getColor(R.color.col16));
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_confirm_btn_inactive));
            canConfirm = false;
        }else{
            // A "0.00" amount returns before any change, so the button and canConfirm keep
            // whatever state they had.
            if("0.00".equals(autoRefillAmount))return ;
            tvConfirmBtn.setTextColor(getResources().getColor(R.color.col01));
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_confirm_btn_active));
            canConfirm = true;
        }
    }

    /**
     * Rebuilds the hint text with the current threshold and makes the part from the word "below"
     * to the end a tappable span that opens the threshold editor. The formatted string must
     * contain "below"; otherwise indexOf gives -1 and setSpan rejects the negative start.
     */
    private void updateThreshold() {
        String s=getString(R.string.auto_refill_v2_title_hint, autoRefillThreshold);
        int start = s.indexOf("below");
        SpannableString spannableString = new SpannableString(s);

        MyClickable thresholdClickable= new MyClickable(thresholdClickListener);
        spannableString.setSpan(thresholdClickable, start ,  s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitleHint.setText(spannableString);
        // 开始响应点击事件
        tvTitleHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Handles the "other amount" check and edit rows, the payment row, the turn-off row and the
     * hint text.
     */
    @OnClick({R.id.ll_other_checkbtn,R.id.ll_othermoney,R.id.ll_payment, R.id.ll_turn_off,R.id.tv_title_hint})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_other_checkbtn:
                AnalyticsUtil.autorefillOhterAmount(this);
                autoRefillAdapter.cleanCheck();
                ivCheckAdd.setVisibility(View.VISIBLE);
                ivCheckAdd.setImageResource(R.drawable.check_on);
                ivTurnOff.setImageResource(R.drawable.check_off);
                autoRefillIsOn=true;
                // Reuses the custom amount already in cents; the row is only clickable once
                // otherAmount was set.
                autoRefillAmount=otherAmount;
                checkConfirmStatue();
                break;
            case R.id.ll_othermoney:
                Intent intent = new Intent(this, AutoRefillV2AddAmountActivity.class);
                intent.putExtra("title","Auto-Refill");
                // Passes only the whole-dollar part of the shown amount, e.g. "$12.00" becomes
                // "12"; with no "$" yet, no amount extra is sent.
                String amountText=tvAddAmount.getText().toString().trim();
                if(amountText.contains("$")){
                    String amount=amountText.substring(1);
                    String[] parts=amount.split("\\.");
                    if(parts.length>0){
                        amount=parts[0];
                    }

                    LogUtils.e("AutoRefill-v2","set Amount: "+amount);
                    intent.putExtra("amount",amount);
                }
                Analytics.with(this).track("auto refill set custom amount", null);
                startActivityForResult(intent,107);
                break;
            case R.id.ll_payment:
                Intent paymentIntent = new Intent(this, AddPaymentActivity.class);
                // With a known card type the payment editor opens with the current card (request
                // 106); otherwise the same intent is switched to the add-card screen (request
                // 101).
                if (!TextUtils.isEmpty(card_type)) {
                    paymentIntent.putExtra("carNumber", card_num);
                    paymentIntent.putExtra("carType",card_type);
                    paymentIntent.putExtra("title","Auto-Refill");
                    startActivityForResult(paymentIntent,106);
                } else {
                    paymentIntent.setClass(this, AddBandCardActivity.class);
                    paymentIntent.putExtra("source","autorefill");
                    startActivityForResult(paymentIntent,101);
                }
                break;
            case R.id.ll_turn_off:
                ivCheckAdd.setImageResource(R.drawable.check_off);
                autoRefillAdapter.cleanCheck();
                ivTurnOff.setImageResource(R.drawable.check_on);
                // Turning off keeps autoRefillAmount, so the last chosen amount is still sent with
                // auto_status 0.
                autoRefillIsOn=false;
                checkConfirmStatue();
                break;
            case R.id.tv_title_hint:
                // With TalkBack on, the span inside the hint can't be tapped, so the whole view opens the threshold editor
                if (TalkBackUtils.isAccessibilityEnabled(this)) {
                    Intent thresholdIntent = new Intent(this, AutoRefillV2AddAmountActivity.class);
                    thresholdIntent.putExtra("type",false);
                    thresholdIntent.putExtra("amount",autoRefillThreshold);
                    startActivityForResult(thresholdIntent,122);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 106 && (resultCode == 109||resultCode==108)) {
            // The card is read from AppConfig, not from the returned intent.
            handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
        } else if (requestCode == 101 && resultCode == 101) {
            AnalyticsUtil.changePayment(this,1,AddFundsActivity.PAY_METHOD_C_CARD);
            // Only checks that a card came back; the shown values still come from AppConfig.
            CardResponse cardResponse = data.getParcelableExtra("cardResponse");
            if (cardResponse != null) {
                handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
            }
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            String addAmount = data.getStringExtra("addAmount");
            tvHintMini.setVisibility(View.GONE);
            ivCheckAdd.setVisibility(View.VISIBLE);
            llOtherBtn.setClickable(true);
            ivCheckAdd.setImageResource(R.drawable.check_on);
            ivTurnOff.setImageResource(R.drawable.check_off);
            autoRefillAdapter.cleanCheck();
            // An amount that isn't an integer falls back to 5 dollars.
            int d=5;

            try {
                d = Integer.parseInt(addAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: "12" shows "$12.00" and stores otherAmount "1200".
            tvAddAmount.setText("$"+df.format(d));

            String cents=d*100+"";
            LogUtils.e(TAG,"dd : "+ d);
            if(cents.contains(".")){
                cents=cents.substring(0,cents.indexOf("."));
            }
            LogUtils.e(TAG,"tempD: "+cents);
            otherAmount=cents;

            autoRefillAmount=otherAmount;

            autoRefillIsOn=true;
            checkConfirmStatue();
        }else if(requestCode==122&&resultCode==RESULT_OK){
            //重新设置threshold
            String autoRefillThreshold2=data.getStringExtra("addAmount");
            if(TextUtils.isEmpty(autoRefillThreshold2)){
                return;
            }

            // Dots are removed so Integer.parseInt in checkConfirmStatue and setAutoRefill can
            // read the value instead of falling back to 1.
            autoRefillThreshold=autoRefillThreshold2.replace(".","");
            updateThreshold();
            checkConfirmStatue();
        }
    }

    /**
     * Posts the current choice: auto_amount in cents and auto_threshold as whole dollars times
     * 100, e.g. "5" is sent as "500". On 200 it saves the values to AppConfig and closes with
     * result 123 after 800 ms. A first 403 renews the API key and calls this method again with the
     * then-current values. Any other reply shows the server's error, and a network failure closes
     * the screen once its dialog is dismissed.
     */
    private void setAutoRefill(){
        LoadingDialog.show(this, "Processing…");
        Map<String, String> params = new HashMap<>();
        params.put("location_id", AppConfig.LOCATION_ID);
        params.put("token", AppConfig.USER_TOKEN);
        params.put("account_number", AppConfig.ACNT_NO);
        params.put("auto_status",autoRefillIsOn ? "1" : "0");
        params.put("auto_amount",autoRefillAmount);

        int autoRefillThreshold2=1;
        try {
            autoRefillThreshold2=Integer.parseInt(autoRefillThreshold);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("auto_threshold",autoRefillThreshold2*100+"");

        WbApiModule.setAutoRefillV2(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                // Example: first 403 sets keyRenewed true and renews; a 403 on the retry sets it
                // false and reaches the error branch; any other code also clears it.
                keyRenewed = response.code() == 403 && !keyRenewed;
                if (response.code() == 200) {
                    LoadingDialog.setText("Successful");

                    AnalyticsUtil.setAutoRefillSuccess(AutoRefillV2Activity.this);
                    String isOn=autoRefillIsOn ? "1" : "0";
                    LogUtils.e(TAG,"api-result: "+isOn);

                    AppConfig.AUTO_REFILL=isOn;
                    // The threshold is stored in whole dollars, while the amount below is turned
                    // back from cents into a dollar string, e.g. "1250" / 100 gives "12.50".
                    AppConfig.AUTO_REFILL_THRESHOLD=autoRefillThreshold;

                    if (!autoRefillIsOn){
                        AnalyticsUtil.closeAutoRefill(AutoRefillV2Activity.this);
                    }

                    double d=0;
                    try {
                        d=Double.parseDouble(autoRefillAmount)/100;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppConfig.AUTO_REFILL_AMOUNT=df.format(d);

                    ConfigManager.saveUserInfo();
                    // The 800 ms delay lets "Successful" show before the dialog is dismissed and
                    // the activity finishes.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            setResult(123);
                            finish();
                        }
                    }, 800);
                } else if (keyRenewed) {
                    LoadingDialog.dismiss();
                    LoadingDialog.show(AutoRefillV2Activity.this);
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            setAutoRefill();
                        }

                        @Override
                        public void onFail() {
                            // Calling onResponse again with the same 403 finds keyRenewed already
                            // true, clears it and falls to the error dialog.
                            onResponse(call, response);
                        }
                    });
                } else {
                    LoadingDialog.dismiss();
                    try {
                        String message = Utils.getErrorFromResponse(response);
                        CommonDialog.openSingleDialog(AutoRefillV2Activity.this, "",
                                message, "", new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(AutoRefillV2Activity.this, "No Internet Connection",
                        "Make sure your device is connected to the internet", "", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        }, params);

    }

    /**
     * Formats to exactly two decimals, e.g. 12.5 gives "12.50"; used for the saved amount and the
     * custom amount label.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Asks for the user's last payment methods, signed with the current time. The time is given in
     * epoch seconds plus an MD5 value over those seconds, "csc" and the New York date. The root
     * layout only becomes visible on a 200 reply. A first 403 renews the key and repeats the call,
     * and any other failure closes the activity.
     */
    public void getLastPayMethod() {
        LoadingDialog.show(this);

        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
        formatter.setTimeZone(timeZone);
        long time = System.currentTimeMillis();
        String date = formatter.format(time);
        String timeStr = String.valueOf(time / 1000);
        // Example input shape: seconds "1700000000", then "csc", then a date such as "11-14-2023"
        // in MM-dd-yyyy.
        String sign = encrypByMd5(timeStr + "csc" + date);
        WbApiModule.getLastPayMethod(timeStr, sign, new Callback<LastPayResponse>() {
            @Override
            public void onResponse(Call<LastPayResponse> call, Response<LastPayResponse> response) {
                keyRenewed = response.code() == 403 && !keyRenewed;
                LoadingDialog.setText("Successful");
                LoadingDialog.dismiss();
                if (response.code() == 200) {
                    slLLRoot.setVisibility(View.VISIBLE);
                    // An empty payment list leaves the card row untouched, and the screen stays
                    // open.
                    if(response.body().getPayment_types().size()<=0){
                        LogUtils.e(TAG,"size == 0");
                        return;
                    }

                    // Only credit-card entries update the card row; if several are present, the
                    // last one wins.
                    for (LastPayResponse.PaymentTypesBean bean : response.body().getPayment_types()) {
                        if (bean.getPayment_type().equals(AddFundsActivity.PAY_METHOD_C_CARD)) {
                            card_num = bean.getCard_num();
                            cardNumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            cardNumber.setTextColor(Color.parseColor("#434343"));
                            cardNumber.setText("···· " + card_num);
                            card_type = bean.getCard_type();
                            if (!TextUtils.isEmpty(card_type)) {
                                cardLogo.setVisibility(View.VISIBLE);
                                switch (card_type) {
                                    case "MASTERCARD":
                                        cardLogo.setImageResource(R.drawable.card_1);
                                        break;
                                    case "DISCOVER":
                                        cardLogo.setImageResource(R.drawable.card_2);
                                        break;
                                    case "VISA":
                                        cardLogo.setImageResource(R.drawable.card_3);
                                        break;
                                    case "AMERICAN E":
                                        cardLogo.setImageResource(R.drawable.card_4);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } else if (keyRenewed) {
                    LoadingDialog.show(AutoRefillV2Activity.this);
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            getLastPayMethod();
                        }

                        @Override
                        public void onFail() {
                            // Re-entering with the same 403 now clears keyRenewed and reaches the
                            // branch that finishes the activity.
                            onResponse(call, response);
                        }
                    });
                } else {
                    LoadingDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LastPayResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(AutoRefillV2Activity.this, "No Internet Connection",
                        "Make sure your device is connected to the internet", "", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Hashes the input's default-charset bytes with MD5 and writes each byte as two lowercase hex
     * digits, adding 256 to negative bytes and padding values below 16 with a leading zero. Only
     * the last 16 of the 32 hex characters are returned, and null is returned if hashing throws.
     */
    public String encrypByMd5(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5.update(input.getBytes());
            byte[] digest = md5.digest();
            StringBuffer sb = new StringBuffer("");
            int temp;
            for (int i = 0; i < digest.length; i++) {
                temp = digest[i];
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(temp));
            }
            return sb.toString().substring(16, sb.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the card from AppConfig.CARD_NO, which both callers also pass as cardNO, and picks a
     * logo by type name. An empty type sets the card_4 image without changing its visibility. It
     * then re-runs checkConfirmStatue, since a card being present is one of the conditions for
     * enabling Confirm.
     */
    private void handlerCardInfo(String cardNO, String cardType) {
        card_num = cardNO;
        cardNumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        cardNumber.setTextColor(Color.parseColor("#434343"));
        cardNumber.setText("···· " + AppConfig.CARD_NO);
        card_type = cardType;
        if (!TextUtils.isEmpty(cardType)) {
            cardLogo.setVisibility(View.VISIBLE);
            switch (card_type) {
                case "MASTERCARD":
                    cardLogo.setImageResource(R.drawable.card_1);
                    break;
                case "DISCOVER":
                    cardLogo.setImageResource(R.drawable.card_2);
                    break;
                case "VISA":
                    cardLogo.setImageResource(R.drawable.card_3);
                    break;
                case "AMERICAN E":
                    cardLogo.setImageResource(R.drawable.card_4);
                    break;
                default:
                    break;
            }
        } else {
            cardLogo.setImageResource(R.drawable.card_4);
        }
        checkConfirmStatue();
    }
    /**
     * Opens the amount editor in threshold mode ("type" false) with the current threshold, and the
     * result comes back as request 122.
     */
    private View.OnClickListener thresholdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AutoRefillV2Activity.this, AutoRefillV2AddAmountActivity.class);
            intent.putExtra("type",false);
            intent.putExtra("amount",autoRefillThreshold);
            startActivityForResult(intent,122);
        }
    };
    /**
     * Forwards span taps to the given listener and draws the span underlined in the colorSplash
     * color instead of the default link style.
     */
    class MyClickable extends ClickableSpan{
        private final View.OnClickListener mListener;
        public MyClickable(View.OnClickListener mListener){
            this.mListener = mListener;
        }
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorSplash));
            ds.setUnderlineText(true);
        }
    }
}
