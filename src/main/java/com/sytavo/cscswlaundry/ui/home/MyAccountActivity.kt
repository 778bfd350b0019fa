/*
 * Shows the user's account screen: laundry location, email and phone, with rows that open editors
 * for each, plus account deletion. Each onResume fetches the account through
 * WbApiModule.getAccountInfo and hides the content until a reply arrives. A 200 reply with a body
 * fills the views, copies card, refill, country code and phone fields into AppConfig, and saves
 * them through ConfigManager.saveUserInfo. A 403 gets one key refresh and retry, guarded by
 * keyRenewed, and any other outcome ends in a dialog that closes the screen. Editors are started
 * with request codes that onActivityResult matches to refresh only the affected view.
 */
package com.sytavo.cscswlaundry.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.config.ConfigManager
import com.sytavo.cscswlaundry.models.AccountInfoResponse
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.ui.MainActivityV2
import com.sytavo.cscswlaundry.ui.NewBaseAcivity
import com.sytavo.cscswlaundry.ui.myaccount.DeleteAccountActivity
import com.sytavo.cscswlaundry.ui.myaccount.ModifyEmailActivity
import com.sytavo.cscswlaundry.ui.myaccount.ModifyPasswordActivity
import com.sytavo.cscswlaundry.ui.myaccount.ModifyPhoneActivity
import com.sytavo.cscswlaundry.ui.myaccount.SelectLocationActivity
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.LoadingDialog
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.NewKeyUtil
import com.tencent.mmkv.MMKV

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAccountActivity : NewBaseAcivity() {
    companion object {
        private const val TAG = "MyAccountActivity"
    }

    @BindView(R.id.ll_allView)
    lateinit var llAllView: LinearLayout

    @BindView(R.id.mya_iv_location)
    lateinit var myaIvLocation: ImageView

    @BindView(R.id.mya_iv_cardLogo)
    lateinit var myaIvCardLogo: ImageView

    @BindView(R.id.mya_tv_location)
    lateinit var myaTvLocation: TextView

    @BindView(R.id.mya_tv_email)
    lateinit var myaTvEmail: TextView

    @BindView(R.id.mya_tv_phone)
    lateinit var myaTvPhone: TextView

    @BindView(R.id.mya_ll_setLocation)
    lateinit var myaLlSetLocation: LinearLayout

    @BindView(R.id.mya_ll_changeEmail)
    lateinit var myaLlChangeEmail: LinearLayout

    @BindView(R.id.mya_ll_changeMP)
    lateinit var myaLlChangeMP: LinearLayout

    @BindView(R.id.mya_ll_changePsw)
    lateinit var myaLlChangePsw: LinearLayout


    @BindView(R.id.delete_account_tv)
    lateinit var deleteAccountTv: Button

    /**
     * Starts at 1 and is overwritten by setPhoneView from AppConfig.COUNTRY_CODE; the value 1
     * selects the "(xxx) xxx-xxxx" phone format.
     */
    var countryCode = 1

    /** Set while the request is sent again after a 403 and a new key; read by its reply. */
    private var keyRenewed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        ButterKnife.bind(this@MyAccountActivity)
        setTitleWithLeft("Done", "My Account")

        LogUtils.e(TAG, "AppConfig.SRC= ${AppConfig.SRC}")
        LogUtils.e(TAG, "AppConfig.BIND_CARD= ${AppConfig.BIND_CARD}")
        LogUtils.e(TAG, "AppConfig.USER_NAME= ${AppConfig.USER_NAME}")
        LogUtils.e(TAG, "AppConfig.USER_PHONE= ${AppConfig.USER_PHONE}")
        LogUtils.e(TAG, "AppConfig.COUNTRY_CODE= ${AppConfig.COUNTRY_CODE}")

        // Stays hidden until a successful account reply makes it visible, so values from before
        // the reply are not shown as current.
        llAllView.visibility = View.GONE
        // The email comes from the cached AppConfig value; the account reply handling does not
        // change this view.
        myaTvEmail.text = AppConfig.USER_NAME

        // A missing "fromGoogleAndFB" key reads as false; when it is true, the change-password row
        // is hidden for the whole life of the screen.
        val fromGoogleAndFB = MMKV.defaultMMKV()?.decodeBool("fromGoogleAndFB", false)
        if (fromGoogleAndFB!!) {
            myaLlChangePsw.visibility = View.GONE
        }
        tv_leftText.contentDescription = "Done, button"
        AnalyticsUtil.screen(this@MyAccountActivity, "my account", null)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the editor screens, so account data is
        // fetched again after each of them as well as on first show.
        getAccountInfomation()
    }

    /**
     * Each row opens its editor with its own request code: location 100, email 102, phone 103,
     * password 104. Delete account is started without a result and also logs an analytics event.
     */
    @OnClick(R.id.mya_ll_setLocation, R.id.mya_ll_changeEmail, R.id.mya_ll_changeMP, R.id.mya_ll_changePsw, R.id.delete_account_tv)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.mya_ll_setLocation -> {
                startActivityForResult(Intent(this@MyAccountActivity, SelectLocationActivity::class.java), 100)
            }
            R.id.mya_ll_changeEmail -> startActivityForResult(Intent(this@MyAccountActivity, ModifyEmailActivity::class.java), 102)
            R.id.mya_ll_changeMP -> startActivityForResult(Intent(this@MyAccountActivity, ModifyPhoneActivity::class.java), 103)
            R.id.mya_ll_changePsw -> startActivityForResult(Intent(this@MyAccountActivity, ModifyPasswordActivity::class.java), 104)
            R.id.delete_account_tv -> {
                startActivity(Intent(this@MyAccountActivity, DeleteAccountActivity::class.java))
                AnalyticsUtil.deleteMyCSCLaundryAccountEvents(this@MyAccountActivity, "Delete My PayInnov Mobile Account")
            }
        }
    }

    fun getAccountInfomation() {
        llAllView.visibility = View.GONE
        LoadingDialog.show(this@MyAccountActivity)
        WbApiModule.getAccountInfo(object : Callback<AccountInfoResponse> {
            override fun onResponse(call: Call<AccountInfoResponse>, response: Response<AccountInfoResponse>) {
                LoadingDialog.dismiss()
                // Read and clear the flag before anything else, so only the reply to the retried
                // request sees true; a 403 on that retry falls through to the generic failure
                // branch instead of looping.
                val renewed = keyRenewed
                keyRenewed = false
                if (response.code() == 200 && response.body() != null) {
                    llAllView.visibility = View.VISIBLE
                    // An empty src, or one equal to AppConfig.HARDCODE_SRC, counts as no location
                    // chosen and shows a bold blue prompt. Otherwise the src is saved through
                    // ConfigManager and the location name is shown.
                    if (TextUtils.isEmpty(response.body()!!.user_location.src) || response.body()!!.user_location.src == AppConfig.HARDCODE_SRC) {
                        myaTvLocation.text = "Set Laundry Location"
                        myaTvLocation.contentDescription = "Set Laundry Location, button"
                        myaTvLocation.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        myaTvLocation.setTextColor(Color.parseColor("#25a9da"))
                    } else {
                        ConfigManager.saveSrc(response.body()!!.user_location.src)
                        setLocationName(response.body()!!.user_location.location_name)
                    }

                    AppConfig.BIND_CARD = response.body()!!.card_bind

                    // Card number and type are only updated when card_bind is "1". Type codes "1"
                    // to "4" map to brand names, and any other code leaves AppConfig.CARD_TYPE as
                    // it was.
                    if ("1" == AppConfig.BIND_CARD) {
                        AppConfig.CARD_NO = response.body()!!.bank_card
                        if (!TextUtils.isEmpty(response.body()!!.card_type)) {
                            when (response.body()!!.card_type) {
                                "1" -> AppConfig.CARD_TYPE = "AMERICAN E"
                                "2" -> AppConfig.CARD_TYPE = "DISCOVER"
                                "3" -> AppConfig.CARD_TYPE = "MASTERCARD"
                                "4" -> AppConfig.CARD_TYPE = "VISA"
                            }
                        }
                    }

                    AppConfig.BIND_STUDENT_CARD = response.body()!!.transact_card_bind

                    if ("1" == AppConfig.BIND_STUDENT_CARD) {
                        AppConfig.STUDENT_CARD_NO = response.body()!!.transact_card_number
                    }
                    AppConfig.AUTO_REFILL=response.body()!!.auto_refill
                    AppConfig.AUTO_REFILL_THRESHOLD=response.body()!!.auto_threshold
                    AppConfig.AUTO_REFILL_AMOUNT=response.body()!!.auto_amount
                    AppConfig.COUNTRY_CODE=response.body()!!.country_code
                    AppConfig.USER_PHONE=response.body()!!.user_mobile
                    // Runs after COUNTRY_CODE and USER_PHONE are set above, because it formats
                    // from those AppConfig fields.
                    setPhoneView()

                    // Called after every AppConfig field from the reply is set, so the saved info
                    // matches this reply.
                    ConfigManager.saveUserInfo()
                } else if (response.code() == 403 && !renewed) {
                    // Key rejected: fetch a new one, then retry once
                    LoadingDialog.show(this@MyAccountActivity)
                    // A new key reruns the whole request, which hides the view and shows the
                    // loading dialog again. A failed refresh ends as a failed request.
                    NewKeyUtil.getNewKey(object : NewKeyUtil.keyResponse {
                        override fun onSuccess() {
                            // Set before the rerun so that the rerun's onResponse reads true.
                            keyRenewed = true
                            getAccountInfomation()
                        }

                        override fun onFail() {
                            onFailure(call, Throwable("No new API key"))
                        }
                    })
                } else {
                    // Any other status, including a 200 with no body or a second 403, becomes a
                    // failure with the status in its message.
                    onFailure(call, Throwable("HTTP " + response.code()))
                }
            }

            // When no account arrives, the only option is a dialog whose button closes the screen
            // through finish().
            override fun onFailure(call: Call<AccountInfoResponse>, t: Throwable) {
                LoadingDialog.dismiss()
                LogUtils.e(TAG, "" + t.message)
                CommonDialog.openSingleDialog(this@MyAccountActivity, "No Internet Connection",
                        "Make sure your device is connected to the internet", "") { dialog -> finish() }
            }
        })
    }

    /**
     * Each of these three checks compares an AppConfig flag with the string "1"; any other value,
     * including empty, gives false.
     */
    fun isSupportTC(): Boolean {
        return "1" == AppConfig.IS_SUPPORT_TRANSACT
    }

    fun isBindCC(): Boolean {
        return "1" == AppConfig.BIND_CARD
    }

    fun isBindTC(): Boolean {
        return "1" == AppConfig.BIND_STUDENT_CARD
    }

    /**
     * A non-empty COUNTRY_CODE must be numeric, or parseInt throws. With code 1, the phone needs
     * at least 6 characters for the substrings; for example "6175550123" becomes "(617) 555-0123".
     * Other codes show the phone unchanged, and an empty phone hides the change-phone row in both
     * branches.
     */
    private fun setPhoneView() {
        if (!TextUtils.isEmpty(AppConfig.COUNTRY_CODE)) {
            countryCode = Integer.parseInt(AppConfig.COUNTRY_CODE)
            if (countryCode == 1 && !TextUtils.isEmpty(AppConfig.USER_PHONE)) {
                val areaCode = AppConfig.USER_PHONE.substring(0, 3)
                val exchange = AppConfig.USER_PHONE.substring(3, 6)
                val lineNumber = AppConfig.USER_PHONE.substring(6, AppConfig.USER_PHONE.length)
                myaTvPhone.setText("(" + areaCode + ") " + exchange + "-" + lineNumber)
            } else if (!TextUtils.isEmpty(AppConfig.USER_PHONE)) {
                myaTvPhone.setText(AppConfig.USER_PHONE)
            } else {
                myaLlChangeMP.visibility = View.GONE
            }
        } else if (!TextUtils.isEmpty(AppConfig.USER_PHONE)) {
            myaTvPhone.setText(AppConfig.USER_PHONE)
        } else {
            myaLlChangeMP.visibility = View.GONE
        }
    }

    /**
     * Switches the location view from the bold blue prompt style to normal grey text and shows the
     * location icon.
     */
    fun setLocationName(locationName: String?) {
        myaIvLocation.visibility = View.VISIBLE
        myaTvLocation.text = locationName
        myaTvLocation.contentDescription = locationName + ", button"
        myaTvLocation.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        myaTvLocation.setTextColor(Color.parseColor("#434343"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 100 from the location screen shows the returned "locationName" extra directly,
        // without a server call; data!! requires that result to carry an Intent.
        if (requestCode == 100 && resultCode == 100) {
            setLocationName(data!!.getStringExtra("locationName"))
        }
        // Code 101 reloads the account whatever the result code is.
        if (requestCode == 101) {
            getAccountInfomation()
        }
        // Shows AppConfig.USER_NAME again, reading whatever value it holds when the email editor
        // returns.
        if (requestCode == 102 && resultCode == 102) {
            myaTvEmail.setText(AppConfig.USER_NAME)
        }
        // Reformats the phone from AppConfig. No result is handled for the password editor (104),
        // and onResume refetches in any case.
        if (requestCode == 103 && resultCode == 103) {
            setPhoneView()
        }
    }

    /**
     * When the launching Intent has "from" = "left", the screen first starts MainActivityV2 with
     * FLAG_ACTIVITY_CLEAR_TOP and the current AppConfig.SRC as "selectSRC", then closes. This also
     * applies when the failure dialog calls finish().
     */
    override fun finish() {
        if ("left" == intent.getStringExtra("from")) {
            val intent = Intent(this@MyAccountActivity, MainActivityV2::class.java)
            intent.putExtra("selectSRC", AppConfig.SRC)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            super.finish()
        } else {
            super.finish()
        }
    }
}
