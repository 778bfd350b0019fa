/*
 * Lists two payment methods, a Transact card and a credit card, and opens a separate screen for
 * each one with startActivityForResult. Each label reads "update" or "add" depending on whether
 * AppConfig already holds a number for that card. The Transact row is visible only when
 * AppConfig.IS_SUPPORT_TRANSACT is "1". When a child screen returns the same code it was started
 * with (125 for Transact, 101 for credit card), this screen sets that code as its own result and
 * closes.
 */
package com.sytavo.cscswlaundry.ui.payments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.ui.NewBaseAcivity
import com.sytavo.cscswlaundry.ui.addfuns.AddBandCardActivity
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.Utils

import kotlinx.android.synthetic.main.activity_pay_methods.*

class PayMethodsActivity : NewBaseAcivity(), View.OnClickListener {

    private val TAG = "TransactCardBind"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_methods)

        setTitleWithLeft("Cancel", "Payment Methods")

        // The analytics screen name is the lower-cased title text, so setTitleWithLeft must run
        // before this; "Payment Methods" is sent as "payment methods".
        val title = tv_textTitle.text.toString().toLowerCase()
        AnalyticsUtil.screen(this, title, null)

        // The flag is compared as the string "1", so any other value, including an empty one,
        // hides the Transact row.
        if ("1" == AppConfig.IS_SUPPORT_TRANSACT) {
            ll_transact_card.visibility = View.VISIBLE
        } else {
            ll_transact_card.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO)) {
            tv_student_card.text = getString(R.string.add_payment_method_update_transact_card)
        } else {
            tv_student_card.text = getString(R.string.add_payment_method_add_transact_card)
        }

        if (!TextUtils.isEmpty(AppConfig.CARD_NO)) {
            tv_cc.text = getString(R.string.add_payment_method_update_cc)
        } else {
            tv_cc.text = getString(R.string.add_payment_method_add_cc)
        }

        ll_transact_card.setOnClickListener(this)
        ll_credit_card.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clicks are matched against ids from the com.sytavo.instapay R class, not against the
            // R class imported at the top.
            com.sytavo.instapay.R.id.ll_transact_card -> {
                val intent = Intent(this, TransactCardBindActivity::class.java)
                // Request code 125 must match the result code TransactCardBindActivity sets on
                // success, which onActivityResult checks.
                startActivityForResult(intent, 125)
            }

            com.sytavo.instapay.R.id.ll_credit_card -> {
                // Only the credit-card path checks the network here. The Transact screen makes its
                // own check when Confirm is pressed.
                if (Utils.isNetworkAvailable(this)) {
                    val intent = Intent(this, AddBandCardActivity::class.java)
                    intent.putExtra("source", "addfund")
                    startActivityForResult(intent, 101)
                } else {
                    CommonDialog.openSingleDialog(
                        this,
                        "No Internet Connection",
                        "Please check your setting or try again later"
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match. A cancelled child returns RESULT_CANCELED (0), so this screen
        // stays open.
        if (requestCode == 125 && resultCode == 125) {
            tv_student_card.text = getString(R.string.add_payment_method_update_transact_card)
            // Passes the same code up to this screen's caller, so that caller learns which kind of
            // card was added.
            setResult(125)
            finish()
        }
        if (requestCode == 101 && resultCode == 101) {
            tv_cc.text = getString(R.string.add_payment_method_update_cc)
            setResult(101)
            finish()
        }
    }
}
