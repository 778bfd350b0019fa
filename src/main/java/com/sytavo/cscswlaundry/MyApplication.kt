/*
 * Sets up process-wide state once, when the app process starts. onCreate first stores the
 * application context and prepares the key store. It then copies one entry from each
 * per-environment table in AppConfig into the active AppConfig fields, using AppConfig.serverType
 * as the key. After that it starts storage, networking, the notification channel, ConfigManager,
 * activity lifecycle tracking, Segment, Branch and Iterable. The order matters: the Segment
 * builder reads AppConfig.segmentKey, so the copying step has to run before it.
 */
package com.sytavo.cscswlaundry

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.sytavo.cscswlaundry.config.AppConfig
import com.sytavo.cscswlaundry.config.ConfigManager
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.utils.ActivityCallcycleManager
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.KeyStoreEntityUtils
import com.sytavo.cscswlaundry.utils.LogUtils
import com.sytavo.cscswlaundry.utils.NewAppUtils
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableConfig
import com.iterable.iterableapi.IterableInAppHandler
import com.iterable.iterableapi.IterableInAppMessage
import com.segment.analytics.Analytics
import com.segment.analytics.android.integrations.firebase.FirebaseIntegration
import com.tencent.mmkv.MMKV

import io.branch.referral.Branch

import java.io.IOException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException

class MyApplication : Application() {

    /**
     * Static state shared by the whole process. mConfig stays null until onCreate builds the
     * Iterable config. appContext is also null until onCreate sets it at the very start, and only
     * this class can assign it.
     */
    companion object {
        var mConfig: IterableConfig? = null

        //注意:如果适用应用上下文,可能存在一些问题,我们谨慎使用
        var appContext: Context? = null
            private set
    }


    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // Each of the four checked key store exceptions is printed and swallowed, so onCreate
        // carries on even when key store setup fails.
        try {
            KeyStoreEntityUtils.initKeyStore()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        // Every table is read with the same serverType key, so changing serverType switches all
        // environment values together. For that to work, each table must hold an entry for every
        // serverType in use. SRC and HARDCODE_SRC are both taken from GLOBAL_SRCS.
        AppConfig.WASHBOARD_URL = AppConfig.WASHBOARD_URLS[AppConfig.serverType]
        AppConfig.VALUE_URL = AppConfig.VALUE_CODE_URLS[AppConfig.serverType]
        AppConfig.appleUrl = AppConfig.APPLESIGNINURL_WEBS[AppConfig.serverType]
        AppConfig.VENDOR_ID = AppConfig.VENDOR_IDS[AppConfig.serverType]
        AppConfig.HARDCODE_SRC = AppConfig.GLOBAL_SRCS[AppConfig.serverType]
        AppConfig.segmentKey = AppConfig.SEGMENT_KEYS[AppConfig.serverType]
        AppConfig.googlepay = AppConfig.GOOGLE_PAYS[AppConfig.serverType]
        AppConfig.SRC = AppConfig.GLOBAL_SRCS[AppConfig.serverType]
        // MMKV has to be initialized before anything reads or writes MMKV storage, which is why
        // this runs ahead of the networking and config setup.
        MMKV.initialize(this)
        //初始化网络
        WbApiModule.initRetrofit()
        //推送通道创建
        createNotificationChannel()
        //初始化ConfigManager
        ConfigManager.initConfigManager()
        //注册全局生命周期监听
        ActivityCallcycleManager.getInstance()
                .registerActivityLifecycleCallbacks(this)


        //注册Segment上报SDK配置
        val analytics = Analytics.Builder(applicationContext, AppConfig.segmentKey)
                .trackApplicationLifecycleEvents()
                .use(FirebaseIntegration.FACTORY)
                .build()
        // Registers this instance as the Segment singleton, so later calls to Analytics.with
        // return this Firebase-enabled client.
        Analytics.setSingletonInstance(analytics)

        // The ID is kept in AppConfig so other code can read it later; it is also written to the
        // log.
        AppConfig.uniqueID = NewAppUtils.getUniqueID(this)
        AnalyticsUtil.getDevicesID(this)
        LogUtils.e("MyApplication", "uniqueID: " + AppConfig.uniqueID)


        // Branch logging for debugging
        Branch.enableDebugMode()
        // Branch object initialization
        Branch.getAutoInstance(this)


        //注册IterableApi上报SDK配置
        mConfig = IterableConfig.Builder()
                .setAutoPushRegistration(true)
                .setPushIntegrationName(packageName)
                .setInAppHandler(MyInAppHandler())
                .build()
        // The Iterable key comes from ITERBALE_KEYS using the same serverType as the tables above,
        // and mConfig supplies the in-app handler.
        IterableApi.initialize(applicationContext, AppConfig.ITERBALE_KEYS[AppConfig.serverType], mConfig)
    }

    //自定义的MyInAppHandler
    inner class MyInAppHandler : IterableInAppHandler {
        /**
         * Returns SKIP for every message, so Iterable never shows an in-app message on its own
         * when it arrives.
         */
        override fun onNewInApp(message: IterableInAppMessage): IterableInAppHandler.InAppResponse {
            return IterableInAppHandler.InAppResponse.SKIP
        }
    }

    /**
     * Android does not call onTerminate on production devices, so the lifecycle callbacks are
     * normally removed only when the process dies.
     */
    override fun onTerminate() {
        ActivityCallcycleManager.getInstance().unregisterActivityLifecycleCallbacks()
        super.onTerminate()
    }

    //创建推送通道
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets notifications on this channel play a sound and pop up as
            // heads-up alerts.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                "PayInnovMobile_channel_id1",
                "PayInnovMobile_Notification",
                importance
            )
            channel.setDescription("PayInnovMobile_channel_description1")
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this.
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Running this on every start does no harm: when the id already exists, the system
            // keeps the channel and only updates its name and description.
            notificationManager.createNotificationChannel(channel)
        }
    }


}
