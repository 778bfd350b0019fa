/*
 * Lets the user add account credit by choosing a preset or custom amount and a saved card, a
 * Transact card or Google Pay, then sending a refill request. On create, the screen fills a fixed
 * list of amounts and calls getLastPayMethod. That call signs a request with a timestamp and an
 * MD5 fragment, copies the returned card numbers into AppConfig, sets up Stripe with the decoded
 * key and builds the Google Pay client, then checks Google Pay readiness before drawing the
 * payment row. Clicks and activity results update the shared state payMethod, chargeMoney (in
 * cents), cardNo and stripeTokenStr, and Pay Now reads it. Card payments go straight to
 * refillAccount, while Google Pay first opens its payment sheet and refills only after a token
 * comes back in onActivityResult.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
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
import com.sytavo.cscswlaundry.models.FundsResponse;
import com.sytavo.cscswlaundry.models.LastPayResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.ui.payments.PayMethodsActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.MMKVUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.segment.analytics.Properties;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.model.Token;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFundsActivity extends NewBaseAcivity {

    /**
     * Payment method codes. They are compared against the payment_type values the server returns
     * in getLastPayMethod and are sent back as payMethod in refillAccount. PAY_METHOD_NONE is the
     * starting value until the server reports a last method.
     */
    public static final String PAY_METHOD_C_CARD = "3";
    public static final String PAY_METHOD_GOOGLE_PAY = "1";
    public static final String PAY_METHOD_NONE = "0";
    public static final String PAY_METHOD_STUDENT_CARD = "4";
    @BindView(R.id.ll_othermoney)
    LinearLayout llOthermoney;
    @BindView(R.id.ll_payment)
    LinearLayout llPayment;
    @BindView(R.id.recycleView_money_list)
    RecyclerView recycleViewMoneyList;
    @BindView(R.id.af_cardLogo)
    ImageView cardLogo;
    @BindView(R.id.af_cardNumber)
    TextView cardNumber;
    @BindView(R.id.tv_addAmount)
    TextView tvAddAmount;
    @BindView(R.id.iv_check_add)
    ImageView ivCheckAdd;
    @BindView(R.id.sl_ll_root)
    LinearLayout slLLRoot;
    @BindView(R.id.tv_hint_mini)
    TextView tvHintMini;
    private String TAG = "AddFundsActivity";
    private AddFundsAdapter addFundsAdapter;
    /**
     * Preset amounts in cents. Adapter positions index straight into this list.
     */
    private List<FundsResponse> list = new ArrayList<>();
    /**
     * Amount to charge as a string of whole cents, e.g. "1000" for $10.00. It stays null until a
     * preset or custom amount is chosen, which keeps Pay Now disabled.
     */
    private String chargeMoney;
    /**
     * Holds the last result of checkCanPay. It keeps its previous value when payMethod matches
     * none of the three method codes.
     */
    public boolean canPay = false;
    public boolean googlePayAvailable = false;
    /**
     * Currently chosen method code. It is set from the server's last pay type, from
     * AddPaymentActivity results, and by handlerCardInfo and setupGooglePayUI.
     */
    private String payMethod = PAY_METHOD_NONE;
    /**
     * Stripe token id, filled only after Google Pay returns a token. It stays empty for card
     * payments.
     */
    private String stripeTokenStr = "";
    /**
     * Card number shown in the payment row and sent with every refill request.
     */
    private String cardNo = "";
    /**
     * Formats custom amounts with exactly two decimals, e.g. 12.5 becomes 12.50.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_funds);
        ButterKnife.bind(this);
        recycleViewMoneyList = findViewById(R.id.recycleView_money_list);
        llOthermoney = findViewById(R.id.ll_othermoney);
        llPayment = findViewById(R.id.ll_payment);
        // The right title action is Pay Now, and setNextButton toggles whether it is clickable.
        // Rapid repeat taps are filtered by NewAppUtils.isFastDoubleClick.
        setTitleWithBothText("Add Funds", "Cancel", "Pay Now", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NewAppUtils.isFastDoubleClick()) {
                    // Credit card and Transact card share one server path labelled CreditCard. The
                    // actual method code travels separately in payMethod.
                    switch (payMethod) {
                        case PAY_METHOD_C_CARD:
                        case PAY_METHOD_STUDENT_CARD:
                            refillAccount(chargeMoney, "CreditCard");
                            break;
                        case PAY_METHOD_GOOGLE_PAY:
                            // Converts cents to dollars for the Google Pay total: "1000" divided
                            // by 100 at two decimals, rounding down, gives 10.00, which is passed
                            // on as "10.0".
                            Double money = new BigDecimal(chargeMoney).divide(new BigDecimal(Double.toString(100)), 2, BigDecimal.ROUND_DOWN).doubleValue();
                            LogUtils.e(TAG, "google pay divide pay result : " + money);
                            payWithGoogle(money + "");
                            break;
                    }
                }
            }
        });
        // Cancel reports result code 123, the same code a successful refill returns in
        // startUpdateTime.
        tv_leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.refillCancel(AddFundsActivity.this);
                setResult(123);
                finish();
            }
        });
        tv_leftText.setContentDescription("cancel, button");
        AnalyticsUtil.screen(this, "viewed refill my account", new Properties().putValue("source", "homeaccountcard"));
        // Fixed amounts in cents, so 500 is charged as $5.00.
        list.add(new FundsResponse("500"));
        list.add(new FundsResponse("1000"));
        list.add(new FundsResponse("2000"));
        list.add(new FundsResponse("3000"));
        addFundsAdapter = new AddFundsAdapter(list);
        recycleViewMoneyList.setLayoutManager(new LinearLayoutManager(this));
        recycleViewMoneyList.setAdapter(addFundsAdapter);
        // Choosing a preset clears the custom-amount check mark, so only one amount appears
        // selected.
        addFundsAdapter.setCommonItemClickCallBack(new CommonItemClickCallBack() {
            @Override
            public void onItemClickCallBack(View v, int pos) {
                ivCheckAdd.setImageResource(R.drawable.check_off);
                addFundsAdapter.setChenck(pos);
                chargeMoney = list.get(pos).getMoney();
                setNextButton();

            }
        });
        // Disables Pay Now at start, since chargeMoney is still null.
        setNextButton();
        // Loads saved methods and payment keys. The payment row is drawn only after this request
        // and the Google Pay check both finish.
        getLastPayMethod();
    }


    /**
     * The custom amount row opens AddAmountActivity with request 107. The payment row opens one of
     * three screens, depending on Google Pay, Transact support and saved cards.
     */
    @OnClick({R.id.ll_othermoney, R.id.ll_payment})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_othermoney:
                AnalyticsUtil.refillOhterAmount(this, "");
                intent.setClass(this, AddAmountActivity.class);
                intent.putExtra("title", "Add Funds");
                // Passes the current custom amount without its dollar sign, e.g. "$12.50" becomes
                // "12.50". Text without "$" sends no amount.
                String amount = tvAddAmount.getText().toString().trim();
                if (amount.contains("$")) {
                    intent.putExtra("amount", amount.substring(1));
                }
                startActivityForResult(intent, 107);
                break;
            case R.id.ll_payment:
                AnalyticsUtil.refillPayment(this);
                // With no Google Pay, Transact supported and no saved card of either kind, the
                // user picks a method type first (request 126).
                if (!googlePayAvailable && "1".equals(AppConfig.IS_SUPPORT_TRANSACT) && TextUtils.isEmpty(AppConfig.CARD_NO) && TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO)) {
                    intent.setClass(this, PayMethodsActivity.class);
                    startActivityForResult(intent, 126);
                } else if (!googlePayAvailable && !"1".equals(AppConfig.IS_SUPPORT_TRANSACT) && TextUtils.isEmpty(AppConfig.CARD_NO)) {
                    if (Utils.isNetworkAvailable(this)) {
                        intent.setClass(this, AddBandCardActivity.class);
                        intent.putExtra("source", "addfund");
                        startActivityForResult(intent, 101);
                    } else {
                        CommonDialog.openSingleDialog(AddFundsActivity.this, "No Internet Connection", "Please check your setting or try again later");
                    }
                } else {
                    // Otherwise the user chooses among methods. The current method code and Google
                    // Pay availability are passed along.
                    intent.setClass(this, AddPaymentActivity.class);
                    intent.putExtra("last_pay_type", payMethod);
                    intent.putExtra("supportGooglePay", googlePayAvailable);
                    intent.putExtra("title", "Add Funds");
                    startActivityForResult(intent, 106);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // On success, the Google Pay token JSON is parsed into a Stripe token. Its
                        // id becomes stripeTokenStr and the refill is sent with type GooglePay. If
                        // parsing yields null, nothing is charged.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        paymentData.getCardInfo();
                        paymentData.getShippingAddress();
                        PaymentMethodToken token = paymentData.getPaymentMethodToken();
                        String tokenJSON = token.getToken(); // token should be send to your payment gateway
                        Token stripeToken = Token.fromString(tokenJSON);
                        if (stripeToken != null) {
                            stripeTokenStr = stripeToken.getId();
                            refillAccount(chargeMoney, "GooglePay");
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        LogUtils.e(TAG, "Got error " + status.getStatusMessage());
                        break;
                }
                break;
            case 101: //add card
                // The card screen reports a new card with result 101. The card details are then
                // read back from AppConfig, not from the intent.
                if (resultCode == 101) {
                    AnalyticsUtil.changePayment(this, 1, PAY_METHOD_C_CARD);
                    handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                }
                break;
            case 107: {
                if (resultCode == 120) {
                    String addAmountStr = data.getStringExtra("addAmount");
                    tvHintMini.setVisibility(View.GONE);
                    ivCheckAdd.setVisibility(View.VISIBLE);
                    ivCheckAdd.setImageResource(R.drawable.check_on);
                    // Fallback when the text can't be parsed, so the charge becomes 500 cents.
                    double addAmount = 5.0;
                    try {
                        addAmount = Double.parseDouble(addAmountStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addAmountStr = df.format(addAmount);
                    tvAddAmount.setText("$" + addAmountStr);
                    // Building the BigDecimal from the decimal string avoids binary rounding:
                    // "12.5" times 100 gives 1250, so chargeMoney becomes "1250".
                    BigDecimal amountDecimal = new BigDecimal(Double.toString(addAmount));
                    BigDecimal hundred = new BigDecimal(Double.toString(100));
                    LogUtils.e(TAG, "dd : " + amountDecimal.multiply(hundred).intValue());
                    chargeMoney = amountDecimal.multiply(hundred).intValue() + "";
                    // Clears the preset selection so only the custom amount is marked.
                    addFundsAdapter.cleanCheck();
                    setNextButton();
                }
                break;
            }
            case 126:
                // Result 125 means a Transact card was chosen and 101 a credit card. Both read
                // their number from AppConfig.
                if (resultCode == 125) {
                    handlerCardInfo(AppConfig.STUDENT_CARD_NO, "TRANSACT");
                } else if (resultCode == 101) {
                    handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                }
                break;
            case 106:
                if (resultCode == 125) {
                    handlerCardInfo(AppConfig.STUDENT_CARD_NO, "TRANSACT");
                } else if (resultCode == 101) {
                    AnalyticsUtil.changePayment(this, 1, PAY_METHOD_C_CARD);
                    handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                } else if (resultCode == 108) {
                    // Result 108 carries the chosen method code in the intent, and each known code
                    // redraws the row for that method.
                    payMethod = data.getStringExtra("payMethod");
                    switch (payMethod) {
                        case PAY_METHOD_C_CARD:
                            handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                            break;
                        case PAY_METHOD_GOOGLE_PAY:
                            setupGooglePayUI();
                            break;
                        case PAY_METHOD_STUDENT_CARD:
                            handlerCardInfo(AppConfig.STUDENT_CARD_NO, "TRANSACT");
                            break;
                    }
                } else if (resultCode == 109) {
                    // Result 109 redraws the row from the stored credit card.
                    handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                }
                break;
        }
    }

    /**
     * Pay Now is enabled only when the current method can pay and an amount is set. Colour col01
     * marks it active and col16 inactive.
     */
    private void setNextButton() {
        if (checkCanPay() && !TextUtils.isEmpty(chargeMoney)) {
            tv_rightText.setClickable(true);
            tv_rightText.setTextColor(getResources().getColor(R.color.col01));
        } else {
            tv_rightText.setClickable(false);
            tv_rightText.setTextColor(getResources().getColor(R.color.col16));
        }
    }

    // Returns the second half of the lowercase hex MD5 digest
    public String encrypByMd5(String sign) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            messageDigest.update(sign.getBytes());
            byte[] ret = messageDigest.digest();
            // Each byte becomes two hex digits: -1 is shifted to 255 and written "ff", and 10 gets
            // a leading zero as "0a". So 16 bytes give 32 characters before the first 16 are
            // dropped.
            StringBuffer hex = new StringBuffer("");
            int i = 0;
            for (; i < ret.length; i++) {
                int b = ret[i];
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b));
            }
            return hex.toString().substring(16, hex.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if the digest can't be computed.
        return null;
    }

    /**
     * Signs and sends the last-payment-method request, then sets up Stripe and Google Pay. The
     * loading dialog shown here is dismissed in isReadyToPay or on failure.
     */
    public void getLastPayMethod() {
        LoadingDialog.show(this);
        long time = System.currentTimeMillis();
        String timeZone = "America/New_York";
        // The date is formatted in the America/New_York zone, so the signed date doesn't depend on
        // the device's zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        String timeStr = formatter.format(time);
        // Seconds since the epoch, e.g. 12345678 ms gives "12345".
        String timestamp = String.valueOf(time / 1000);
        // request signature built from the timestamp and the New York date
        String key = timestamp + "csc" + timeStr;
        String sign = encrypByMd5(key);
        WbApiModule.getLastPayMethod(timestamp, sign, new Callback<LastPayResponse>() {
            @Override
            public void onResponse(Call<LastPayResponse> call, Response<LastPayResponse> response) {
                // Only HTTP 200 continues; any other code closes the screen.
                if (response.code() == 200) {
                    List<LastPayResponse.PaymentTypesBean> paymentTypeList = response.body().getPayment_types();
                    payMethod = response.body().getLast_pay_type();
                    if (paymentTypeList.size() > 0) {
                        // Copies the card number and type for code 3 and the student card number
                        // for code 4 into AppConfig, then persists them. An empty list leaves the
                        // stored values as they were.
                        for (LastPayResponse.PaymentTypesBean paymentTypesBean : paymentTypeList) {
                            if (paymentTypesBean.getPayment_type().equals(PAY_METHOD_C_CARD)) {
                                AppConfig.CARD_NO = paymentTypesBean.getCard_num();
                                AppConfig.CARD_TYPE = paymentTypesBean.getCard_type();
                            } else if (paymentTypesBean.getPayment_type().equals(PAY_METHOD_STUDENT_CARD)) {
                                AppConfig.STUDENT_CARD_NO = paymentTypesBean.getCard_num();
                            }
                        }
                        ConfigManager.saveUserInfo();
                    }

                    try {
                        // The key arrives Base64 encoded. The decoded text initialises Stripe's
                        // PaymentConfiguration, which createTokenizationParameters reads later.
                        byte[] base64EncodedData = response.body().getKey().getBytes("UTF-8");
                        String stripKey = new String(Base64.decode(base64EncodedData, Base64.DEFAULT), "utf-8");
                        PaymentConfiguration.init(stripKey);
                        // mPaymentsClient has to exist before isReadyToPay and payWithGoogle use
                        // it.
                        mPaymentsClient =
                                Wallet.getPaymentsClient(AddFundsActivity.this,
                                        new Wallet.WalletOptions.Builder()
                                                .setEnvironment(AppConfig.googlepay)
                                                .build());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isReadyToPay();
                } else {
                    LoadingDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LastPayResponse> call, Throwable t) {
                // A network failure closes the screen once the dialog is dismissed.
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(AddFundsActivity.this, "No Internet Connection", "Make sure your device is connected to the internet", "", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * A credit card needs a stored card number, Google Pay needs the readiness result, and a
     * Transact card is always accepted.
     */
    private boolean checkCanPay() {
        if (PAY_METHOD_C_CARD.equals(payMethod)) {
            if (!TextUtils.isEmpty(AppConfig.CARD_NO)) {
                canPay = true;
            } else {
                canPay = false;
            }
        } else if (PAY_METHOD_GOOGLE_PAY.equals(payMethod)) {
            canPay = googlePayAvailable;
        } else if (payMethod.equals(PAY_METHOD_STUDENT_CARD)) {
            canPay = true;
        }
        return canPay;
    }

    /**
     * Sends the refill with a fresh order id. Money is in cents, and analytics gets it in dollars
     * via movePointLeft(2), e.g. "1250" becomes 12.50.
     */
    public void refillAccount(String money, String type) {
        LoadingDialog.show(this, "Processing…");
        String orderNo = Utils.getUniqueId();
        AnalyticsUtil.refillConfirm(this, new BigDecimal(money).movePointLeft(2) + "", payMethod, orderNo);
        WbApiModule.refillAccountCredit(type, money, payMethod, stripeTokenStr, cardNo, orderNo, new Callback<LastPayResponse>() {
            @Override
            public void onResponse(Call<LastPayResponse> call, Response<LastPayResponse> response) {
                LoadingDialog.setText("Transaction\nsuccessful");
                if (response.code() == 200) {
                    // On success, the balance and order details go to analytics, then
                    // startUpdateTime closes the screen.
                    String originalMoney = response.body().getBalance();

                    String order_id = response.body().getOrder_id();
                    String transactionStatus = response.body().getTransaction_status();
                    AnalyticsUtil.refillSuccess(AddFundsActivity.this, Utils.formatMoney(chargeMoney).substring(1), Utils.formatMoney(originalMoney).substring(1), payMethod, order_id, transactionStatus);
                    startUpdateTime();
                } else {
                    LoadingDialog.dismiss();
                    try {
                        // Error bodies are read as JSON with a required message and optional
                        // transaction_status and order_id. If parsing throws, the HTTP message and
                        // the locally generated order number are reported instead.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        String transactionStatus = "";
                        String orderNo = "";
                        if (jsonObject.has("transaction_status")) {
                            transactionStatus = jsonObject.getString("transaction_status");
                        }
                        if (jsonObject.has("order_id")) {
                            orderNo = jsonObject.getString("order_id");
                        }
                        CommonDialog.openSingleDialog(AddFundsActivity.this, "", message);
                        AnalyticsUtil.refillFailed(AddFundsActivity.this, response.code() + ":" + message, payMethod, orderNo, transactionStatus);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonDialog.openSingleDialog(AddFundsActivity.this, "", response.message());
                        AnalyticsUtil.refillFailed(AddFundsActivity.this, response.code() + ":" + response.message(), payMethod, orderNo, "");
                    }
                }
            }

            @Override
            public void onFailure(Call<LastPayResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(AddFundsActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        });
    }

    /**
     * Keeps the loading dialog up for two seconds, ignoring the ticks, then returns result 123 and
     * closes.
     */
    private void startUpdateTime() {
        new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                LoadingDialog.dismiss();
                setResult(123);
                finish();
            }
        }.start();
    }

    /**
     * Shows the card in the payment row and records cardNo. A TRANSACT type switches payMethod to
     * the student card code with the Transact logo. Any other non-empty type sets the credit card
     * code and picks the logo from AppConfig.CARD_TYPE. An empty type only sets the card_4 logo
     * and leaves payMethod unchanged. Pay Now is refreshed at the end.
     */
    private void handlerCardInfo(String cardNum, String cardType) {
        cardNo = cardNum;
        cardNumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        cardNumber.setTextColor(Color.parseColor("#434343"));
        cardNumber.setText("···· " + cardNum);
        if (!TextUtils.isEmpty(cardType)) {
            cardLogo.setVisibility(View.VISIBLE);
            cardLogo.setPadding(0, 0, 0, 0);
            if (cardType.equals("TRANSACT")) {
                cardNumber.setText("Transact Card");
                cardLogo.setImageResource(R.mipmap.icon_transacts);
                cardLogo.setPadding(7, 7, 7, 7);
                payMethod = PAY_METHOD_STUDENT_CARD;
            } else {
                payMethod = PAY_METHOD_C_CARD;
                // Unknown card types keep the logo that was already shown.
                switch (AppConfig.CARD_TYPE) {
                    case "VISA":
                        cardLogo.setImageResource(R.drawable.card_3);
                        break;
                    case "MASTERCARD":
                        cardLogo.setImageResource(R.drawable.card_1);
                        break;
                    case "DISCOVER":
                        cardLogo.setImageResource(R.drawable.card_2);
                        break;
                    case "AMERICAN E":
                        cardLogo.setImageResource(R.drawable.card_4);
                        break;
                    default:
                        break;
                }
            }
        } else {
            cardLogo.setImageResource(R.drawable.card_4);
        }
        setNextButton();
    }

    /**
     * Switches the method code to Google Pay and shows its label and logo.
     */
    private void setupGooglePayUI() {
        payMethod = PAY_METHOD_GOOGLE_PAY;
        cardNumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        cardNumber.setTextColor(Color.parseColor("#434343"));
        cardNumber.setText("Google Pay");
        cardLogo.setPadding(0, 0, 0, 0);
        cardLogo.setImageResource(R.drawable.icon_google_pay);
        cardLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the payment section visible and fills it from the server's last pay type. Both a
     * student card where Transact isn't supported and any unlisted code fall back to
     * handlerGooglePayAvailable.
     */
    private void setPaymentView() {
        slLLRoot.setVisibility(View.VISIBLE);
        switch (payMethod) {
            case PAY_METHOD_C_CARD:
                handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                break;
            case PAY_METHOD_STUDENT_CARD:
                if (!"1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
                    handlerGooglePayAvailable();
                } else {
                    handlerCardInfo(AppConfig.STUDENT_CARD_NO, "TRANSACT");
                }
                break;
            default:
                handlerGooglePayAvailable();
                break;
        }

    }

    /**
     * Fallback order: Google Pay if available, then a saved credit card, then a Transact card when
     * supported, otherwise the add-payment prompt.
     */
    public void handlerGooglePayAvailable() {
        if (googlePayAvailable) {
            setupGooglePayUI();
        } else if (!TextUtils.isEmpty(AppConfig.CARD_NO)) {
            handlerCardInfo(AppConfig.CARD_NO, AppConfig.CARD_TYPE);
        } else if (!TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO) && "1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
            handlerCardInfo(AppConfig.STUDENT_CARD_NO, "TRANSACT");
        } else {
            cardNumber.setText(getString(R.string.add_payment_method_str));
        }
    }

    private static final String PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
    /**
     * Request code shared by resolveTask and the matching case in onActivityResult.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;
    private PaymentsClient mPaymentsClient;

    /**
     * Opens the Google Pay sheet for the given dollar total. The result arrives in
     * onActivityResult under request 53.
     */
    private void payWithGoogle(String money) {
        LogUtils.e(TAG, "google pay money: " + money);
        PaymentDataRequest request = createPaymentDataRequest(money);
        if (request != null) {
            AutoResolveHelper.resolveTask(
                    mPaymentsClient.loadPaymentData(request),
                    this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Asks Google Pay whether card payments are possible. A stored true flag from MMKVUtils skips
     * the task result; otherwise the result is read and cached. On ApiException,
     * googlePayAvailable keeps its value and the payment view is still drawn.
     */
    private void isReadyToPay() {
        IsReadyToPayRequest request =
                IsReadyToPayRequest.newBuilder()
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .build();
        mPaymentsClient.isReadyToPay(request)
                .addOnCompleteListener(
                        new OnCompleteListener<Boolean>() {
                            public void onComplete(Task<Boolean> task) {
                                LoadingDialog.dismiss();
                                try {
                                    if (MMKVUtils.getGooglePayStatus()) {
                                        googlePayAvailable = true;
                                    } else {
                                        googlePayAvailable = task.getResult(ApiException.class);
                                        MMKVUtils.saveGooglePayStatus(googlePayAvailable);
                                    }
                                    setPaymentView();
                                } catch (ApiException e) {
                                    LogUtils.e(TAG, "Exception: " + e.getLocalizedMessage());
                                    setPaymentView();
                                }
                            }
                        });
    }

    /**
     * Tokenizes through Stripe, using the publishable key set from the server key in
     * getLastPayMethod.
     */
    private PaymentMethodTokenizationParameters createTokenizationParameters() {
        return PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", PaymentConfiguration.getInstance().getPublishableKey())
                .addParameter("stripe:version", "5.1.1")
                .build();
    }

    /**
     * Builds a final USD charge for the given dollar string, accepting Amex, Discover, Visa and
     * Mastercard cards, with Stripe tokenization.
     */
    private PaymentDataRequest createPaymentDataRequest(String money) {
        PaymentDataRequest.Builder request =
                PaymentDataRequest.newBuilder()
                        .setTransactionInfo(
                                TransactionInfo.newBuilder()
                                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                        .setTotalPrice(money)
                                        .setCurrencyCode("USD")
                                        .build())
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .setCardRequirements(
                                CardRequirements.newBuilder()
                                        .addAllowedCardNetworks(Arrays.asList(
                                                WalletConstants.CARD_NETWORK_AMEX,
                                                WalletConstants.CARD_NETWORK_DISCOVER,
                                                WalletConstants.CARD_NETWORK_VISA,
                                                WalletConstants.CARD_NETWORK_MASTERCARD))
                                        .build());

        request.setPaymentMethodTokenizationParameters(createTokenizationParameters());
        return request.build();
    }
}
