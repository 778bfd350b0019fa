/*
 * Loads the account refill transaction history from WbApiModule and shows it in a pull-to-refresh
 * list, or a not-found message when there is nothing to show. onCreate and onRefresh both turn the
 * progress indicator on and send the request with the same transactionCallback. That callback's
 * onResponse and onFailure each turn the indicator off again. A 401 leads to logout, and a
 * non-empty 200 is shown in reverse of the order received. An empty 200, any other code or a
 * network failure leads to the empty message. When the drawer is closed, Back starts
 * HistoryActivity and finishes this screen, and the action bar icon does the same.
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
import com.sytavo.cscswlaundry.adapters.TransactionHistoryListAdapter
import com.sytavo.cscswlaundry.models.TransactionHistory
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.TransactionResponse
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.Utils

import java.util.Collections
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionHistoryActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    var responseJson: String? = null
    var adapter: TransactionHistoryListAdapter? = null
    var histories: List<TransactionHistory>? = null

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
        // Bound after initFrame so the list, container and not-found view exist; every !! access
        // in this class depends on that order.
        ButterKnife.bind(this)
        mNavigationView.menu.findItem(R.id.nav_history).isChecked = true

        mTitle.text = getText(R.string.title_account_refill_history)
        mMenuBtn.setImageResource(R.drawable.back)
        mMenuBtn.contentDescription = "Back"

        listContainer!!.setOnRefreshListener(this)

        // Show loading animation
        progressBarOn()

        WbApiModule.getTrasactionHistory(transactionCallback)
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
        // Analytics
        AnalyticsUtil.screen(mContext, mTitle.text.toString().lowercase(Locale.getDefault()), null)

        // The swipe spinner is cleared right away, so only the progressBarOn indicator shows the
        // reload until the callback finishes.
        listContainer!!.isRefreshing = false
        progressBarOn()
        WbApiModule.getTrasactionHistory(transactionCallback)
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
     * A single callback instance handles the first load and every refresh, so results always go to
     * the same views.
     */
    private val transactionCallback = object : Callback<TransactionResponse> {
        override fun onResponse(
            call: Call<TransactionResponse>,
            response: Response<TransactionResponse>
        ) {
            Utils.getErrorFromResponse(response)

            val code: Int = response.code()
            when(code) {
                // On an expired session the user is logged out with a message, and progressBarOff
                // below the when still runs.
                401 -> logout(getString(R.string.err_session_expired_msg))

                200 -> {
                    histories = response.body()!!.transactions

                    if (histories!!.isEmpty()) {
                        showNoData(historyNotFound, listContainer)
                    } else {
                        showList(historyNotFound, listContainer)

                        // The received list is reversed in place before it reaches the adapter, so
                        // a response of a, b, c is listed as c, b, a. histories is reassigned from
                        // each new response body first, so repeated refreshes do not flip the
                        // order back.
                        Collections.reverse(histories)

                        // A fresh adapter is created on each successful load, replacing the one
                        // set previously.
                        adapter = TransactionHistoryListAdapter(mContext, histories)
                        list!!.adapter = adapter
                        list!!.invalidate()
                    }
                }
                else -> showNoData(historyNotFound, listContainer)
            }

            // Hide loading animation
            progressBarOff()
        }

        override fun onFailure(call: Call<TransactionResponse>, t: Throwable) {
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
