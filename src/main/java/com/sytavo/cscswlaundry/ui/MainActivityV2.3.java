package com.sytavo.cscswlaundry.ui;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.adapters.CountDownAdapter;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.MMKVUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.iterable.iterableapi.IterableApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mmkv.MMKV;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivityV2 extends BaseActivity implements Handler.Callback {
    private String TAG = "MainActivityV2";

    @BindView(R.id.smartRrefreshLayout)
    SmartRefreshLayout smartRrefreshLayout;

    @BindView(R.id.recycleView)
    RecyclerView recycleView;

    @BindView(R.id.tv_badge)
    TextView tv_badge;

    private BluetoothLeService mBluetoothLeService;

    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    private boolean tokenApiCalled = false;
    @BindView(R.id.ll_navi)
    LinearLayout ll_navi;

    static String srcTemp = "";
    private boolean mScanning;
    private String machineEntryType = "";
    private String mDeviceSNO = "";
    private String mProductCode = "";
    private ProgressDialog pdialog;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogGetToken;
    private String selectSRC = "";
    private int machineNotFoundType = 1;

    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            if (networkInfo.isConnected()) {
                // srcTemp is static and shared across instances. Location is requested again only
                // when it holds a value different from AppConfig.SRC.
                if (!TextUtils.isEmpty(srcTemp) && !srcTemp.equals(AppConfig.SRC)) {
                    LogUtils.e("接口", "getLocation 网络状态监听" + srcTemp);
                    requestLocationInfo(srcTemp);
                }
                // every 32 successful cycles, ask for a rating
                if (ConfigManager.getSuccTimes() >= 32 && ConfigManager.getSuccTimes() % 32 == 0
                        && !ConfigManager.getNeedShowDialog()) {
                    // A portal version whose numeric value is below 2300 gets the older rating
                    // dialog, and all other versions get the newer one.
                    if (2300L > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                        showRatingDialog();
                    } else {
                        showRatingDialogNew();
                    }
                }
                // The referral mark is sent only for a referred user with referral amount "0" who
                // has at least one normal successful cycle.
                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED)
                        && ConfigManager.getSuccTimes4Normal() > 0) {
                    requsetReferredMark();
                }
                // A non-empty token list is verified, and an empty one triggers a fresh token
                // request. Both paths are skipped once tokenApiCalled is true.
                if (!"".equals(AppConfig.TOKEN_LIST)) {
                    if (!tokenApiCalled) {
                        LogUtils.e("接口", "verifyToken 网络监听");
                        progressBarOn();
                        requestverifyToken();
                    }
                } else {
                    LogUtils.e("接口", "getToken  网络监听");
                    if (!tokenApiCalled) {
                        requsetToken(1);
                    }
                }
            }
        }
    };

    BroadcastReceiver mHomeWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                LogUtils.i(TAG, "reason =" + reason);
                // home key or recent apps pressed
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    // The system sets the "reason" extra. Only home and recent apps drop the
                    // Bluetooth link, and other dialog closes leave it up.
                    disconnectBt();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_main_v2);
        // The referring uid and link are cleared in memory and in MMKV each time this screen is
        // created.
        AppConfig.referring_uid = "";
        MMKVUtils.saveReferringUid(AppConfig.referring_uid);
        AppConfig.referring_link = "";
        MMKVUtils.saveReferringLink(AppConfig.referring_link);
        // Binding must come before the first use of tv_user_name and the other bound views.
        ButterKnife.bind(this);
        IterableApi.getInstance().setEmail(AppConfig.USER_NAME);

        currentContext = MainActivityV2.this;
        tv_user_name.setText(AppConfig.USER_NAME);
        tv_user_name.setContentDescription(getString(R.string.talk_main_page_email,AppConfig.USER_NAME));

        abl_main.setVisibility(View.GONE);

        ll_navi.setOnClickListener(menuBtnListener);

        updateHomeInfo(0);
        // Max 5 with a null percent format and an empty number format shows only the bar, without
        // the numeric counters.
        pdialog = new ProgressDialog(mContext, 0);
        pdialog.setProgressPercentFormat(null);
        pdialog.setProgressNumberFormat("");
        pdialog.setCancelable(false);
        pdialog.setMax(5);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        progressDialogGetToken = new ProgressDialog(this);
        progressDialogGetToken.setCancelable(false);

        requestBluetoothPermissions();

        // 注册广播接受者
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // This receiver lives from onCreate to onDestroy, unlike the two registered in onResume.
        registerReceiver(mHomeWatcherReceiver, filter);

        initScanSRCCallback();
        initScanBlueToothCallback();
        initCheckBlueToothCallback();

        loadFirebaseRemoteCOnfig();

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // mBluetoothLeService stays null until onServiceConnected runs and again after
        // onServiceDisconnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CommonDialog.openSingleDialog(mContext, "Bluetooth Not Supported", "Your device does not support Bluetooth feature.");
            // finish() only schedules the close, so the rest of onCreate still runs.
            finish();
        }
        if ("cycleNotification".equals(getIntent().getStringExtra("fromWhat"))) {
            CommonDialog.openSingleDialog(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("content"));
        }
        selectSRC = getIntent().getStringExtra("selectSRC");

        countDownAdapter = new CountDownAdapter(this, allList);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(countDownAdapter);
        countDownAdapter.setOnItemAddTimeClick(new CountDownAdapter.onItemAddTimeClick() {
            @Override
            public void onAddTimeClick(int position) {
                // listRoomStatus holds the tapped row for the balance check and the steps below.
                listRoomStatus = allList.get(position);

                boolean isEnoughMonyForStart = validateBalance();
                if (isEnoughMonyForStart) {
                    boolean turnOn = mBluetoothLeService.turnOnBluetooth(mActivity, 6);

                    if (turnOn) {
                        if (!TextUtils.isEmpty(listRoomStatus.getSn())) {
                            String sNO_DeviceString = listRoomStatus.getSn();
                            // Only a 16-character serial is split. Characters 8–9 become the
                            // product code and characters 10–15 become the device number. For
                            // example, "ABCDEFGH12345678" gives product "12" and device "345678".
                            // Any other length leaves both fields with their earlier values.
                            if (sNO_DeviceString.length() == 16) {
                                mDeviceSNO = sNO_DeviceString.substring(10, 16);
                                mProductCode = sNO_DeviceString.substring(8, 10);
                            }
                            // Scanning is marked stopped before a new connection attempt starts.
                            if (mScanning) {
                                mScanning = false;
                            }

                            machineEntryType = MMKVUtils.getMachineEntryType();
                            // The not-found type is reset to 1 for each new attempt.
                            machineNotFoundType = 1;

                            // Online, a token is requested with mode 2. Offline, OFFLINE "0"
                            // blocks the start, and any other value scans for the machine
                            // directly.
                            if (isNetworkAvailable()) {
                                //网络可连接
                                LogUtils.e("接口", "getToken   add time");
                                requsetToken(2);

                            } else {
                                if ("0".equals(AppConfig.OFFLINE)) {
                                    CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                                } else {
                                    openProgressDialog(getString(R.string.washboard_process_popup));
                                    scanBlueToothDevice();
                                }

                            }

                        } else {
                            CommonDialog.openSingleDialog(mContext, "Machine not found", "Please scan again");
                        }
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext, "Insufficient funds", "Please refill your account");
                }

            }
        });

        smartRrefreshLayout.setEnableLoadMore(false);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(this);
        mClassicsHeader.setAccentColor(Color.WHITE);//更改字体颜色
        // The quoted text is literal, and the am/pm markers are forced to lowercase. For example,
        // 3:07 PM shows as "Last Update 03:07 pm".
        SimpleDateFormat formatter = new SimpleDateFormat("'Last Update '" + "hh:mm aa");
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        dfs.setAmPmStrings(new String[]{"am", "pm"});
        formatter.setDateFormatSymbols(dfs);
        mClassicsHeader.setTimeFormat(formatter);
        smartRrefreshLayout.setRefreshHeader(mClassicsHeader);
        smartRrefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestNewApiKey(0, false, "");
                startScanSrc();
                refreshMainPage();
                updateHomeInfo(0);
                // A saved error report in MMKV is sent again on each pull to refresh as long as it
                // is non-empty.
                String errorReport = MMKV.defaultMMKV().decodeString("error_report");
                if (!TextUtils.isEmpty(errorReport)) {
                    requsetErrorReport(errorReport);
                }
                refreshIterable();

            }
        });
        requestNewApiKey(0, false, "");
        showInAppMessage();
        updateCountOnMenu(getMessageCount());
        doHandlerForMessageCount();
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    private void doHandlerForMessageCount() {
        // A second count 3000 ms later updates the badge if the unread count changed after the
        // first one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCountOnMenu(getMessageCount());
            }
        }, 3000);
    }

    private void refreshIterable() {
        IterableApi.getInstance().setEmail(AppConfig.USER_NAME);
        IterableApi.getInstance().setAuthToken(null);
        IterableApi.getInstance().setAuthToken(ConfigManager.retriveJwttoken());
        showInAppMessage();

    }

    private void requestBluetoothPermissions() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31. On older
        // releases nothing is requested here. The request code is 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 及以上
            if (!checkBluetoothConnectPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                },101 );
            }
        }
    }

    private boolean checkBluetoothConnectPermission() {
        // This is true when either permission is granted, so the request is made only when both
        // are denied.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.viewdHomeScreen(this, getMessageCount());
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshMainPage();
        restartCycleStatus();
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once. As a result, the token and location checks in mConnReceiver run on every resume,
        // not only when the network changes.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        updateCountOnMenu(getMessageCount());
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeAllDialog();
        disconnectBt();
        // These receivers are registered in onResume and unregistered here, so the pairs must stay
        // matched. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mConnReceiver);
        updateCountOnMenu(getMessageCount());
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        handlerRemoveMessage();
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    /**
     * 获取unread消息条数
     */
    @Override
    public Integer getMessageCount() {
        return IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount();
    }


    private void setBadgeVisibility() {
        // HOME_ITERABLE_INBOX must be non-null. Any case of "true" turns the inbox on.
        if (AppConfig.HOME_ITERABLE_INBOX.equalsIgnoreCase("true")) {
            tv_badge.setVisibility(View.VISIBLE);
        } else {
            tv_badge.setVisibility(View.GONE);
        }
    }
    /**
     * When the inbox flag is off, the menu item is hidden and the title and badge are left as they
     * were.
     */
    public void updateCountOnMenu(int count) {
        if (AppConfig.HOME_ITERABLE_INBOX.equalsIgnoreCase("true")) {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setVisible(true);
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setVisible(false);
        }
        // With the inbox on, a count of 0 resets the title to "Inbox" and hides the badge. A count
        // of 3 shows "Inbox (3)".
        if (AppConfig.HOME_ITERABLE_INBOX.equalsIgnoreCase("true")) {
            if (count > 0) {
                mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox"
                        .concat(" (").concat(String.valueOf(count)).concat(")"));
                tv_badge.setVisibility(View.VISIBLE);
                tv_badge.setText(String.valueOf(count));

            } else {
                mNavigationView.getMenu().findItem(R.id.nav_inbox).setTitle("Inbox");
                tv_badge.setVisibility(View.GONE);

            }
        }
    }

    private void loadFirebaseRemoteCOnfig() {
        //firebase远程参数
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch(0) sets a cache expiration of zero seconds, so every launch asks the server.
        firebaseRemoteConfig
                .fetch(0)
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // fetchAndActivate returns a task and does not wait. The
                                    // getString reads below see whichever values are active when
                                    // they run.
                                    firebaseRemoteConfig.fetchAndActivate();
                                    // Only non-empty remote values replace the AppConfig values,
                                    // so a missing key keeps the current setting.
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
                                LogUtils.e("SplashActivity", "是否成功: " + task.isSuccessful()
                                        + ", 登录模式: " + AppConfig.register_flow + ",  testCrash: " + firebaseRemoteConfig.getString("testCrash")
                                        + ",  HOME_FREE_LAUNDRY_CARD_SHOW: " + AppConfig.HOME_FREE_LAUNDRY_CARD_SHOW
                                        + ", referral_program: " + AppConfig.referral_program
                                +", MENU_REFER_A_NEIGHBOUR_LABEL: "+ AppConfig.MENU_REFER_A_NEIGHBOUR_LABEL
                                +", HOME_ITERABLE_INBOX: "+AppConfig.HOME_ITERABLE_INBOX
                                );
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消广播的注册
        if (mHomeWatcherReceiver != null)
            unregisterReceiver(mHomeWatcherReceiver);

        // The service is disconnected before unbinding, and the field is cleared so later
        // callbacks see null.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
        dismissProgressDialogGetToken();


    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialization fails, finish() is scheduled, but the scan or user refresh below
            // still runs.
            if (!mBluetoothLeService.initialize(mActivity)) {
                LogUtils.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // Without a selected SRC from the launching intent, a scan starts. With one, the
            // progress bar shows while the user info refreshes.
            if (TextUtils.isEmpty(selectSRC)) {
                startScanSrc();
            } else {
                progressBarOn();
                refreshUserInfo();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.i(TAG, "onServiceDisconnected: service 解绑了");
            mBluetoothLeService = null;
        }
    };
}
