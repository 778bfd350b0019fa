/*
 * Shows the referral screen, where the user shares a link and sees referral results. Two async
 * requests start in onCreate: a Branch short link for sharing, and the referral stats from
 * WbApiModule. Each callback sets its own flag and calls checkData, which hides the loading dialog
 * only after both have returned, whether they succeeded or failed. The stats response fills the
 * success count, the referral-bonus text and the sign-up-bonus panel. Click handlers share the
 * stored link or open the help page, and back navigation returns to MainActivityV2.
 */
package com.sytavo.cscswlaundry.ui.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.models.ReferSunccessBean
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.ui.CommWebActivity
import com.sytavo.cscswlaundry.ui.MainActivityV2
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.LoadingDialog
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.NewAppUtils
import com.sytavo.cscswlaundry.utils.Utils
import com.segment.analytics.Properties

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreeLaundryActivity : BaseActivity() {

    @BindView(R.id.tv_free_money)
    lateinit var tvFreeMoney: TextView
    @BindView(R.id.tv_success)
    lateinit var tv_success: TextView
    @BindView(R.id.tv_referbonus)
    lateinit var tvReferbonus: TextView
    @BindView(R.id.tv_manual)
    lateinit var tvManual: TextView
    @BindView(R.id.ll_share)
    lateinit var llShare: LinearLayout
    @BindView(R.id.ll_free_money)
    lateinit var llFreeMoney: LinearLayout

    /**
     * Success count from the referral response, kept as the server's string and shown in
     * tv_success.
     */
    private var successNum: String? = null

    /**
     * Stays null until link generation succeeds; the share intent sends whatever value it holds at
     * click time.
     */
    private var shareUrl: String? = null
    private var buo: BranchUniversalObject? = null
    private var lp: LinkProperties? = null
    private var ss: ShareSheetStyle? = null

    /**
     * Completion flags for the two async requests; checkData needs both true, so neither may be
     * skipped on an error path.
     */
    private var proUrl = false
    private var proData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar, mTitle, mSaveBtn, mMenuBtn and mNavigationView used below are BaseActivity
        // members set up around this call.
        initFrame(R.layout.activity_refer_nei)
        // Context.getColor(int) exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = this.getColor(R.color.col01)
        }

        // Binding must follow initFrame so that the @BindView targets exist in the inflated
        // layout.
        ButterKnife.bind(this)

        toolbar.setBackgroundColor(getColor(R.color.col01))
        mTitle.setTextColor(getColor(R.color.main_hread_txt1))
        mSaveBtn.setTextColor(getColor(R.color.main_hread_txt1))
        mMenuBtn.setImageResource(R.drawable.btn_side_2)

        // The title comes from the launching intent, and onStart lowercases it as the analytics
        // screen name.
        mTitle.text = intent.getStringExtra("title")

        mNavigationView.menu.findItem(R.id.nav_refer).setChecked(true)

        // Stays visible until checkData sees both proUrl and proData set.
        LoadingDialog.show(this)
        // Embeds the current AppConfig.USER_ID as referring_uid in the link's metadata.
        buo = BranchUniversalObject()
            .setCanonicalIdentifier("content/12345")
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(ContentMetadata().addCustomMetadata("referring_uid", AppConfig.USER_ID))

        lp = LinkProperties()
        // proUrl is set before the error check, so a failed link still lets the loading dialog
        // close.
        buo!!.generateShortUrl(this, lp!!) { url: String?, error: BranchError? ->
            proUrl = true
            checkData()
            if (error == null) {
                shareUrl = url
                LogUtils.e(TAG, ": $url")
            }
        }

        // Fetches the referral stats for AppConfig.USER_ID, which is passed as the last argument.
        WbApiModule.getReferSuccess(object : Callback<ReferSunccessBean> {
            override fun onFailure(call: Call<ReferSunccessBean>, t: Throwable) {
                proData = true
                checkData()
                // On a network failure the dialog's button sends the user back to MainActivityV2
                // and closes this screen.
                CommonDialog.openSingleDialog(
                    this@FreeLaundryActivity,
                    "No Internet Connection",
                    "Make sure your device is connected to the internet",
                    "",
                    { _: DialogInterface ->
                        startActivity(Intent(this@FreeLaundryActivity, MainActivityV2::class.java))
                        finish()
                    })
            }

            override fun onResponse(
                call: Call<ReferSunccessBean>,
                response: Response<ReferSunccessBean>
            ) {
                proData = true
                checkData()
                // Only a 200 status fills the views; any other code leaves the layout defaults but
                // the loader still closes.
                if (response.code() == 200) {
                    successNum = response.body()!!.success
                    tv_success.text = "" + successNum

                    // Uses HTML so that the <br/> tags break lines and <b> bolds the formatted
                    // bonus amount; Html.fromHtml renders it.
                    val referText = "Refer your neighbors so they <br/>" +
                            "can enjoy their  first wash and <br/>" +
                            "dry for free, and <b>earn <br/>" +
                            "${Utils.formatMoney(response.body()!!.referral_bonus)} in free laundry</b> for <br/>" +
                            "each one that signs up and <br/>" +
                            "does laundry with the app"
                    tvReferbonus.text = Html.fromHtml(referText)

                    var incentiveBean = response.body()!!.incentive
                    // "0" hides the bonus panel, "1" shows the claim date, and "2" or "3" show the
                    // server's error_msg; any other status leaves the panel's visibility
                    // unchanged.
                    when (incentiveBean.status) {
                        "0" -> {
                            llFreeMoney.visibility = View.GONE
                        }
                        "1" -> {
                            // bonus_time is expected as "yyyy-MM-dd..."; zeroed parts mean no date
                            var date = ""
                            var time = incentiveBean.bonus_time
                            // Slices fixed offsets of bonus_time: the year at 0–4, the month at
                            // 5–7 and the day at 8–10.
                            var y = time.substring(0, 4)
                            var m = time.substring(5, 7)
                            var d = time.substring(8, 10)
                            // An all-zero style value such as "0000-00-00" hides the panel instead
                            // of printing a date.
                            if (y.startsWith("0") || m == "00" || d.contains("00")) {
                                llFreeMoney.visibility = View.GONE
                            } else {
                                llFreeMoney.visibility = View.VISIBLE
                                // For a month of "04" and a day of "09", index 3 gives "Apr. " and
                                // toInt drops the leading zero, giving "Apr. 9, " followed by the
                                // year.
                                date = months[m.toInt() - 1] + d.toInt() + ", " + y
                                tvFreeMoney.text =
                                    Utils.formatMoney(incentiveBean.bonus) + " Sign Up Bonus was\nclaimed on " + date
                            }
                        }
                        "2", "3" -> {
                            llFreeMoney.visibility = View.VISIBLE
                            tvFreeMoney.text = incentiveBean.error_msg
                        }
                    }

                }
            }

        }, AppConfig.USER_ID)

    }

    /**
     * Called from both callbacks; whichever finishes second dismisses the dialog.
     */
    fun checkData() {
        if (proUrl && proData) LoadingDialog.dismiss()
    }

    /**
     * One handler serves both views, and the branch is chosen by view id.
     */
    @OnClick(R.id.tv_manual, R.id.ll_share)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.tv_manual -> {
                var intent = Intent(this, CommWebActivity::class.java)
                intent.putExtra("title", "Help & FAQ")
                intent.putExtra("openUrl", "https://support.example")
                startActivity(intent)
            }
            R.id.ll_share -> {
                // Ignores rapid repeat taps so the chooser and the analytics event fire once.
                if (!NewAppUtils.isFastDoubleClick()) {
                    AnalyticsUtil.share_free_laundry(this)
                    var sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    // Only the short link is sent as plain text; the chooser lets the user pick
                    // the target app.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
                    sendIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sendIntent, "Give Free Laundry, Get Free Laundry"))
                }
            }
        }
    }


    /**
     * Logs a screen event on every start, adding the "source" property only when the launching
     * intent supplied ScreenSource.
     */
    override fun onStart() {
        super.onStart()
        val intent: Intent = intent
        if (intent.hasExtra("ScreenSource")) {
            AnalyticsUtil.screen(
                this,
                mTitle.text.toString().toLowerCase(Locale.getDefault()),
                Properties().putValue("source", intent.getStringExtra("ScreenSource"))
            )
        } else {
            AnalyticsUtil.screen(
                this,
                mTitle.text.toString().toLowerCase(Locale.getDefault()),
                null
            )
        }
    }


    /**
     * An open navigation drawer is closed first; otherwise back returns to MainActivityV2 and
     * finishes this activity.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            startActivity(Intent(this, MainActivityV2::class.java))
            finish()
            super.onBackPressed()
        }
    }

    private val TAG = "FreeLaundryActivity"
    /**
     * Indexed by month number minus one; each entry carries its own trailing space so the day
     * number can follow directly.
     */
    var months = arrayOf(
        "Jan. ",
        "Feb. ",
        "Mar. ",
        "Apr. ",
        "May ",
        "June ",
        "July ",
        "Aug. ",
        "Sept. ",
        "Oct. ",
        "Nov. ",
        "Dec. "
    )

}
