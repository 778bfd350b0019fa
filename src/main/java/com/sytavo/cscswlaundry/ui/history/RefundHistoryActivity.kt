/*
 * Loads the refund history from WbApiModule and shows it in a pull-to-refresh list, or a not-found
 * message when there is nothing to show. onCreate and onRefresh both turn the progress indicator
 * on and send the request with the same refundCallback. That callback's onResponse and onFailure
 * each turn the indicator off again. A 401 leads to logout, and a 200 leads to the list or the
 * empty message. Every other code, and any network failure, leads to the empty message. When the
 * drawer is closed, Back starts HistoryActivity and finishes this screen, and the action bar icon
 * does the same.
 */
package com.sytavo.cscswlaundry.ui.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.adapters.RefundHistoryListAdapter
import com.sytavo.cscswlaundry.models.RefundHistory
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.RefundResponse
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.Utils

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RefundHistoryActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    var responseJson: String? = null
    var adapter: RefundHistoryListAdapter? = null
    var histories: List<RefundHistory>? = null

    @BindView(R.id.history_listview)
    @JvmField
    var list: ListView? = null

    @BindView(R.id.history_listview_container)
    @JvmField
    var listContainer: SwipeRefreshLayout? = null

    @BindView(R.id.history_not_found)
    @JvmField
    var historyNotFound: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initFrame(R.layout.history_list)
        // Bound after initFrame so the list, container and not-found view exist; the !! calls in
        // this class rely on this order.
        ButterKnife.bind(this)
        mNavigationView.menu.findItem(R.id.nav_history).isChecked = true

        mTitle.text = getText(R.string.title_usage_refund)
        // The menu icon is reused as a back control, and its clicks are handled by onClickMenuBtn
        // below.
        mMenuBtn.setImageResource(R.drawable.back)
        mMenuBtn.contentDescription = "Back"

        listContainer!!.setOnRefreshListener(this)

        // Show loading animation
        progressBarOn()

        WbApiModule.getRefundHistory(refundCallback)
    }

    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        when {
            drawer.isDrawerOpen(GravityCompat.START) -> drawer.closeDrawer(GravityCompat.START)
            else -> onBackAction()
        }
    }

    @OnClick(R.id.actionbar_menu_icon)
    fun onClickMenuBtn() {
        onBackAction()
    }

    override fun onRefresh() {
        AnalyticsUtil.screen(mContext, mTitle.text.toString().lowercase(Locale.getDefault()), null)
        // The swipe spinner is stopped at once, so only the progressBarOn indicator shows the load
        // until the callback ends.
        listContainer!!.isRefreshing = false

        progressBarOn()

        WbApiModule.getRefundHistory(refundCallback)
    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtil.screen(mContext, mTitle.text.toString().lowercase(Locale.getDefault()), null)
    }

    private fun onBackAction() {
        startActivity(Intent(this, HistoryActivity::class.java))
        finish()
    }

    /**
     * One callback instance serves both the first load and every refresh, so each result lands in
     * the same views.
     */
    private val refundCallback = object : Callback<RefundResponse> {
        override fun onResponse(
            call: Call<RefundResponse>,
            response: Response<RefundResponse>
        ) {
            Utils.getErrorFromResponse(response)

            val code: Int = response.code()
            when(code) {
                // On an expired session the user is logged out with a message, and progressBarOff
                // after the when still runs.
                401 -> logout(getString(R.string.err_session_expired_msg))

                200 -> {
                    // The 200 branch relies on a body being present and keeps its transactions
                    // list in histories.
                    histories = response.body()!!.transactions

                    if (histories!!.isEmpty()) {
                        showNoData(historyNotFound, listContainer)
                    } else {
                        showList(historyNotFound, listContainer)

                        // A new adapter is built on each successful load, replacing whatever the
                        // list showed before.
                        adapter = RefundHistoryListAdapter(mContext, histories)
                        list!!.adapter = adapter
                        list!!.invalidate()
                    }
                }
                else -> showNoData(historyNotFound, listContainer)
            }

            // Hide loading animation
            progressBarOff()
        }

        override fun onFailure(call: Call<RefundResponse>, t: Throwable) {
            showNoData(historyNotFound, listContainer)
            // Hide loading animation
            progressBarOff()
            t.printStackTrace()
        }
    }

    /**
     * showList and showNoData keep exactly one of the list container and the not-found text
     * visible, hiding the other.
     */
    companion object {

        fun showList(historyNotFound: TextView?, list: SwipeRefreshLayout?) {
            historyNotFound!!.visibility = View.GONE
            list!!.visibility = View.VISIBLE
        }

        fun showNoData(historyNotFound: TextView?, list: SwipeRefreshLayout?) {
            list!!.visibility = View.GONE
            historyNotFound!!.visibility = View.VISIBLE
        }
    }
}
