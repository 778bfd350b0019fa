/*
 * Screen where the user picks how to pay. Each selection goes back to the caller as result 108
 * with a payMethod extra, and the screen then closes. Stored card and student-card data in
 * AppConfig, together with the title and last_pay_type extras, decide which rows show and which
 * heading appears. The modify row opens a card or payment-methods screen for request 126, and
 * onActivityResult refreshes the rows and picks the result code to pass on. Every finish,
 * including the Cancel button, then runs dealWithSegemnt to log whether the payment method
 * changed.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.ui.payments.PayMethodsActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.LogUtils;

/**
 * 支付方式设置界面
 */
public class AddPaymentActivity extends NewBaseAcivity implements CardInputDialog.InputProcessListener {
    private String TAG = "AddPaymentActivity";
    @BindView(R.id.text_addAndModify)
    TextView textAddAndModify;
    @BindView(R.id.ll_google)
    LinearLayout llGoogle;
    @BindView(R.id.ll_studentcard)
    LinearLayout llStudentCard;
    @BindView(R.id.mya_iv_cardLogo)
    ImageView myaIvCardLogo;
    @BindView(R.id.mya_tv_payment)
    TextView myaTvPayment;
    @BindView(R.id.ll_card)
    LinearLayout llCard;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.ll_modify)
    LinearLayout llModify;

    /**
     * Card number at the time the screen opened. dealWithSegemnt compares it with
     * AppConfig.CARD_NO to tell whether a card was replaced while here.
     */
    private String previousCardNumber = "";
    private boolean supportGooglePay;

    private String title;


    /**
     * 1 google
     * 3 card
     * 4 StudentCard
     */
    private String payType = "";
    /**
     * Payment type the caller had before opening this screen. It is compared with payType and used
     * to pick the result code after a card change.
     */
    private String last_pay_type = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");
        last_pay_type = getIntent().getStringExtra("last_pay_type");
        setTitleWithLeft("Cancel", title);

        // The student-card row is shown or hidden only outside Auto-Refill, and it is shown only
        // when a student card number exists and transact support is "1". In Auto-Refill the row
        // keeps its layout state.
        if (title.equals("Auto-Refill")) {
            AnalyticsUtil.screen(AddPaymentActivity.this, "Auto Refill".toLowerCase(),
                    null);
        } else {
            AnalyticsUtil.screen(AddPaymentActivity.this, tv_textTitle.getText().toString().toLowerCase(),
                    null);
            if (!TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO) && "1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
                llStudentCard.setVisibility(View.VISIBLE);
            } else {
                llStudentCard.setVisibility(View.GONE);
            }
        }
        tv_leftText.setContentDescription("Cancel, button");

        if (!TextUtils.isEmpty(AppConfig.CARD_NO)) {
            previousCardNumber = AppConfig.CARD_NO;
            handlerCardInfo(
                    AppConfig.CARD_NO, AppConfig.CARD_TYPE);
        }
        // The heading reads "Update Payment Method" when a card, a student card and transact
        // support all exist outside Auto-Refill. It reads "Update Credit Card" when a card exists
        // without transact support, or in Auto-Refill, and otherwise shows the add label. Example:
        // a card on file, transact "1", no student card and title "Add Funds" fails all three
        // tests and gets the add label.
        supportGooglePay = getIntent().getBooleanExtra("supportGooglePay", false);
        //判断title显示
        if (!TextUtils.isEmpty(AppConfig.CARD_NO) && !TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO) && "1".equals(AppConfig.IS_SUPPORT_TRANSACT) && !"Auto-Refill".equals(title)) {
            //更新Payment Method
            textAddAndModify.setText("Update Payment Method");
            textAddAndModify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (!TextUtils.isEmpty(AppConfig.CARD_NO) && !"1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
            textAddAndModify.setText("Update Credit Card");
            textAddAndModify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (!TextUtils.isEmpty(AppConfig.CARD_NO) && title.equals("Auto-Refill")) {
            textAddAndModify.setText("Update Credit Card");
            textAddAndModify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            //添加Payment Method
            textAddAndModify.setText(getString(R.string.add_payment_method_str));
            textAddAndModify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        //addfund界面显示google pay
        if (supportGooglePay && !title.equals("Auto-Refill")) {
            // The Google Pay row appears only when the caller allowed it and the screen is not
            // Auto-Refill; otherwise its visibility is left as laid out.
            llGoogle.setVisibility(View.VISIBLE);
        } else {
            LogUtils.e(TAG, "GooglePay gone");
        }
        tv_leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel sets no result of its own, so any code set earlier in onActivityResult is
               // still delivered.
               AddPaymentActivity.this. finish();
            }
        });
    }

    /**
     * @param view 点击控件
     */
    @OnClick({R.id.ll_card, R.id.ll_google, R.id.ll_modify, R.id.ll_studentcard})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        // The three selection rows each record payType for analytics, return 108 with that type
        // and close. The modify row instead opens another screen and keeps this one open.
        switch (view.getId()) {
            case R.id.ll_card:
                //选择信用卡的支付方式
                payType = AddFundsActivity.PAY_METHOD_C_CARD;
                intent.putExtra("payMethod", AddFundsActivity.PAY_METHOD_C_CARD);
                // The result has to be set before finish so that it reaches the caller.
                setResult(108, intent);
                finish();
                break;
            case R.id.ll_google:
                //选择googlepay支付方式
                payType = AddFundsActivity.PAY_METHOD_GOOGLE_PAY;
                intent.putExtra("payMethod", AddFundsActivity.PAY_METHOD_GOOGLE_PAY);
                setResult(108, intent);
                finish();
                break;
            case R.id.ll_modify:
                // The bank-card screen opens in Auto-Refill or when transact is not supported. Its
                // source extra is addfund only for the exact title "Add Funds", and any other
                // title sends autorefill. Otherwise the payment-methods screen opens, and both
                // answer on request 126.
                if (title.equals("Auto-Refill") || !"1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
                    intent.setClass(AddPaymentActivity.this, AddBandCardActivity.class);
                    if (title.equals("Add Funds")) {
                        intent.putExtra("source", "addfund");

                    } else {
                        intent.putExtra("source", "autorefill");
                    }

                } else {
                    intent.setClass(AddPaymentActivity.this, PayMethodsActivity.class);
                }
                startActivityForResult(intent, 126);
                break;
            case R.id.ll_studentcard:
                //选择学生卡的支付方式
                payType = AddFundsActivity.PAY_METHOD_STUDENT_CARD;
                intent.putExtra("payMethod", AddFundsActivity.PAY_METHOD_STUDENT_CARD);
                setResult(108, intent);
                finish();
                break;
        }
    }

    @Override
    public void onSingleLineInputComplete(String inputText) {
        payType = AddFundsActivity.PAY_METHOD_STUDENT_CARD;
        Intent intent = new Intent();
        intent.putExtra("payMethod", AddFundsActivity.PAY_METHOD_STUDENT_CARD);
        intent.putExtra("student_card_number", inputText);
        setResult(108, intent);
        finish();
    }

    @Override
    public void onInputCancel() {

    }

    /**
     * Logs through AnalyticsUtil.changePayment, sending code 1 with payType for a change and code
     * 2 with null for none. With no selection, only "Add Funds" logs, and it logs code 2. For "Add
     * Funds", a change is a card choice with a different card number or any type unlike
     * last_pay_type. Other titles log code 1 only when the card number changed, and log nothing
     * otherwise. Example: "Add Funds", card chosen, last type card and the same number gives code
     * 2.
     */
    public void dealWithSegemnt() {
        if (TextUtils.isEmpty(payType)) {
            if (title.equals("Add Funds")) {
                AnalyticsUtil.changePayment(this, 2, null);
            }

        } else {
            if (title.equals("Add Funds")) {
                if ((payType.equals(AddFundsActivity.PAY_METHOD_C_CARD) && !previousCardNumber.equals(AppConfig.CARD_NO)) || !payType.equals(last_pay_type))
                    AnalyticsUtil.changePayment(this, 1, payType);
                else AnalyticsUtil.changePayment(this, 2, null);
            } else {
                if (!previousCardNumber.equals(AppConfig.CARD_NO))
                    AnalyticsUtil.changePayment(this, 1, payType);
            }
        }
    }

    @Override
    public void finish() {
        // Runs after super.finish, so the analytics call follows every close path that goes
        // through finish.
        super.finish();
        dealWithSegemnt();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果跳到添加信用卡界面会执行到这里(可以添加支付方式)
        if (requestCode == 126) {
            // Only request 126 is handled, and results other than 101 and 125 are ignored. Result
            // 125 refreshes the card rows, then passes on 101 if the last type was card, or 125
            // unless it was Google Pay. With Google Pay the result is left untouched.
            if (resultCode != 101) {
                if (resultCode == 125) {
                    showCardView();
                    if (last_pay_type.equals(AddFundsActivity.PAY_METHOD_C_CARD)) {
                        setResult(101);
                    } else if (!last_pay_type.equals(AddFundsActivity.PAY_METHOD_GOOGLE_PAY)) {
                        setResult(125);
                    }
                }
            } else {
                // For result 101, Auto-Refill only redraws the card row, while other titles
                // refresh all rows through showCardView.
                if (title.equals("Auto-Refill")) {
                    //自动充值时需要手动展示出银行卡信息
                    if (!TextUtils.isEmpty(AppConfig.CARD_NO)) {
                        handlerCardInfo(
                                AppConfig.CARD_NO, AppConfig.CARD_TYPE);
                    }
                } else {
                    showCardView();
                }
                Intent intent = new Intent();
                // Auto-Refill or a previous card type answers 109 and marks payType as card, so
                // dealWithSegemnt compares card numbers. A previous student card answers 125, and
                // any other type except Google Pay answers 101. Example: "Add Funds" with last
                // type student card gets 125.
                if (title.equals("Auto-Refill") || last_pay_type.equals(AddFundsActivity.PAY_METHOD_C_CARD)) {
                    payType = AddFundsActivity.PAY_METHOD_C_CARD;
                    setResult(109, intent);
                } else if (last_pay_type.equals(AddFundsActivity.PAY_METHOD_STUDENT_CARD)) {
                    setResult(125);
                } else if (!last_pay_type.equals(AddFundsActivity.PAY_METHOD_GOOGLE_PAY)) {
                    setResult(101);
                }

            }
        }
    }

    /**
     * 显示支付卡信息
     */
    public void showCardView() {
        //显示添加bank card
        if (!TextUtils.isEmpty(AppConfig.CARD_NO)) {
            handlerCardInfo(
                    AppConfig.CARD_NO, AppConfig.CARD_TYPE);
        }
        // Unlike onCreate, this only ever shows the student-card row, never hides it. It rewrites
        // the heading only in the two Update cases and otherwise keeps the heading already set.
        if ("1".equals(AppConfig.IS_SUPPORT_TRANSACT) && !TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO)) {
            llStudentCard.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(AppConfig.CARD_NO) && !TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO) && "1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
            //更新Payment Method
            textAddAndModify.setText("Update Payment Method");
            textAddAndModify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (!TextUtils.isEmpty(AppConfig.CARD_NO) && !"1".equals(AppConfig.IS_SUPPORT_TRANSACT)) {
            textAddAndModify.setText("Update Credit Card");
            textAddAndModify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * 显示添加bank card
     *
     * @param number 卡后四位数
     * @param cType  卡类型
     */
    private void handlerCardInfo(String number, String cType) {
        // Both the card row and the modify row become visible. The text shows the given digits
        // after dots, e.g. number 1234 gives "···· 1234".
        llCard.setVisibility(View.VISIBLE);
        llModify.setVisibility(View.VISIBLE);
        myaTvPayment.setText("···· " + number);
        // With an empty type the logo's visibility is not changed and it gets card_4.
        if (!TextUtils.isEmpty(cType)) {
            myaIvCardLogo.setVisibility(View.VISIBLE);
            // A TRANSACT type replaces the digits with a fixed label and the transact icon.
            if (cType.equals("TRANSACT")) {//显示transact card支付
                myaTvPayment.setText("Transact Card");
                myaIvCardLogo.setImageResource(R.mipmap.icon_transacts);
            } else {
                // The logo is chosen from AppConfig.CARD_TYPE. The four listed names map to their
                // drawables, and any other value leaves the current image.
                switch (AppConfig.CARD_TYPE) {
                    case "AMERICAN E":
                        myaIvCardLogo.setImageResource(R.drawable.card_4);
                        break;
                    case "DISCOVER":
                        myaIvCardLogo.setImageResource(R.drawable.card_2);
                        break;
                    case "MASTERCARD":
                        myaIvCardLogo.setImageResource(R.drawable.card_1);
                        break;
                    case "VISA":
                        myaIvCardLogo.setImageResource(R.drawable.card_3);
                        break;
                    default:
                        break;
                }
            }
        } else {
            //仅后4位数的支付方式
            myaIvCardLogo.setImageResource(R.drawable.card_4);
        }
    }
}
