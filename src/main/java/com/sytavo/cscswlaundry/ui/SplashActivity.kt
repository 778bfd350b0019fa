/*
 * Runs the launch screen: onCreate logs signing-key hashes, fills AppConfig from saved settings
 * and Firebase Remote Config, reports a pending crash and the device type, and starts Iterable.
 * onStart opens a Branch session, and its listener stores any referral data in AppConfig and MMKV
 * before it calls toNextActivity. toNextActivity then moves to MainActivityV2 when USER_ID is set,
 * else to EntranceActivityV2, once location and Bluetooth are ready. Each time the location switch
 * or a permission is missing, the flow pauses and resumes from onActivityResult or
 * onRequestPermissionsResult.
 */
package com.sytavo.cscswlaundry.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.config.AppConfig.DEVICE_UUID
import com.sytavo.cscswlaundry.config.AppConfig.USER_ID
import com.sytavo.cscswlaundry.config.AppConfig.USER_NAME
import com.sytavo.cscswlaundry.config.AppConfig.referring_link
import com.sytavo.cscswlaundry.config.AppConfig.referring_uid
import com.sytavo.cscswlaundry.config.ConfigManager
import com.sytavo.cscswlaundry.models.BranchBean
import com.sytavo.cscswlaundry.ui.signIn.EntranceActivityV2
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.MMKVUtils
import com.sytavo.cscswlaundry.utils.Utils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

