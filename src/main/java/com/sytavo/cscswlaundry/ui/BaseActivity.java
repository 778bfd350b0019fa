/*
 * Base screen that the app's other activities build on. It sets up the shared toolbar, the left
 * navigation drawer and two progress overlays, hides drawer items according to the portal version
 * number and config flags, and sends drawer selections to other screens. A main-thread Handler
 * re-shows the first unread Iterable in-app message every 20 seconds while any messages exist. A
 * home-key press starts two java.util.Timer loops that drain locally saved queues: per-device
 * token lists sent through WbApiModule.verifyTokenBackground, and queued service-request records
 * sent through sendProblem. Each response callback moves on to the next queued item and cancels
 * its timer once nothing is left. The logout flow clears the stored user and returns to the
 * entrance screen.
 */
package com.sytavo.cscswlaundry.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.interfaces.ApiInterface;
import com.sytavo.cscswlaundry.models.MachineTimerEvent;
import com.sytavo.cscswlaundry.models.SendProblemResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.LogoutResponse;
import com.sytavo.cscswlaundry.responseModels.VerifyTokenResponse;
import com.sytavo.cscswlaundry.responseModels.WashboardKeyResponse;
import com.sytavo.cscswlaundry.ui.announcement.AnnouncementsActivity;
import com.sytavo.cscswlaundry.ui.history.HistoryActivity;
import com.sytavo.cscswlaundry.ui.home.AboutActivity;
import com.sytavo.cscswlaundry.ui.home.CycleStatusActivity;
import com.sytavo.cscswlaundry.ui.home.FeedbackActivity;
import com.sytavo.cscswlaundry.ui.home.FreeLaundryActivity;
import com.sytavo.cscswlaundry.ui.home.HelpWebActivity;
import com.sytavo.cscswlaundry.ui.home.MyAccountActivity;
import com.sytavo.cscswlaundry.ui.home.MyAccountWebActivity;
import com.sytavo.cscswlaundry.ui.home.ReferNeighborActivity;
import com.sytavo.cscswlaundry.ui.home.RefundActivity;
import com.sytavo.cscswlaundry.ui.iterable.InAppIterableInboxActivity;
import com.sytavo.cscswlaundry.ui.room.RoomWebActivity;
import com.sytavo.cscswlaundry.ui.room.RoomsActivity;
import com.sytavo.cscswlaundry.ui.serviceRequest.ServiceRequestActivity;
import com.sytavo.cscswlaundry.ui.signIn.EntranceActivityV2;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.Encrypt;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppManager;
import com.iterable.iterableapi.IterableInAppMessage;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activities extending this class get the drawer, toolbar and progress helpers. They put their own
 * layout into main_frame with initFrame after super.onCreate has run.
 */
