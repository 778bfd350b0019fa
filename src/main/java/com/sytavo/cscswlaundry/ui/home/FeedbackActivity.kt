/*
 * Lets the user type feedback and send it through WbApiModule.sendFeedback, with a live character
 * count shown while typing. onCreate shows the input area and hides the message view. On submit,
 * the network and the text are checked, then the trimmed text is sent. Any server reply swaps the
 * input area for the message view and starts timer, which opens MainActivityV2 about three seconds
 * later unless onDestroy has cancelled it. Refused or failed submissions are reported through
 * CommonDialog, and the input stays on screen.
 */
package com.sytavo.cscswlaundry.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.NormalResponse
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.ui.MainActivityV2
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.NewAppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackActivity : BaseActivity() {
    @BindView(R.id.submit)
    lateinit var submit: TextView

    @BindView(R.id.et_content)
    lateinit var etContent: EditText

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    @BindView(R.id.tv_number)
    lateinit var tvNumber: TextView

    @BindView(R.id.rl_content)
    lateinit var rlContent: RelativeLayout

    @BindView(R.id.tv_message)
    lateinit var tvMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFrame(R.layout.activity_feedback)
        // Binding must come before the visibility lines below, which use rlContent and tvMessage.
        ButterKnife.bind(this)

        mNavigationView.menu.findItem(R.id.nav_feedback).isChecked = true
        mTitle.text = getText(R.string.title_feedback)
        rlContent.visibility = View.VISIBLE
        tvMessage.visibility = View.GONE
        etContent.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Rewrites the counter from the field's full length on every change; for example,
                // typing hello shows (5/400).
                tvNumber.text = "(${etContent.text.length}/400)"
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    @OnClick(R.id.submit)
    fun onViewClicked() {
        // The keyboard is hidden before any check, so it closes on every tap, including when a
        // dialog follows.
        NewAppUtils.hideSoftKeyboard(this,etContent)
       if (isNetworkAvailable()){
           // Emptiness is tested on the untrimmed text, so input of only spaces passes here and is
           // sent as an empty string after trimming.
           if (!TextUtils.isEmpty(etContent.text.toString())){
               progressBarOn()
               // The sent text is trimmed of leading and trailing characters up to and including
               // the space character, which covers tabs, newlines and other control characters.
               WbApiModule.sendFeedback(object : Callback<NormalResponse?> {
                   override fun onResponse(
                       call: Call<NormalResponse?>,
                       response: Response<NormalResponse?>
                   ) {
                       // The status code is not read, so any HTTP reply, error codes included,
                       // switches to the message view and starts the timer.
                       progressBarOff()
                       tvMessage.visibility = View.VISIBLE
                       rlContent.visibility = View.GONE
                       timer.start()

                   }

                   override fun onFailure(call: Call<NormalResponse?>, t: Throwable) {
                       // Only a transport failure lands here, and it shows the same dialog text as
                       // the no-network case.
                       progressBarOff()
                       CommonDialog.openSingleDialog(mContext,"Submit Failed","Please check your internet")

                   }

               },etContent.text.toString().trim { it <= ' ' })
           }else{
               CommonDialog.openSingleDialog(mContext,"","You must enter the description")
           }
       }else{
           CommonDialog.openSingleDialog(mContext,"Submit Failed","Please check your internet")
       }
    }


    /**
     * Runs 3000 ms, ticking every 1000 ms. onTick only logs. onFinish, about 3 s after a response,
     * opens MainActivityV2 and finishes this screen. The timer is created with the activity but
     * started only from onResponse, and cancelled when the screen is destroyed.
     */
    var timer:CountDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Callbacks run on the thread whose Looper created the timer, the main thread that
            // constructed the activity; the log shows the remaining milliseconds and that thread's
            // name.
            LogUtils.i("FeedbackActivity","onTick: millisUntilFinished"+millisUntilFinished+"    "+Thread.currentThread().name)
        }

        override fun onFinish() {
            // Starting MainActivityV2 and finishing here means back from there does not return to
            // the feedback screen.
            val intent = Intent(this@FeedbackActivity, MainActivityV2::class.java)
            startActivity(intent)
            finish()
        }


    }

    override fun onDestroy() {
        // Cancelling before super keeps a pending onFinish from starting MainActivityV2 after this
        // screen is gone; cancel also runs when the timer was never started.
        timer.cancel()
        super.onDestroy()
    }
}