class SplashActivity : AppCompatActivity() {
    /**
     * Set to this activity in onCreate and passed to the Utils and AnalyticsUtil helpers.
     */
    var mContext: Context? = null
    var mActivity: Activity? = null
    /**
     * Built on each toNextActivity call and also started from onActivityResult when the Bluetooth
     * request code 100 returns.
     */
    var nextIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the window flags are in place before the layout is shown.
        setStatusBarFullTransparent()
        setContentView(R.layout.activity_splash)
        // Finishing inside onCreate makes Android skip onStart, so when this screen is not the
        // root of its task, neither the setup below nor the Branch session runs.
        if (!isTaskRoot) {
            finish()
            return
        }
        mContext = this@SplashActivity
        mActivity = this@SplashActivity
        try {
            // Logs a Base64 SHA digest of each signing certificate. Both exceptions are swallowed,
            // so a failure here never stops startup.
            val info = packageManager.getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                LogUtils.d("KeyHash:", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
        // Removes the dots and reads the rest as one number, so version "1.2.3" becomes 123.
        AppConfig.AppVersionNum = Integer.parseInt(Utils.getCurrentVersion(mContext).replace(".", ""))
        LogUtils.d("SplashActivity", "" + AppConfig.AppVersionNum)
        ConfigManager.initData()
        // This check runs after initData, so it sees AppConfig as that call left it. A new random
        // UUID is saved only while the stored one is empty.
        if ("" == DEVICE_UUID) { //没有设备uuid 需要获取
            ConfigManager.saveUuid(UUID.randomUUID().toString())
        }

        // 获取 RemoteConfig
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A cache expiration of 0 asks for fresh values on every launch. The listener is tied to
        // this activity, and the result never holds up navigation.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(mActivity!!) { task ->
            if (task.isSuccessful) {
                // 激活获取到的 Firebase Remote Config 数据
                mFirebaseRemoteConfig.fetchAndActivate()
                // Each key is copied only when it holds text, so an empty remote value keeps the
                // AppConfig default.
                if (!TextUtils.isEmpty(mFirebaseRemoteConfig.getString("register_flow"))) {
                    AppConfig.register_flow = mFirebaseRemoteConfig.getString("register_flow")
                }
                if (!TextUtils.isEmpty(mFirebaseRemoteConfig.getString("referral_program"))) {
                    AppConfig.referral_program = mFirebaseRemoteConfig.getString("referral_program")
                }
                if (!TextUtils.isEmpty(mFirebaseRemoteConfig.getString("homereferralpromo"))) {
                    AppConfig.HOME_FREE_LAUNDRY_CARD_SHOW = mFirebaseRemoteConfig.getString("homereferralpromo")
                }
                if (!TextUtils.isEmpty(mFirebaseRemoteConfig.getString("ReferralMenuLabel"))) {
                    AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL = mFirebaseRemoteConfig.getString("ReferralMenuLabel")
                }
                if (!TextUtils.isEmpty(mFirebaseRemoteConfig.getString("iterable_inbox"))) {
                    AppConfig.HOME_ITERABLE_INBOX = mFirebaseRemoteConfig.getString("iterable_inbox")
                }
            }
            // Logs on both success and failure, with whatever values AppConfig holds by then.
            LogUtils.e(
                "SplashActivity",
                "是否成功: " + task.isSuccessful + ", 登录模式: " + AppConfig.register_flow + ",  testCrash: " + mFirebaseRemoteConfig.getString("testCrash") + ", " +
                    " HOME_FREE_LAUNDRY_CARD_SHOW: " + AppConfig.HOME_FREE_LAUNDRY_CARD_SHOW + ", referral_program: " + AppConfig.referral_program + ", MENU_REFER_A_NEIGHBOUR_LABEL: " + AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL + "," +
                    " HOME_ITERABLE_INBOX: " + AppConfig.HOME_ITERABLE_INBOX
            )
        }
        // The flag is cleared right after reporting, so one saved crash is reported only once.
        if (ConfigManager.getCrashStatus()) {
            AnalyticsUtil.crash(mContext)
            ConfigManager.saveCrashStatus(false)
        }
        if (isEmulator) { //是否为模拟器
            AnalyticsUtil.trackDeviceType(this@SplashActivity, "Simulator")
        } else {
            AnalyticsUtil.trackDeviceType(this@SplashActivity, "Device")
        }
        // Iterable starts with true only when a user name is stored.
        if (USER_NAME.isEmpty()) { // 退出登录，没有userName
            Utils.initialiseIterbale(false, this@SplashActivity)
        } else { // 初始化 iterable
            Utils.initialiseIterbale(true, this@SplashActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        val branch = Branch.getInstance()
        // Passes the launch intent's data URI so Branch can resolve the deep link that opened the
        // app. The listener's callback is what moves on to the next screen.
        branch.initSession(branchReferralInitListener, if (intent != null) intent.data else null, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads see the new link before the session is
        // re-initialised.
        this.intent = intent
        val branch = Branch.getInstance(this.application)
        branch.reInitSession(this, branchReferralInitListener)
    }

    /**
     * Every outcome, including an error, ends in toNextActivity, so leaving the splash screen
     * waits for this callback.
     */
    private val branchReferralInitListener = Branch.BranchReferralInitListener { referringParams, error ->
        if (error == null) {
            // params 是包含附加数据的 JSON 对象，可以从存储的值检索

            LogUtils.e("SplashActivity", "数据: $referringParams$referring_uid")
            // Parses the Branch parameters JSON into BranchBean. Only referring_uid decides which
            // path runs.
            val branchBean = Gson().fromJson<BranchBean>(
                referringParams.toString(),
                object : TypeToken<BranchBean?>() {}.type
            )
            // A new referral overwrites both the in-memory AppConfig values and the two MMKV
            // copies of each.
            if (!TextUtils.isEmpty(branchBean.referring_uid)) { // 邀请
                LogUtils.e("SplashActivity", "推荐者 id: " + branchBean.referring_uid + "推荐 link: " + branchBean.referring_link)
                referring_uid = branchBean.referring_uid
                MMKVUtils.saveReferringUid(referring_uid)
                MMKVUtils.saveReferringUidSegment(referring_uid)
                referring_link = branchBean.referring_link
                MMKVUtils.saveReferringLink(referring_link)
                MMKVUtils.saveReferringLinkSegment(referring_link)
                // 只记录 第一次 打开的 link
                if ("0" == MMKVUtils.getFirstOpenLink()) {
                    MMKVUtils.saveFirstOpenLink("1")
                    AnalyticsUtil.referred_app_install(this)
                }
            } else {
                // With no referral in this link, the values saved by an earlier referral are
                // restored.
                referring_uid = MMKVUtils.getReferringUid()
                referring_link = MMKVUtils.getReferringLink()
                LogUtils.e("SplashActivity", "推荐者 id: ${referring_uid}推荐 link: $referring_link")
            }
        } else {
            LogUtils.e("SplashActivity", "错误信息 " + error.message)
        }
        toNextActivity()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array does nothing and leaves the splash screen showing. Only the first
        // permission's result is read, so request 100 is decided by BLUETOOTH_CONNECT alone.
        if (grantResults.size > 0) {
            LogUtils.e("SplashActivity", "请求状态码: $requestCode 权限名称: " + permissions[0] + " 是否允许: " + grantResults[0])
            // A grant re-runs every check in toNextActivity rather than starting the next screen
            // directly. A denial closes this screen.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 允许
                toNextActivity()
            } else { // 不允许
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("SplashActivity", "请求状态码: $requestCode resultCode: $resultCode")
        // With location on, these branches go back to toNextActivity, which still checks the
        // permissions before it starts nextIntent.
        if (requestCode == 333 && resultCode == RESULT_OK) {
            if (checkLocationPermission()) {
                toNextActivity()
            } else {
                requestLocationPermission()
            }
        }
        if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK) {
            if (Utils.locationEnabled(mContext)) {
                toNextActivity()
            } else {
                Utils.displayLocationSettingRequest(mContext, mActivity)
            }
        }
        // This path starts nextIntent directly and skips the location checks in toNextActivity.
        if ((requestCode == 100) && resultCode == RESULT_OK) {
            if (checkBluetoothConnectPermission()) {
                startActivity(nextIntent)
                finish()
            } else {
                requestBluetoothPermissions() // 请求蓝牙权限
            }
        }
    }

    private fun requestLocationPermission() {
        // Uses request code 0, which onRequestPermissionsResult handles the same way as code 100.
        if (!checkLocationPermission()) { // 不允许
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0) //请求定位权限
        }
    }

    private fun checkLocationPermission(): Boolean {
        // Only fine location counts. An app holding coarse location alone gets false.
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { //定位权限允许
            true
        } else {
            false
        }
    }

    private fun requestBluetoothPermissions() {
        // On versions below Android 12 this does nothing, because toNextActivity only reaches it
        // on Android 12 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkBluetoothConnectPermission()) { // Android 12及以上， 申请蓝牙权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), 100) // 请求蓝牙扫描权限 Android 12 新增
        }
    }

    private fun checkBluetoothConnectPermission(): Boolean {
        //蓝牙权限，Android 12新增，之前是 ACCESS_FINE_LOCATION
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        ) { //蓝牙权限允许
            true
        } else {
            false
        }
    }

