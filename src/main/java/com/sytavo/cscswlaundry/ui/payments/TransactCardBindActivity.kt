/*
 * Collects a Transact card number and sends it, with the user's token and id, to the verify
 * endpoint. On a 200 reply it keeps the last four digits in AppConfig and calls
 * ConfigManager.saveUserInfo. A NumSpaceTextWatcher on the field calls update(), which enables the
 * Confirm text only for trimmed lengths of 4 to 23. After a reply, the result text stays in the
 * loading dialog for about a second. A Handler message then dismisses the dialog and either
 * finishes with result 125 or shows a failure label. The isSuccessful field carries the outcome
 * from the network callback to that handler.
 */
package com.sytavo.cscswlaundry.ui.payments

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.config.ConfigManager
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.VerifyTransactResponse
import com.sytavo.cscswlaundry.ui.NewBaseAcivity
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.LoadingDialog
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.NewAppUtils
import com.sytavo.cscswlaundry.utils.NumSpaceTextWatcher
import com.sytavo.cscswlaundry.utils.Utils

import kotlinx.android.synthetic.main.activity_transact_card_bind.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactCardBindActivity : NewBaseAcivity(), NumSpaceTextWatcher.UpdateConfirm {

    companion object {
        private const val TAG = "TransactCardBind"
        private const val DIALOG_MESSAGE = 1
    }

    /**
     * Set in the response callback and read by the handler one second later. It decides between
     * finishing with 125 and showing the failure label.
     */
    private var isSuccessful = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transact_card_bind)
        et_card_num.isFocusable = true
        et_card_num.isFocusableInTouchMode = true
        et_card_num.requestFocus()
        // The watcher gets a group size of 4 and this activity as its UpdateConfirm callback, so
        // its update() call rechecks the Confirm state.
        et_card_num.addTextChangedListener(NumSpaceTextWatcher(et_card_num, 4, this))
        // The keyboard is opened after a 500 ms delay, once the field has taken focus.
        et_card_num.postDelayed({
            NewAppUtils.showSoftKeyboard(this, et_card_num)
        }, 500)
        setTitleWithBothText("Transact Card", "Cancel", "Confirm", {
            if (Utils.isNetworkAvailable(this)) {
                NewAppUtils.hideSoftKeyboard(this, et_card_num)
                verifyTransactCardNum()
            } else {
                CommonDialog.openSingleDialog(
                    this,
                    "No Internet Connection",
                    "Make sure your device is connected to the internet"
                )
            }
        })
        // Runs once at start, so an empty field (length 0) begins with Confirm disabled.
        setDoneButton()
    }

    private fun verifyTransactCardNum() {
        // Grouping spaces are removed, so "1234 5678" is sent as "12345678".
        val num = et_card_num.text.trim().toString().replace(" ", "")
        if (AppConfig.BIND_STUDENT_CARD == "1") {
            LoadingDialog.show(this, resources.getString(R.string.update_transact_card_loading))
        } else {
            LoadingDialog.show(this, resources.getString(R.string.add_transact_card_loading))
        }

        val params = mutableMapOf<String, String>()
        params["token"] = AppConfig.USER_TOKEN
        params["user_id"] = AppConfig.USER_ID
        params["card_number"] = num

        // Token and full card number are kept out of the log
        LogUtils.e(
            TAG,
            "user_id =  " + AppConfig.USER_ID + " ,card_number =  ****" + num.takeLast(4)
        )

        WbApiModule.getVerifyTransactInfo(object : Callback<VerifyTransactResponse> {
            override fun onResponse(
                call: Call<VerifyTransactResponse>,
                response: Response<VerifyTransactResponse>
            ) {
                // Only HTTP 200 counts as success. Any other code, even another 2xx, shows the
                // failure text.
                if (response.code() == 200) {
                    // A stored card number means this is an update. Otherwise this is the first
                    // bind, so the bind flag is set to "1".
                    if (!TextUtils.isEmpty(AppConfig.STUDENT_CARD_NO)) {
                        LoadingDialog.setText(resources.getString(R.string.update_transact_card_successful_loading))
                    } else {
                        AppConfig.BIND_STUDENT_CARD = "1"
                        LoadingDialog.setText(resources.getString(R.string.add_transact_card_successful_loading))
                    }
                    // Only the last four digits are kept; for example, "12345678" stores "5678".
                    AppConfig.STUDENT_CARD_NO = num.substring(
                        num.length - 4,
                        num.length
                    )
                    LogUtils.e(TAG, "STUDENT_CARD_NO : " + AppConfig.STUDENT_CARD_NO)
                    // Called after the AppConfig fields change, so it sees the new card digits and
                    // bind flag.
                    ConfigManager.saveUserInfo()
                    isSuccessful = true
                } else {
                    LoadingDialog.setText(resources.getString(R.string.add_transact_card_not_successful_loading))
                    isSuccessful = false
                }

                // isSuccessful is already set when this is posted, and the 1000 ms delay keeps the
                // result text readable before the handler acts.
                handler.sendEmptyMessageDelayed(DIALOG_MESSAGE, 1000)
            }

            // A transport failure bypasses the delayed handler. The dialog closes at once and the
            // screen stays open without the failure label.
            override fun onFailure(call: Call<VerifyTransactResponse>, t: Throwable) {
                LoadingDialog.dismiss()
                CommonDialog.openSingleDialog(
                    this@TransactCardBindActivity,
                    "No Internet Connection",
                    "Make sure your device is connected to the internet"
                )
            }
        }, params)
    }

    override fun update() {
        setDoneButton()
    }

    private fun setDoneButton() {
        // Resets the label text and colour each time this runs, which clears a failure message
        // left by commitFail.
        tv_card_num.text = resources.getString(R.string.card_num_str)
        tv_card_num.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        val length = et_card_num.text.trim().toString().length
        // Spaces count toward the length. For example, "1234 5678" is 9 characters and enables
        // Confirm, while "123" or anything over 23 characters disables it.
        if (length in 4..23) {
            tv_rightText.isClickable = true
            tv_rightText.setTextColor(ContextCompat.getColor(this, R.color.col01))
            tv_rightText.contentDescription =
                getString(R.string.verify_transact_done_btn_active)
        } else {
            tv_rightText.isClickable = false
            tv_rightText.setTextColor(ContextCompat.getColor(this, R.color.col16))
            tv_rightText.contentDescription =
                getString(R.string.verify_transact_done_btn_inactive)
        }
    }

    private fun commitFail() {
        tv_card_num.text = resources.getString(R.string.add_transact_card_fail)
        tv_card_num.setTextColor(ContextCompat.getColor(this, R.color.col17))
    }

    override fun onPause() {
        super.onPause()
        NewAppUtils.hideSoftKeyboard(this, et_card_num)
    }

    /**
     * Built with the no-argument looper form, so it runs on the thread that constructs the
     * activity, the main thread, and can update views.
     */
    private val handler = Handler {
        // DIALOG_MESSAGE is the message posted after the verify response.
        if (it.what == DIALOG_MESSAGE) {
            LoadingDialog.dismiss()
            if (isSuccessful) {
                setResult(125)
                finish()
            } else {
                commitFail()
            }
        }
        // Returning true marks every message as handled, including any message whose what is not
        // DIALOG_MESSAGE.
        true
    }
}
