/*
 * Shows the app version and links to privacy and terms pages, and holds two more entries, a log
 * call and a request to WbApiModule.delectAndroid_ID, that a Firebase Remote Config value makes
 * visible. onCreate looks up the views by id and wires each click listener. It then starts the
 * remote config fetch whose result decides whether those two entries become visible. The delete
 * path shows a LoadingDialog and sends AppConfig.uniqueID. Depending on the status code, it logs
 * out, toasts the server's message or toasts a generic one. Back closes the drawer if it is open
 * and otherwise returns to MainActivityV2.
 */
package com.sytavo.cscswlaundry.ui.home

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.NormalResponse
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.ui.MainActivityV2
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.LoadingDialog
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.Utils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.segment.analytics.Properties
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.Locale

class AboutActivity : BaseActivity() {

    var time = 0
    private val TAG = "AboutActivity"
    lateinit var versionView: TextView
    lateinit var privacy: TextView
    lateinit var terms: TextView
    lateinit var bug: TextView
    lateinit var delete: TextView
    var version: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFrame(R.layout.content_about)

        mNavigationView.menu.findItem(R.id.nav_about).isChecked = true
        mTitle.text = getString(R.string.title_about)
        version = Utils.getCurrentVersion(this)
        versionView = findViewById(R.id.about_version)
        privacy = findViewById(R.id.privacy)
        terms = findViewById(R.id.terms)
        bug = findViewById(R.id.bug)
        delete = findViewById(R.id.delete)

        // The underline is added to the paint's flags, so anti-aliasing stays.
        privacy.paint.flags = privacy.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        terms.paint.flags = terms.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        // The version string from Utils.getCurrentVersion is filled into the about_version format
        // string.
        versionView.text = getString(R.string.about_version, version)
        privacy.setOnClickListener {
            // Privacy opens on top of this screen and leaves it in place, so back from that page
            // comes here again.
            val intent = Intent(this@AboutActivity, PrivacyActivity::class.java)
            startActivity(intent)
        }
        terms.setOnClickListener {
            val intent = Intent(this@AboutActivity, TermsActivity::class.java)
            startActivity(intent)
            // Unlike privacy, this finishes the About screen after starting the terms page, so
            // leaving that page does not return to this instance.
            finish()
        }

        bug.setOnClickListener {
            // Only passes TAG and a null message to LogUtils.e.
            LogUtils.e(TAG, null)

        }
        delete.setOnClickListener {
            // The dialog is shown before the request and dismissed first thing in both callbacks,
            // so it closes whatever the outcome.
            LoadingDialog.show(this@AboutActivity)
            WbApiModule.delectAndroid_ID(object:Callback<NormalResponse>{
                override fun onResponse(
                    call: Call<NormalResponse>,
                    response: Response<NormalResponse>
                ) {
                    LoadingDialog.dismiss()
                    // Success needs both status 200 and a body; a 200 with no body falls through
                    // to the generic toast.
                    if (response.code() == 200 && response.body()!=null) {
                        logout(null)
                    }else if(response.code()==400){
                        try {
                            // A 400 reply is read as a JSON error body whose message field is
                            // toasted as it is. A body that is not JSON, a missing message field
                            // or a read error only prints a stack trace and shows nothing.
                            val errorString = response.errorBody()!!.string()
                            val message = JSONObject(errorString).getString("message")
                            Toast.makeText(this@AboutActivity.mContext,message, Toast.LENGTH_SHORT).show()
                            } catch (e: JSONException){
                              e.printStackTrace()
                            } catch (e: IOException){
                            e.printStackTrace()
                         }
                    }else{
                        Toast.makeText(this@AboutActivity.mContext,"Something went wrong, Please try again", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<NormalResponse>, t: Throwable) {
                    // A transport failure only closes the dialog; no message is shown.
                    LoadingDialog.dismiss()
                }

            },AppConfig.uniqueID)
        }
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A minimum fetch interval of 0 seconds asks for fresh values instead of cached ones.
        // fetchAndActivate then runs from this completion listener whether that fetch succeeded or
        // failed. Both listeners are bound to this activity, so they are dropped if it stops
        // first.
        firebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(
                    this
                ) { task -> //fetch completed
                    firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this) {
                        // Logs the raw testCrash value once the fetched config has been activated.
                        LogUtils.e(TAG, "  testCrash: " + firebaseRemoteConfig.getString("testCrash"))
                        // The bug and delete entries appear only when the remote value testCrash
                        // is "1", read once the fetched config is active.
                        if (firebaseRemoteConfig.getString("testCrash") == "1") {
                            bug.visibility = View.VISIBLE
                            delete.visibility = View.VISIBLE
                        }
                    }
                }
    }

    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // With the drawer closed, MainActivityV2 is started and this screen is finished, and
            // super.onBackPressed also runs on the finishing activity.
            val intent = Intent(this, MainActivityV2::class.java)
            startActivity(intent)
            finish()
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reports the screen under the lowercased title with an empty Properties object.
        AnalyticsUtil.screen(mContext, mTitle.text.toString().toLowerCase(Locale.getDefault()), Properties())
    }
}