    /**
     * Checks run in order: location switch, location permission, then Bluetooth on Android 12+.
     * Each unmet check stops here, and the flow resumes from onRequestPermissionsResult or
     * onActivityResult, which start nextIntent.
     */
    private fun toNextActivity() {
        // The target is rebuilt on each call: EntranceActivityV2 by default, or MainActivityV2
        // when USER_ID is not empty.
        nextIntent = Intent(this@SplashActivity, EntranceActivityV2::class.java)
        if ("" != USER_ID) { // 已经登录，就进入主页
            nextIntent = Intent(this@SplashActivity, MainActivityV2::class.java)
        }
        if (!Utils.locationEnabled(mContext)) { //定位开关开没开
            Utils.displayLocationSettingRequest(mContext, mActivity)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!checkLocationPermission())) { //定位权限允许没允许
            requestLocationPermission()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkBluetoothConnectPermission()) { //蓝牙权限允许没允许
            requestBluetoothPermissions()
        } else {
            startActivity(nextIntent)
            finish()
        }
    }

    // 设置沉浸式状态栏, 不添加fitsSystemWindow属性
    protected fun setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The second assignment below replaces this value, so the final flags are
            // LAYOUT_FULLSCREEN with LIGHT_STATUS_BAR.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android4.4设置状态栏半透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    // 判断是否为模拟器
    private val isEmulator: Boolean
        /**
         * The && binds tighter than ||, so BRAND and DEVICE must both start with "generic" to
         * match together, while any single one of the other tests is enough alone.
         */
        private get() = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith(
            "generic"
        ) || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains(
            "Emulator"
        ) || Build.MODEL.contains(
            "Android SDK built for x86"
        ) || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains(
            "google_sdk"
        ) || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains(
            "sdk_gphone64_arm64"
        ) || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains(
            "simulator"
        )
}
