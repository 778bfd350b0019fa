/*
 * Shows the history menu with three entries: transaction, usage and refund history. Tapping an
 * entry opens its own screen through Utils.changeActivity. onCreate sets the title and the checked
 * drawer item, inflates the content and binds the three TextViews. It then registers this activity
 * as their click listener and hides the refund entry depending on AppConfig values. Back closes an
 * open drawer first and otherwise returns to MainActivityV2, and onStart reports the screen to
 * analytics with the unread message count from ConfigManager.
 */
package com.sytavo.cscswlaundry.ui.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.config.ConfigManager
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.ui.MainActivityV2
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.Utils

class HistoryActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.history_type_trans)
    @JvmField
    var transactionHistory: TextView? = null

    @BindView(R.id.history_type_usage)
    @JvmField
    var usageHistory: TextView? = null

    @BindView(R.id.history_type_refund)
    @JvmField
    var refundHistory: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mTitle.text = getText(R.string.title_history)
        mNavigationView.menu.findItem(R.id.nav_history).isChecked = true

        initFrame(R.layout.content_history_type)
        // Binding follows initFrame so the ids in content_history_type can be found; until then
        // the three fields are null and the !! uses below would throw.
        ButterKnife.bind(this)

        // Hide the refund entry for portal versions below 2100 or when refunds are disabled
        val laundryPortalVersion = Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)
        // Either condition hides the entry: a parsed version of 2099 hides it, while 2100 or above
        // keeps it unless HIDE_REFUND is exactly "1".
        if (2100L > laundryPortalVersion || "1" == AppConfig.HIDE_REFUND) {
            refundHistory!!.visibility = View.GONE
        }

        transactionHistory!!.setOnClickListener(this)
        usageHistory!!.setOnClickListener(this)
        refundHistory!!.setOnClickListener(this)
    }

    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        when {
            drawer.isDrawerOpen(GravityCompat.START) -> drawer.closeDrawer(GravityCompat.START)
            else -> {
                startActivity(Intent(this, MainActivityV2::class.java))
                // Finish this activity so that it won't get created on top of main
                finish()
                super.onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        // The tapped view is matched by equality against the bound fields; any other view falls
        // through and nothing happens.
        when (v) {
            usageHistory -> {
                Utils.changeActivity(mActivity, UsageHistoryActivity::class.java)
            }
            transactionHistory -> {
                Utils.changeActivity(mActivity, TransactionHistoryActivity::class.java)
            }
            refundHistory -> {
                Utils.changeActivity(mActivity, RefundHistoryActivity::class.java)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtil.viewHistoryScreen(this, ConfigManager.getUnreadMessageCount())
    }

}
