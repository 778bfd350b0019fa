/*
 * Lets the user type a whole-dollar auto-refill amount and returns it to the caller with RESULT_OK
 * as the "addAmount" string extra. A "type" extra switches the screen to threshold mode, which
 * lowers the minimum from $5 to $1 and changes the hints; an "amount" extra pre-fills the field.
 * AmountWatcher checks every edit and records the verdict in amountInRange. setNextButton turns
 * that flag into the Done button's state, so every path that changes amountInRange ends by calling
 * it.
 */
package com.sytavo.cscswlaundry.ui.autoRefill;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * introduction:  选择 自动充值添加金额
 **/

public class AutoRefillV2AddAmountActivity extends NewBaseAcivity {
    /**
     * Text as it was before the current edit, captured in beforeTextChanged so that a rejected
     * edit can be rolled back.
     */
    private String lastMoney = "";
    private AmountWatcher watcher;
    private boolean notEmpty = false;
    /**
     * True when the "type" extra is present; it selects the $1 minimum instead of $5.
     */
    private boolean isThreshold = false;

    /**
     * Whether the field holds an amount within range; setNextButton reads it to enable or disable
     * Done.
     */
    public boolean amountInRange = false;
    @BindView(R.id.tv_tipMoney)
    TextView tvTipMoney;
    @BindView(R.id.ed_inputMoney)
    PhoneEditextView edInputMoney;
    @BindView(R.id.tv_symbol)
    TextView tvSymbol;
    @BindView(R.id.tv_enter_hint)
    TextView tvEnterHint;
    @BindView(R.id.tv_title_hint)
    TextView tvTitleHint;
    @BindView(R.id.tv_symbol_2)
    TextView tvSymbol2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aurefill_addamount_v2);
        ButterKnife.bind(this);
        // Done returns the trimmed text; if the text contains "$", the first character is dropped,
        // which assumes the sign comes first. The custom-amount analytics event is logged only
        // outside threshold mode.
        setTitleWithBothText("Auto-Refill", "Cancel", "Done", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                String amount = edInputMoney.getText().toString().trim();
                if (amount.contains("$")) amount = amount.substring(1);
                intent.putExtra("addAmount", amount);


                if (!getIntent().hasExtra("type")) {
                    AnalyticsUtil.autorefillOhterAmount(AutoRefillV2AddAmountActivity.this);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Cancel finishes without calling setResult, so the caller receives the default canceled
        // result with no data.
        tv_leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.setAutoRefillAmountCancel(AutoRefillV2AddAmountActivity.this);
                finish();
            }
        });
        tv_leftText.setContentDescription("Cancel button");


        // Limits input to three characters, so at most 999 can be typed; the watcher then rejects
        // anything above 99.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(3)};
        edInputMoney.setFilters(filters);

        // A pre-filled amount is marked valid without any range check, and the cursor is placed at
        // its end.
        if (getIntent().hasExtra("amount")) {
            String stringExtra = getIntent().getStringExtra("amount");
            LogUtils.e(TAG, "get Amount: " + stringExtra);
            edInputMoney.setText("" + stringExtra);
            edInputMoney.setSelection(edInputMoney.getText().toString().trim().length());
            tvSymbol2.setVisibility(View.GONE);
            amountInRange = true;
            tvSymbol.setTextColor(getResources().getColor(R.color.col02));
            setNextButton();
        }

        edInputMoney.setFocusable(true);
        edInputMoney.setFocusableInTouchMode(true);
        edInputMoney.requestFocus();
        watcher = new AmountWatcher();
        // The watcher is attached after the pre-fill, so setting the initial text does not run
        // validation.
        edInputMoney.addTextChangedListener(watcher);

        // The keyboard is requested after a 500 ms delay rather than at once, after the focus
        // request above has been made.
        edInputMoney.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewAppUtils.showSoftKeyboard(AutoRefillV2AddAmountActivity.this, edInputMoney);
            }
        }, 500);

        if (getIntent().hasExtra("type")) {
            isThreshold = true;
            tvTipMoney.setVisibility(View.VISIBLE);
            tvTipMoney.setText("Enter any whole dollar amount");
            tvTipMoney.setTextColor(getResources().getColor(R.color.col02));

            tvTitleHint.setText("If your balance drops below this amount,\nAuto-Refill will add funds");
        } else {
            tvTitleHint.setText("Enter a custom amount");
        }

        // Runs for both modes, so Done starts disabled unless a pre-filled amount has set
        // amountInRange.
        setNextButton();
    }

    private String TAG = "AutoRefillV2AddAmountActivity";


    /**
     * 监听输入金额变化
     */
    class AmountWatcher extends SimpleTextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);

            // Saved on every change, including one that is about to be rejected, so lastMoney
            // always holds the text as it was just before that edit.
            lastMoney = s.toString();
            LogUtils.e(TAG, "" + lastMoney);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Clearing the field disables Done and restores the placeholder styling; setText runs
            // with the watcher detached, so it does not re-enter this method.
            if (TextUtils.isEmpty(s)) {
                amountInRange = false;
                tvSymbol.setTextColor(getResources().getColor(R.color.colb6));
                tvSymbol2.setVisibility(View.VISIBLE);
                if (getIntent().hasExtra("type")) {
                    tvTipMoney.setText("Enter any whole dollar amount");
                    tvTipMoney.setTextColor(getResources().getColor(R.color.col02));
                }
                setText("", 0);
            } else {
                edInputMoney.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // A leading 0 or dot is rolled back. For example, typing 0 in front of "5" gives
                // "05", which restores "5" and puts the cursor at the edit position, 0.
                if (s.toString().startsWith("0") || s.toString().startsWith(".")) {
                    setText(lastMoney, start);
                    return;
                }

                tvSymbol.setTextColor(getResources().getColor(R.color.col02));
                tvSymbol2.setVisibility(View.GONE);
                if (!"".equals(edInputMoney.getText().toString().trim())) {
                    // Accepted ranges are 5 to 99 in normal mode and 1 to 99 in threshold mode.
                    // For example, "4" in normal mode shows "Minimum $5", while "150" passes the
                    // minimum check, fails the 99 cap, and leaves Done disabled.
                    if (!isThreshold && Integer.parseInt(edInputMoney.getText().toString().trim()) < 5) {
                        tvTipMoney.setVisibility(View.VISIBLE);
                        tvTipMoney.setText("Minimum $5");
                        tvTipMoney.setTextColor(Color.parseColor("#f05757"));
                        amountInRange = false;
                    } else if (isThreshold && Integer.parseInt(edInputMoney.getText().toString().trim()) < 1) {
                        tvTipMoney.setVisibility(View.VISIBLE);
                        tvTipMoney.setText("Minimum $1");
                        tvTipMoney.setTextColor(Color.parseColor("#f05757"));
                        amountInRange = false;
                    } else if (Integer.parseInt(edInputMoney.getText().toString().trim()) > 99) {
                        tvTipMoney.setVisibility(View.VISIBLE);
                        tvTipMoney.setText("Amount cannot exceed $99.");
                        tvTipMoney.setTextColor(Color.parseColor("#f05757"));
                        amountInRange = false;
                    } else {
                        amountInRange = true;

                        if (getIntent().hasExtra("type")) {
                            tvTipMoney.setText("Enter any whole dollar amount");
                            tvTipMoney.setTextColor(getResources().getColor(R.color.col02));
                        } else {
                            tvTipMoney.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            }

            setNextButton();
        }

        /**
         * Replaces the text with the watcher detached so the change does not trigger validation
         * again, then reattaches it. selection must not exceed the new text's length, or
         * setSelection throws.
         */
        public void setText(String amount, int selection) {
            edInputMoney.removeTextChangedListener(watcher);
            edInputMoney.setText(amount);
            edInputMoney.setSelection(selection);
            edInputMoney.addTextChangedListener(watcher);
        }
    }


    /**
     * 右上角 done 按钮
     */
    private void setNextButton() {
        // Besides toggling clickability, it swaps the colour and the spoken description, so screen
        // readers announce whether Done is active.
        if (amountInRange) {
            tv_rightText.setClickable(true);
            tv_rightText.setTextColor(getResources().getColor(R.color.col01));
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_done_btn_active));
        } else {
            tv_rightText.setClickable(false);
            tv_rightText.setTextColor(getResources().getColor(R.color.col16));
            tv_rightText.setContentDescription(getString(R.string.talk_myaccount_done_btn_inactive));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including after finish().
        NewAppUtils.hideSoftKeyboard(this, edInputMoney);

    }


}
