/*
 * Loads usage history records from WbApiModule and shows them in a list that can be pulled down to
 * reload. onCreate and onRefresh both turn the progress bar on and pass the shared usagesCallback
 * to WbApiModule.getUsageHistory. The callback stores the records in histories and either fills
 * the list through UsageHistoryListAdapter or passes the not-found text and list container to
 * TransactionHistoryActivity's helpers, then turns the progress bar off. The toolbar icon is
 * swapped for a back image, and both it and the back key lead to HistoryActivity unless the drawer
 * is open.
 */
package com.sytavo.cscswlaundry.ui.history

import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.adapters.UsageHistoryListAdapter
import com.sytavo.cscswlaundry.models.UsageHistory
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.UsageResponse
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection
import java.util.Collections
import java.util.Locale

class UsageHistoryActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.history_listview)
    lateinit var list: ListView

    @BindView(R.id.history_listview_container)
    lateinit var listContainer: SwipeRefreshLayout

    @BindView(R.id.history_not_found)
    lateinit var historyNotFound: TextView

    var histories: List<UsageHistory>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFrame(R.layout.history_list)
        // ButterKnife.bind must run after initFrame has inflated history_list, or the @BindView
        // fields stay uninitialized and the first access to them throws.
        ButterKnife.bind(this)

        mNavigationView.menu.findItem(R.id.nav_history).isChecked = true
        mTitle.text = getText(R.string.title_usage_history)
        // The menu icon is reused as a back button, and its clicks go to onClickMenuBtn.
        mMenuBtn.setImageResource(R.drawable.back)
        mMenuBtn.contentDescription = "Back"

        listContainer.setOnRefreshListener(this)
        progressBarOn()
        WbApiModule.getUsageHistory(usagesCallback)
    }

    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        // An open drawer is closed first; only a press with the drawer closed leaves for
        // HistoryActivity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            onBackAction()
        }
    }

    @OnClick(R.id.actionbar_menu_icon)
    fun onClickMenuBtn() {
        onBackAction()
    }

    override fun onRefresh() {
        // The swipe spinner is stopped at once and the activity's own progress bar is shown while
        // the same request runs again; the screen is also reported to analytics again.
        AnalyticsUtil.screen(mContext, mTitle.text.toString().toLowerCase(Locale.getDefault()), null)
        listContainer.isRefreshing = false
        progressBarOn()
        WbApiModule.getUsageHistory(usagesCallback)
    }

    /**
     * The first load and every refresh share this callback, so each reply replaces histories and
     * the adapter as a whole. A 200 shows or hides the list, a 401 logs out with the
     * session-expired message, and any other code is treated like an empty result.
     */
    private val usagesCallback: Callback<UsageResponse> = object : Callback<UsageResponse> {
        override fun onResponse(call: Call<UsageResponse>, response: Response<UsageResponse>) {
            Utils.getErrorFromResponse(response)
            when (response.code()) {
                HttpURLConnection.HTTP_OK -> {
                    histories = response.body()!!.usageHistories
                    if (histories!!.isEmpty()) {
                        TransactionHistoryActivity.showNoData(historyNotFound, listContainer)
                    } else {
                        TransactionHistoryActivity.showList(historyNotFound, listContainer)
                        // Reverses the received list in place before it reaches the adapter, so
                        // records [a, b, c] are listed as c, b, a.
                        Collections.reverse(histories)
                        // A new adapter is built on each successful load instead of updating the
                        // old one.
                        val adapter = UsageHistoryListAdapter(mContext, histories)
                        list.adapter = adapter
                        list.invalidate()
                    }
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> logout(getString(R.string.err_session_expired_msg))
                else -> TransactionHistoryActivity.showNoData(historyNotFound, listContainer)
            }
            // Runs after every branch, the logout included, so the progress bar is turned off
            // after each handled reply.
            progressBarOff()
        }

        override fun onFailure(call: Call<UsageResponse>, t: Throwable) {
            // A network or conversion failure shows the same empty state as a non-200 reply, with
            // no error message.
            TransactionHistoryActivity.showNoData(historyNotFound, listContainer)
            progressBarOff()
        }
    }

    private fun onBackAction() {
        Utils.changeActivity(this, HistoryActivity::class.java)
    }

    override fun onStart() {
        super.onStart()
        // The title is already set in onCreate, so the screen is reported under that title
        // lowercased with the device's default locale.
        AnalyticsUtil.screen(mContext, mTitle.text.toString().toLowerCase(Locale.getDefault()), null)
    }
}
