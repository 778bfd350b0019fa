/*
 * Shows an inbox screen inside the drawer frame that BaseActivity provides, and marks the inbox
 * item as checked in the navigation menu. The message count comes from the Iterable SDK's in-app
 * manager. The back key closes an open drawer first and otherwise returns to MainActivityV2.
 */
package com.sytavo.cscswlaundry.ui.iterable

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.ui.MainActivityV2
import com.iterable.iterableapi.IterableApi

class InAppIterableInboxActivity : BaseActivity() {
    private lateinit var layout_messages: LinearLayout
    private lateinit var layout_no_saved_messages: LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFrame(R.layout.layout_iterable_inbox)
        layout_messages = findViewById(R.id.layout_messages)
        layout_no_saved_messages = findViewById(R.id.layout_no_saved_messages)

        mTitle.text = getString(R.string.inbox)
        // Marks the drawer's inbox entry as the current screen.
        mNavigationView.menu.findItem(R.id.nav_inbox).isChecked = true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun getTotalMessageCount(): Int {
        // Counts the inbox messages the Iterable in-app manager holds when this is called, so zero
        // means an empty inbox.
        return IterableApi.getInstance().inAppManager.getInboxMessages().size
    }

    fun setViewsForInboxlayout() {
        if (getTotalMessageCount() > 0) {
            layout_messages.visibility
            layout_no_saved_messages.visibility
        } else {
            layout_messages.visibility
            layout_no_saved_messages.visibility
        }
    }

    override fun onBackPressed() {
        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer is closed first, so back only leaves the screen when the drawer is
        // already shut.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            // Leaving starts MainActivityV2 directly and finishes this activity, instead of
            // depending on what lies below it in the back stack.
            startActivity(Intent(this@InAppIterableInboxActivity, MainActivityV2::class.java))
            finish()
            super.onBackPressed()
        }
    }
}
