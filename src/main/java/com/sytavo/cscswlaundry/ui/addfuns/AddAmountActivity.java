/*
 * Screen for entering a refill amount after a dollar sign, validated as the user types. A text
 * watcher records the text before each change and reverts edits that break the allowed shape. It
 * then flags whether the amount lies between $5 and $99, and setNextButton turns that flag into an
 * enabled or greyed Done label. Done returns the typed amount to the caller with result code 120
 * and logs it formatted to two decimals, while Cancel closes the screen through the base title
 * bar.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.callbacks.SimpleTextWatcher;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

import java.text.DecimalFormat;

public class AddAmountActivity extends NewBaseAcivity {

    @BindView(R.id.ed_inputMoney)
    PhoneEditextView edInputMoney;
    @BindView(R.id.tv_tipMoney)
    TextView tvTipMoney;
    @BindView(R.id.tv_symbol)
    TextView tvSymbol;
    @BindView(R.id.tv_symbol_2)
    TextView tvSymbol2;

    /**
     * Text before the latest edit, captured by beforeTextChanged so onTextChanged can roll back a
     * rejected edit.
     */
    private String lastMoney = "";
    private AmountWatcher watcher;
    private String TAG = "AddAmountActivity";
    /**
     * Set only by the watcher; stays false until a value from 5 to 99 inclusive is present.
     */
    public boolean amountInRange = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_amount);
        ButterKnife.bind(this);
        setTitleWithBothText(getIntent().getStringExtra("title"), "Cancel", "Done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String str = edInputMoney.getText().toString().trim();
                // If a dollar sign appears anywhere in the text, the first character is dropped.
                if (str.contains("$")) {
                    str = str.substring(1);
                }
                intent.putExtra("addAmount", str);

                DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
                // For example, "7.5" is reported as "7.50", while the result extra still carries
                // "7.5".
                String formattedAmount = df.format(Double.valueOf(str));//返回的是String类型
                AnalyticsUtil.refillOhterAmount(AddAmountActivity.this, formattedAmount);
                setResult(120, intent);
                finish();
            }
        });
        tv_leftText.setContentDescription("Cancel, button");
        AnalyticsUtil.screen(this, tv_textTitle.getText().toString().toLowerCase(), null);
        edInputMoney.setFocusable(true);
        edInputMoney.setFocusableInTouchMode(true);
        edInputMoney.requestFocus();
        watcher = new AmountWatcher();
        // The watcher is attached before the amount extra is applied below, so a prefilled value
        // is validated and can enable Done at once.
        edInputMoney.addTextChangedListener(watcher);
        edInputMoney.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown half a second after creation, once focus has been requested above.
                NewAppUtils.showSoftKeyboard(AddAmountActivity.this, edInputMoney);
            }
        }, 500);


        if (getIntent().hasExtra("amount")) {
            String money = getIntent().getStringExtra("amount");
            edInputMoney.setText("" + money);
            // Places the cursor after the prefilled amount.
            edInputMoney.setSelection(money.length());

        }
        // Done starts disabled unless a listener callback has already set amountInRange.
        setNextButton();
    }

    private void setNextButton() {
        // The colour change is only visual; setClickable(false) is what stops Done from firing.
        if (amountInRange) {
            tv_rightText.setClickable(true);
            tv_rightText.setTextColor(getResources().getColor(R.color.col01));
        } else {
            tv_rightText.setClickable(false);
            tv_rightText.setTextColor(getResources().getColor(R.color.col16));
        }
    }

    class AmountWatcher extends SimpleTextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
            lastMoney = s.toString();
            LogUtils.e(TAG, "" + lastMoney);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            if (TextUtils.isEmpty(s)) {
                amountInRange = false;
                tvSymbol.setTextColor(getResources().getColor(R.color.colb6));
                tvSymbol2.setVisibility(View.VISIBLE);
                tvTipMoney.setVisibility(View.GONE);
                // Clearing through setText keeps the cursor at 0 without re-entering the watcher.
                setText("", 0);
            } else {
                tvSymbol.setTextColor(getResources().getColor(R.color.col02));
                tvSymbol2.setVisibility(View.GONE);
                // A leading zero or dot is rejected outright; for example, typing "0" into an
                // empty field restores the empty text.
                if (s.toString().startsWith("0") || s.toString().startsWith(".")) {
                    setText(lastMoney, start);
                    return;
                }


                // The allowed shape is up to three integer digits and up to two decimals: "1234"
                // is rolled back, "12.345" is rolled back (dot at index 2, three digits after it),
                // and "1234.5" is rolled back by the dot-position branch.
                if (!s.toString().contains(".") && s.length() > 3) {
                    setText(lastMoney, start);
                } else if (s.toString().contains(".") && s.toString().indexOf(".") <= 3 && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    setText(lastMoney, start);
                } else if (s.toString().contains(".") && s.toString().indexOf(".") > 3) {
                    setText(lastMoney, start);
                }

                // Reads the field again, so after a rollback the range check sees the restored
                // text, not the rejected one. For example, "4.5" shows the minimum tip, "150"
                // shows the $99 tip, and "50" hides the tip and sets the flag.
                if (!"".equals(edInputMoney.getText().toString().trim())) {
                    if (Double.parseDouble(edInputMoney.getText().toString().trim()) < 5) {
                        tvTipMoney.setVisibility(View.VISIBLE);
                        tvTipMoney.setText("Minimum $5");
                        amountInRange = false;
                    } else if (Double.parseDouble(edInputMoney.getText().toString().trim()) > 99) {
                        tvTipMoney.setVisibility(View.VISIBLE);
                        tvTipMoney.setText("Amount cannot exceed $99.");
                        amountInRange = false;
                    } else {
                        tvTipMoney.setVisibility(View.GONE);
                        amountInRange = true;
                    }
                }
            }

            setNextButton();

        }


        // Replaces the text without re-triggering this watcher.
        public void setText(String money, int selection) {
            // Detaching the watcher around the change stops the new text from re-running
            // onTextChanged; the cursor goes to selection, which is the offset where the rejected
            // edit began.
            edInputMoney.removeTextChangedListener(watcher);
            edInputMoney.setText(money);
            edInputMoney.setSelection(selection);
            edInputMoney.addTextChangedListener(watcher);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard opened by the delayed call in onCreate whenever the screen leaves the
        // foreground.
        NewAppUtils.hideSoftKeyboard(AddAmountActivity.this, edInputMoney);
    }
}