public class BaseActivity extends CountDownActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "BaseActivity";
    /**
     * True while the counted overlay progressBar is shown through progressBarOn. The menu button
     * will not open or close the drawer while it is set.
     */
    protected boolean progressIsOn;
    /**
     * Read by onBackPressed: while true, Back hides the progress overlay instead of leaving the
     * screen.
     */
    protected boolean isRunning;

    /**
     * Has the same Back-key effect as isRunning.
     */
    protected boolean isConnecting = false;
    public DrawerLayout drawer;
    protected Toolbar toolbar;
    protected TextView mTitle;
    protected ImageView mTitleImg;
    protected NavigationView mNavigationView;
    protected ExpandableListView elv_cycleStatus;
    protected TextView mSaveBtn;

    /**
     * The WbApiModule singleton whose Retrofit instance builds the logout call.
     */
    WbApiModule wbApiModule;
    protected ImageView mMenuBtn;
    public Context mContext;
    public Activity mActivity;

    protected Encrypt mEncrypt;
    public RelativeLayout progressBar;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    private HomeWatcherReceiver mHomeWatcherReceiver;
    public RelativeLayout abl_main;
    /**
     * Reused by every drawer branch to hold the next screen's Intent.
     */
    private Intent intent;
    /**
     * Keeps the argument passed to logout so that logoutCallback, which runs later, can tell the
     * account-deletion path apart from an ordinary logout.
     */
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout, and subclasses rely on it for
        // main_frame, so it must come first.
        setContentView(R.layout.activity_main);
        // Must stay paired with the unregister at the end of onDestroy. It is the reason the class
        // keeps the @Subscribe method at the bottom.
        EventBus.getDefault().register(this);
        // getColor(int) and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR both need API 23, so older devices
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getColor(R.color.col01));
            //更改状态栏图标颜色  android 6.0才可以哟
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        progressIsOn = false;

        // An empty washboard URL means AppConfig has not been loaded in this process, so it is
        // reloaded before any code below reads AppConfig values.
        if (TextUtils.isEmpty(AppConfig.WASHBOARD_URL)) {
            LogUtils.e(TAG, "-----initData------");
            ConfigManager.initData();
        }
        wbApiModule = WbApiModule.getInstance();
        toolbar = findViewById(R.id.toolbar);
        mContext = this;
        mActivity = this;
        progressBar = findViewById(R.id.progress_bar);
        progressBar1 = findViewById(R.id.progress_bar1);

        setSupportActionBar(toolbar);
        // The default title is hidden because the custom TextView mTitle in the toolbar shows the
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false); // 设定自定义Titlebar
        drawer = findViewById(R.id.drawer_layout);

        mNavigationView = findViewById(R.id.nav_view);
        mMenuBtn = findViewById(R.id.actionbar_menu_icon);
        mSaveBtn = findViewById(R.id.save_btn);
        // The save button, title image and app bar start in this default state. Subclasses change
        // their visibility when they need to.
        mSaveBtn.setVisibility(View.GONE);
        mTitleImg = findViewById(R.id.title_bar_img);
        mTitleImg.setVisibility(View.GONE);
        abl_main = findViewById(R.id.abl_main);
        abl_main.setVisibility(View.VISIBLE);
        elv_cycleStatus = findViewById(R.id.elv_cycleStatus);

        // Each gate compares the number taken from the portal version string with a threshold. For
        // example, a value of 2050 hides refer, refund, announcement, service request, my account,
        // help and feedback. A value of 2200 keeps the 2100-gated items and hides only help and
        // feedback, which need 2300. Refer is also hidden when REFERAL_Ability is "0", and refund
        // when HIDE_REFUND is "1".
        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) || "0".equals(AppConfig.REFERAL_Ability)) {
            mNavigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
            Log.d("labcesssssssssssss", "onCreate: ");

        }
        LogUtils.i(TAG, "onCreate: AppConfig.IS_GET_BONUS==" + AppConfig.IS_GET_BONUS);
        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) || "1".equals(AppConfig.HIDE_REFUND)) {
            mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(false);
        }

        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            mNavigationView.getMenu().findItem(R.id.nav_announcement).setVisible(false);
        }
        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            mNavigationView.getMenu().findItem(R.id.nav_service_request).setVisible(false);
        }

        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            mNavigationView.getMenu().findItem(R.id.nav_my_account).setVisible(false);
        }

        if (2300 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            mNavigationView.getMenu().findItem(R.id.nav_help).setVisible(false);
        }
        if (2300 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            mNavigationView.getMenu().findItem(R.id.nav_feedback).setVisible(false);
        }

        // The inbox item is shown only when the flag text equals "true", ignoring case. Any other
        // value hides it.
        if (AppConfig.HOME_ITERABLE_INBOX.equalsIgnoreCase("true")) {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setVisible(true);
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setVisible(false);
        }

        // The label carries the unread count, so 3 unread messages give "Inbox (3)" and 0 gives
        // plain "Inbox". onResume and onPause repeat this step so the label stays current.
        if (getMessageCount() > 0) {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox".concat(" (").concat(String.valueOf(getMessageCount())).concat(")"));
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox");
        }


        mTitle = findViewById(R.id.main_toolbar_title);

        mEncrypt = new Encrypt("ENCRYPTION_KEY_PLACEHOLDER");

        // The toolbar menu icon toggles the drawer through menuBtnListener, and drawer item taps
        // go to onNavigationItemSelected.
        mMenuBtn.setOnClickListener(menuBtnListener);
        mNavigationView.setNavigationItemSelectedListener(this);
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        LogUtils.i(TAG, "onCreate: :" + getClass().getSimpleName());
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is pressed.
        // HomeWatcherReceiver uses that reason to start the background upload timers.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcherReceiver, filter);


        // inAppManager must be set before showInAppMessage runs, because that method and the inbox
        // drawer branch both read it.
        inAppManager = IterableApi.getInstance().getInAppManager();
        showInAppMessage();

        // Requests a fresh API key each time a screen is created. Only an HTTP 200 replaces and
        // saves AppConfig.WASHBOARD_KEY. Any other code or a failure leaves the previous key in
        // place.
        WbApiModule.getNewApiKey(new Callback<WashboardKeyResponse>() {
            @Override
            public void onResponse(Call<WashboardKeyResponse> call, Response<WashboardKeyResponse> response) {
                if (response.code()==200){
                    AppConfig.WASHBOARD_KEY = response.body().getApi_key();
                    ConfigManager.saveWashboardConfig();
                }
            }

            @Override
            public void onFailure(Call<WashboardKeyResponse> call, Throwable t) {

            }
        });
    }

    private void loadFirebaseRemoteCOnfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        firebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.fetchAndActivate();
                    if (!TextUtils.isEmpty(firebaseRemoteConfig.getString("register_flow"))) {
                        AppConfig.register_flow = firebaseRemoteConfig.getString("register_flow");
                    }
                    if (!TextUtils.isEmpty(firebaseRemoteConfig.getString("referral_program"))) {
                        AppConfig.referral_program = firebaseRemoteConfig.getString("referral_program");
                    }
                    if (!TextUtils.isEmpty(firebaseRemoteConfig.getString("homereferralpromo"))) {
                        AppConfig.HOME_FREE_LAUNDRY_CARD_SHOW = firebaseRemoteConfig.getString("homereferralpromo");
                    }

                    if (!TextUtils.isEmpty(firebaseRemoteConfig.getString("ReferralMenuLabel"))) {
                        AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL = firebaseRemoteConfig.getString("ReferralMenuLabel");
                    }
                    if (!TextUtils.isEmpty(firebaseRemoteConfig.getString("iterable_inbox"))) {
                        AppConfig.HOME_ITERABLE_INBOX = firebaseRemoteConfig.getString("iterable_inbox");
                    }
                }
                LogUtils.e("SplashActivity", "是否成功: " + task.isSuccessful() + ", 登录模式: " + AppConfig.register_flow + ",  testCrash: " + firebaseRemoteConfig.getString("testCrash") + ",  HOME_FREE_LAUNDRY_CARD_SHOW: " + AppConfig.HOME_FREE_LAUNDRY_CARD_SHOW + ", referral_program: " + AppConfig.referral_program + ", MENU_REFER_A_NEIGHBOUR_LABEL: " + AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL + ", HOME_ITERABLE_INBOX: " + AppConfig.HOME_ITERABLE_INBOX);
            }
        });

    }

    /* 1.取到iterable的弹框列表
     * 2.取未使用的弹框(Read为false，不是静默推送的 )
     * 3.弹出该弹框
     * 4.20S后，跟上面的流程
     * */
    private List<IterableInAppMessage> messages;
    private IterableInAppManager inAppManager;
    private static final int ITERABLE_MESSAGE = 1;
    /**
     * Created during construction, so it is bound to the main thread's looper. Each
     * ITERABLE_MESSAGE calls showInAppMessage, which posts the next one, and this forms the
     * 20-second polling loop.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == ITERABLE_MESSAGE) {
                showInAppMessage();
            }

            return true;
        }
    });

    /**
     * Shows at most one message per round: the first one that is unread and not a silent inbox
     * message. The next round is scheduled only when the manager returned at least one message. An
     * empty list therefore ends the loop until the method is called again, for example from the
     * next onCreate.
     */
    public void showInAppMessage() {

        messages = inAppManager.getMessages();
        if (messages.size() > 0) {
            for (IterableInAppMessage iterableInAppMessage : messages) {

                if (!iterableInAppMessage.isRead() && !iterableInAppMessage.isSilentInboxMessage()) {

                    inAppManager.showMessage(iterableInAppMessage, false, null);
                    break;

                }
            }
            // The delay is 20 × 1000 = 20000 ms.
            handler.sendEmptyMessageDelayed(ITERABLE_MESSAGE, 20 * 1000);
        }


    }
    /**
     * A second overlay that is not counted. progressBarOn1 and progressBarOff1 show and hide it
     * directly, and the menu button locks the drawer while it is visible.
     */
    public RelativeLayout progressBar1;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs. getIntent() still returns the Intent that created the activity, because
        // setIntent is not called.
        LogUtils.i(TAG, "onCreate: :" + getClass().getSimpleName());

    }

    /**
     * Maps a device name to its list of pending tokens. It is parsed from the local file by
     * TokenTask and by verifyToken4bgCallback, and both write it back after every change.
     */
    public HashMap<String, ArrayList<String>> bgUploadMap;

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the configured referral label when one is set, and falls back to the
        // get_free_laundry string when the label is empty.
        if (!"0".equals(AppConfig.REFERAL_Ability)) {
            mNavigationView.getMenu().findItem(R.id.nav_refer).setTitle("".equals(AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL) ? getString(R.string.get_free_laundry) : AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL);
        }

        if (getMessageCount() > 0) {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox".concat(" (").concat(String.valueOf(getMessageCount())).concat(")"));
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy: " + getClass().getSimpleName());

        // Cancels both upload timers and their tasks, and the in-app message round, so no
        // background run outlives the activity. Then it unregisters the receiver and EventBus to
        // match the registrations in onCreate.
        handler.removeMessages(ITERABLE_MESSAGE);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        if (mTask1 != null) {
            mTask1.cancel();
        }
        if (mHomeWatcherReceiver != null) {
            unregisterReceiver(mHomeWatcherReceiver);
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * 监听home键
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        /**
         * Acts only on a short Home press. Each timer is then restarted or stopped depending on
         * whether its saved queue has work.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                LogUtils.i(TAG, "baseactivity点击了 =" + reason);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    // 短按Home键
                    String jsonStr = Utils.readStringFromFile();
                    // An empty file or "{}" means no tokens are waiting, so the token timer is
                    // only cancelled. Otherwise a new Timer and task replace the old ones, because
                    // a cancelled Timer cannot take new tasks and a TimerTask cannot be scheduled
                    // twice. The first run comes after 60 s, then every 60 s.
                    if (!TextUtils.isEmpty(jsonStr) && !("{}".equals(jsonStr))) {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (mTask != null) {
                            mTask.cancel();
                        }
                        mTask = new TokenTask();
                        mTimer = new Timer();//new 计时器
                        mTimer.schedule(mTask, 60000, 60000);//Start timing
                    } else {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (mTask != null) {
                            mTask.cancel();
                        }
                    }
                    // The stored service requests form one string: records are separated by
                    // "/=0=/" and fields by ":::". Only the first record is checked, and it must
                    // have exactly 6 fields to start the timer, with a first run after 6 s and
                    // then every 60 s. An empty stored string splits into one empty record, which
                    // has 1 field, so the timer is cancelled.
                    String[] requestArr = ConfigManager.getMyRequestService().split("/=0=/");
                    LogUtils.i(TAG, "111requestArr: " + Arrays.toString(requestArr));
                    if (requestArr.length > 0) {
                        String[] paramsArr = requestArr[0].split(":::");
                        if (paramsArr.length == 6) {
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                            }
                            if (mTask1 != null) {
                                mTask1.cancel();
                            }
                            mTask1 = new MyRequestServiceTask();
                            mTimer1 = new Timer();//new 计时器
                            mTimer1.schedule(mTask1, 6000, 60000);//Start timing
                        } else {
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                            }
                            if (mTask1 != null) {
                                mTask1.cancel();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the current time in milliseconds as the last login each time a screen is paused.
        ConfigManager.saveLastLogin(new Date().getTime());

        if (getMessageCount() > 0) {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox".concat(" (").concat(String.valueOf(getMessageCount())).concat(")"));
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The base menu hides the back action. Subclasses can show it again.
        menu.findItem(R.id.action_back).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The drawer is closed before navigating, so it is already shut if the user returns to
        // this screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Branches that call finish() replace the current screen. Refund, inbox, cycle status,
        // feedback, help, the web room view and My Account open on top of it instead.
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivityV2.class);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.nav_inbox) {
            // Whether the inbox opens depends on the total inbox count, read messages included.
            // The analytics event receives both the total and the unread count.
            messages = inAppManager.getMessages();
            if (getTotalMessagesCount() > 0) {
                AnalyticsUtil.viewIterableInbox(this, getTotalMessagesCount(),getMessageCount());
                intent = new Intent(this, InAppIterableInboxActivity.class);
                startActivity(intent);
            } else {
                CommonDialog.openSingleDialog(mContext, "Inbox", "No saved messages \nCheck again later!");
            }
        } else if (id == R.id.nav_history) {
            // A false return tells the NavigationView not to show the item as selected. The
            // offline branches for history, room status and my account do this, while the other
            // offline branches still return true.
            if (isNetworkAvailable()){
                intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                this.finish();
            }else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                return false;
            }
        } else if (id == R.id.nav_refund) {
            intent = new Intent(this, RefundActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_roomstatus) {
            if (isNetworkAvailable()){
                // When the saved SRC equals the hard-coded value, no laundry room is linked yet.
                // Room status is then refused with instructions, and the screen is not opened.
                if (AppConfig.HARDCODE_SRC.equals(ConfigManager.getSRC())) {
                    CommonDialog.openSingleDialog(mContext, "You need to connect to your laundry room", "To view Room Status, visit your Laundry Room and open the app with Bluetooth enabled, or find your location by zip code in My Account");
                    return false;
                }
                if ("empty".equals(AppConfig.NO_ROOMS)) {
                    CommonDialog.openSingleDialog(mContext, "", "This Laundry Location does not currently support the Room Status feature.");
                    return false;
                }
                // Portal numbers below 2100 use the native RoomsActivity and finish this screen.
                // Newer portals open the web room view on top.
                if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                    intent = new Intent(this, RoomsActivity.class);
                    startActivity(intent);
                    this.finish();
                } else {
                    intent = new Intent();
                    intent.setClass(this, RoomWebActivity.class);
                    startActivity(intent);
                }
            }else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Room Status is not available");
                return false;
            }
        } else if (id == R.id.nav_service_request) {
            if (isNetworkAvailable()){
                intent = new Intent(this, ServiceRequestActivity.class);
                startActivity(intent);
                this.finish();
            }else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.nav_announcement) {
            if (isNetworkAvailable()){
                intent = new Intent(this, AnnouncementsActivity.class);
                startActivity(intent);
                this.finish();
            }else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        } else if (id == R.id.nav_refer) {
            jumpToReferANeighbour(false);
        } else if (id == R.id.nav_cycle) {
            intent = new Intent(this, CycleStatusActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_feedback) {
            if (isNetworkAvailable()){
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
            }else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        } else if (id == R.id.nav_help) {
            if (isNetworkAvailable()){
                intent = new Intent(this, HelpWebActivity.class);
                startActivity(intent);
            }else {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        } else if (id == R.id.nav_my_account) {

            if (!isNetworkAvailable()) {
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                return false;
            }

            Intent intent1 = new Intent();
            // Portal numbers below 2510 open the web account page. Otherwise the native screen
            // opens with extra from="left". Both are started for a result with request code 99.
            if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) < 2510) {
                intent1.setClass(this, MyAccountWebActivity.class);
            } else {
                intent1.setClass(this, MyAccountActivity.class);
                intent1.putExtra("from", "left");
            }
            startActivityForResult(intent1, 99);
        } else if (id == R.id.nav_signout) {
            // A null message logs out at once, without the session-expired dialog.
            logout(null);
        }

        return true;
    }

    /**
     * The number of unread Iterable inbox messages, read fresh from the SDK on every call.
     */
    public Integer getMessageCount() {
        return IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount();
    }

    /**
     * All inbox messages, read or unread. Only the drawer's inbox branch uses this count to decide
     * between opening the inbox and showing the empty dialog.
     */
    public Integer getTotalMessagesCount() {
        return IterableApi.getInstance().getInAppManager().getInboxMessages().size();
    }

    /**
     * Opens the referral screen and finishes this one. Passing true adds
     * ScreenSource="homereferralpromo" so the referral screen knows it came from the home promo
     * card. When offline it only shows a dialog.
     */
    public void jumpToReferANeighbour(boolean isFromHomeFreeCardBtn) {
        if (isNetworkAvailable()){
            Log.d("lance le", "jumpToReferANeighbour: "+AppConfig.referral_program);
            // Remote Config's referral_program "native" picks the app's own referral screen.
            intent = new Intent(this, "native".equals(AppConfig.referral_program) ? FreeLaundryActivity.class : ReferNeighborActivity.class);
            intent.putExtra("title", "Get Free Laundry");

            if (isFromHomeFreeCardBtn) {
                intent.putExtra("ScreenSource", "homereferralpromo");//来源参数传递
            }

            startActivity(intent);
            this.finish();
        }else {
            CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
        }
    }

    @Override
    public void onBackPressed() {
        // While either flag is set, Back hides the counted overlay and keeps the user on this
        // screen.
        if (isRunning) {
            progressBarOff();
        } else if (isConnecting) {
            progressBarOff();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Always signs out of Facebook login and resets Segment analytics first. With a stored token,
     * a message other than "DeleteAccount_Logout" is shown in a session-expired dialog, and the
     * server logout is sent only from that dialog's listener. A null or "DeleteAccount_Logout"
     * message sends it at once. Without a token, local user data is cleared and the entrance
     * screen opens with FLAG_ACTIVITY_CLEAR_TASK.
     */
    public void logout(String msg1) {
        msg = msg1;
        LoginManager.getInstance().logOut();
        Analytics.with(this).reset();
        if (!"".equals(AppConfig.USER_TOKEN)) {
            Call<LogoutResponse> call;
            call = wbApiModule.getRetrofit().create(ApiInterface.class).logout(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN);
            if (msg1 != null && !msg1.equalsIgnoreCase("DeleteAccount_Logout")) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_session_expired_title), msg1, null, dialogInterface -> {
                    progressBarOn();
                    call.enqueue(logoutCallback);
                });
            } else {
                progressBarOn();
                call.enqueue(logoutCallback);
            }
        } else {
            ConfigManager.removeUserInfo();
            CountDownActivity.closeTime();
            startActivity(new Intent(mActivity, EntranceActivityV2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

    }

    /**
     * Success and failure are handled the same way: the overlay is hidden, local user info is
     * cleared and the countdown is closed. The user is therefore signed out locally whatever the
     * server answers. The account-deletion path adds FromScreen="DeleteAccount" and finishes the
     * whole task affinity. Otherwise Utils.changeActivity moves to the entrance screen.
     */
    private Callback<LogoutResponse> logoutCallback = new Callback<LogoutResponse>() {
        @Override
        public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
            progressBarOff();
            ConfigManager.removeUserInfo();
            CountDownActivity.closeTime();
            if (msg != null && msg.equalsIgnoreCase("DeleteAccount_Logout")) {
                Intent intentGoEn = new Intent(mContext, EntranceActivityV2.class);
                intentGoEn.putExtra("FromScreen","DeleteAccount");
                startActivity(intentGoEn);
                finishAffinity();
            } else {
                Utils.changeActivity(mActivity, EntranceActivityV2.class);
            }

        }

        @Override
        public void onFailure(Call<LogoutResponse> call, Throwable t) {
            progressBarOff();
            ConfigManager.removeUserInfo();
            CountDownActivity.closeTime();
            if (msg != null && msg.equalsIgnoreCase("DeleteAccount_Logout")) {
                Intent intentGoEn = new Intent(mContext, EntranceActivityV2.class);
                intentGoEn.putExtra("FromScreen","DeleteAccount");
                startActivity(intentGoEn);
                finishAffinity();
            } else {
                Utils.changeActivity(mActivity, EntranceActivityV2.class);
            }

        }
    };

    // Menu event
    public View.OnClickListener menuBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!progressIsOn) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START); // left
                }
            }
            if(progressBar.getVisibility() == View.VISIBLE||progressBar1.getVisibility() == View.VISIBLE){
                if (drawer != null) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }else {
                if (drawer != null) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }
    };

    /**
     * The device and the exact stored token (with any "UPDATE-" prefix) being verified at the
     * moment. TokenTask and verifyToken4bgCallback share them so the callback can remove the right
     * entry.
     */
    String targetDeviceName = "";
    String targetDeviceNameToken = "";
    /**
     * The raw first service-request record being sent. The callback removes it from the stored
     * string by exact match.
     */
    String rsParams = "";

    private TokenTask mTask;
    private Timer mTimer;
    /**
     * Counts nested progressBarOn calls. progressBarOff decrements it and never leaves it below 0.
     */
    private int progressnum = 0;

    /**
     * Replaces whatever is in main_frame with the given layout. The inflate uses a null parent, so
     * the layout root's layout_ attributes are not applied and FrameLayout's default params are
     * used.
     */
    protected void initFrame(int layouId) {

        FrameLayout frame = findViewById(R.id.main_frame);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        frame.removeAllViews();
        View view = inflater.inflate(layouId, null, false);
        frame.addView(view);


    }

    /**
     * ネットワーク接続状態の取得
     *
     * @return boolean
     */
    public boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected. Without an
        // active network the result is false.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the Timer's background thread and sends at most one token per tick. Devices with
     * empty lists are pruned and the file is rewritten as they are passed. For example,
     * {"A":[],"B":["UPDATE-x","y"]} drops A, sets target B with token "UPDATE-x", and sends "x".
     * An empty parsed map cancels the timer. An empty file makes the run return and leaves the
     * timer running.
     */
    private class TokenTask extends TimerTask {
        @Override
        public void run() {//To carry out the items
            String jsonStr = Utils.readStringFromFile();
            if (!TextUtils.isEmpty(jsonStr)) {
                bgUploadMap = gson.fromJson(jsonStr, new TypeToken<HashMap<String, ArrayList<String>>>() {
                }.getType());
                // 从本地获取
                if (bgUploadMap != null && bgUploadMap.size() > 0) {
                    // iterate over a copy, empty entries are removed from the map inside the loop
                    for (String tempKey : new ArrayList<>(bgUploadMap.keySet())) {
                        LogUtils.i(TAG, "onReceive: key= " + tempKey + "  value= " + bgUploadMap.get(tempKey));
                        ArrayList<String> strList = bgUploadMap.get(tempKey);
                        if (strList != null && strList.size() > 0) {
                            targetDeviceName = tempKey;
                            targetDeviceNameToken = strList.get(0);
                            WbApiModule.verifyTokenBackground(verifyToken4bgCallback, strList.get(0).replace("UPDATE-", ""));
                            break;
                        } else {
                            bgUploadMap.remove(tempKey);
                            Utils.writeStringToFile(gson.toJson(bgUploadMap));
                        }
                    }
                } else {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mTask != null) {
                        mTask.cancel();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Any HTTP response counts as done for the current token. It is removed from its device's list
     * and the file is rewritten. Then the next token for that device is sent, or, once the list is
     * empty, the device entry is dropped and the first remaining device with tokens is chosen.
     * This chains until the file is drained. A failure changes nothing, so the same token is tried
     * again on the next tick.
     */
    private Callback<VerifyTokenResponse> verifyToken4bgCallback = new Callback<VerifyTokenResponse>() {
        @Override
        public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
            String jsonStr = Utils.readStringFromFile();
            LogUtils.e(TAG, "onResponse: 这是上传本地token的回调==" + !TextUtils.isEmpty(jsonStr));

            if (!TextUtils.isEmpty(jsonStr)) {
                bgUploadMap = gson.fromJson(jsonStr, new TypeToken<HashMap<String, ArrayList<String>>>() {
                }.getType());
                // 从本地获取
                if (bgUploadMap != null) {
                    ArrayList<String> strList1 = bgUploadMap.get(targetDeviceName);
                    if (strList1 != null && strList1.contains(targetDeviceNameToken)) {
                        strList1.remove(targetDeviceNameToken);
                        Utils.writeStringToFile(gson.toJson(bgUploadMap));
                        if (strList1.size() > 0) {
                            targetDeviceNameToken = strList1.get(0);
                            WbApiModule.verifyTokenBackground(verifyToken4bgCallback, strList1.get(0).replace("UPDATE-", ""));
                        } else {
                            bgUploadMap.remove(targetDeviceName);
                            Utils.writeStringToFile(gson.toJson(bgUploadMap));
                            // iterate over a copy, empty entries are removed from the map inside the loop
                            for (String tempKey : new ArrayList<>(bgUploadMap.keySet())) {
                                LogUtils.i(TAG, "onReceive: key= " + tempKey + "  value= " + bgUploadMap.get(tempKey));
                                ArrayList<String> nextList = bgUploadMap.get(tempKey);
                                if (nextList != null && nextList.size() > 0) {
                                    targetDeviceName = tempKey;
                                    targetDeviceNameToken = nextList.get(0);
                                    WbApiModule.verifyTokenBackground(verifyToken4bgCallback, nextList.get(0).replace("UPDATE-", ""));
                                    break;
                                } else {
                                    bgUploadMap.remove(tempKey);
                                    Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                }
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {

        }
    };

    private Timer mTimer1;
    private MyRequestServiceTask mTask1;

    /**
     * Reads the first stored record on the timer thread. With six fields it sends field 5 first,
     * then fields 0 to 4. For example, "a:::b:::c:::d:::e:::f" sends (f, a, b, c, d, e). Any other
     * field count removes that record from the stored string and stops the timer.
     */
    private class MyRequestServiceTask extends TimerTask {
        @Override
        public void run() {//To carry out the items
            String[] requestArr = ConfigManager.getMyRequestService().split("/=0=/");
            LogUtils.i(TAG, "requestArr: " + Arrays.toString(requestArr));
            if (requestArr.length > 0) {
                rsParams = requestArr[0];
                String[] paramsArr = rsParams.split(":::");
                if (paramsArr.length == 6) {
                    LogUtils.i(TAG, "paramsArr: " + Arrays.toString(paramsArr));
                    WbApiModule.sendProblem(rsCallBack, paramsArr[5], paramsArr[0], paramsArr[1], paramsArr[2], paramsArr[3], paramsArr[4]);
                } else {
                    // String.replace removes every occurrence of the record followed by its
                    // separator, so duplicate records disappear together.
                    ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService().replace(rsParams + "/=0=/", ""));
                    if (mTimer1 != null) {
                        mTimer1.cancel();
                    }
                    if (mTask1 != null) {
                        mTask1.cancel();
                    }
                }
            }
        }
    }

    /**
     * Any response removes the sent record and then sends the next one, which makes the requests
     * chain one after another. A stored string of only separators, such as "/=0=/", splits into
     * zero records and reaches the final branch. An empty string gives one empty record, which is
     * removed, and the timer is cancelled. A failure keeps the record for the next timer tick.
     */
    private Callback<SendProblemResponse> rsCallBack = new Callback<SendProblemResponse>() {
        @Override
        public void onResponse(Call<SendProblemResponse> call, Response<SendProblemResponse> response) {
            //发送报错成功后去掉本次报错字符串
            //然后再判断集合中是否还有其他报错
            //有：发送；没有：关闭定时器
            ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService().replace(rsParams + "/=0=/", ""));
            //然后查看还有没有其他的报错
            String[] requestArr = ConfigManager.getMyRequestService().split("/=0=/");
            LogUtils.e(TAG, "rsCallBack：requestArr: " + Arrays.toString(requestArr));
            if (requestArr.length > 0) {
                rsParams = requestArr[0];
                String[] paramsArr = rsParams.split(":::");
                if (paramsArr.length == 6) {
                    LogUtils.e(TAG, "rsCallBack：paramsArr: " + Arrays.toString(paramsArr));
                    WbApiModule.sendProblem(rsCallBack, paramsArr[5], paramsArr[0], paramsArr[1], paramsArr[2], paramsArr[3], paramsArr[4]);
                } else {
                    ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService().replace(rsParams + "/=0=/", ""));
                    if (mTimer1 != null) {
                        mTimer1.cancel();
                    }
                    if (mTask1 != null) {
                        mTask1.cancel();
                    }
                }
            } else {
                if (mTimer1 != null) {
                    mTimer1.cancel();
                }
                if (mTask1 != null) {
                    mTask1.cancel();
                }
                return;
            }
        }

        @Override
        public void onFailure(Call<SendProblemResponse> call, Throwable t) {

        }
    };


    /**
     * Calls must be paired with progressBarOff. For example, On, On, Off leaves the count at 1 and
     * the overlay visible, and the second Off hides it. While finishing, the flag is still set but
     * the view is left untouched.
     */
    public void progressBarOn() {
        progressnum++;
        if (progressnum > 0) {
            if (!progressIsOn) {
                progressIsOn = true;
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Clamps the count at 0, so an extra Off cannot push it negative and block the next On from
     * showing the overlay.
     */
    public void progressBarOff() {
        progressnum--;
        if (progressnum <= 0) {
            progressnum = 0;
            if (progressIsOn) {
                progressIsOn = false;
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the second overlay. It has no counter, so one Off hides it however many On calls were
     * made. Nothing is done once the activity is finishing.
     */
    public void progressBarOn1() {
        if (isFinishing()) {
            return;
        }
        progressBar1.setVisibility(View.VISIBLE);
    }

    public void progressBarOff1() {
        if (isFinishing()) {
            return;
        }
        progressBar1.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//ui thread
    public void event(MachineTimerEvent event) {


    }

}
