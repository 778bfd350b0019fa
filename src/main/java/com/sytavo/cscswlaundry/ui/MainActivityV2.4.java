package com.sytavo.cscswlaundry.ui;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.TokenResponse;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.ui.home.MyAccountActivity;
import com.sytavo.cscswlaundry.ui.home.MyAccountWebActivity;
import com.sytavo.cscswlaundry.ui.myaccount.SelectLocationActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.MMKVUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.Rotate3dAnimation;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: shows balance and user details, and starts a machine session by QR scan or typed
 * label over Bluetooth LE, fetching a fresh value token first when online.
 */
public class MainActivityV2 extends BaseActivity implements Handler.Callback {

    @BindView(R.id.tv_set_LaundryLocation)
    TextView tv_set_LaundryLocation;
    @BindView(R.id.smartRrefreshLayout)
    SmartRefreshLayout smartRrefreshLayout;
    @BindView(R.id.tv_room_name_or_uln)
    TextView tv_room_name_or_uln;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;

    private String TAG = "MainActivityV2";
    private boolean mScanning;
    private byte[] mToken;
    private boolean tokenApiCalled = false;
    
    private boolean startConnctBTSuccess = false;
    

    @BindView(R.id.tv_balance)
    TextView tv_balance;


    @BindView(R.id.ll_scan_code)
    LinearLayout ll_scan_code;
    @BindView(R.id.ll_enter_number)
    LinearLayout ll_enter_number;
    @BindView(R.id.ll_account)
    LinearLayout ll_account;
    @BindView(R.id.card_4)
    CardView card_4;

    private BluetoothLeService mBluetoothLeService;
    private boolean showBack = false;
    private String machineEntryType = "";

    private Rotate3dAnimation animationF;
    private String mDeviceSNO = "";                 //机器SNO
    private String inputLabelId = "";               //label id
    private String mProductCode = "";
    private String scanMachineNumQrCode = "";       //qr code machine number
    private String mDeviceName = "";
    private int machineNotFoundType = 1;
    /**
     * Bound to the main looper with this activity as callback, so delayed messages such as the one
     * sent in requsetToken run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    Thread mThread = null;
    /**
     * Set when each token request starts.
     */
    private long getTokenTime = 0L;


    @OnClick({R.id.ll_account, R.id.ll_scan_code, R.id.ll_enter_number, R.id.tv_room_name_or_uln, R.id.tv_set_LaundryLocation,R.id.card_4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.card_4:
                jumpToReferANeighbour(true);
                break;
            case R.id.ll_account://我的账户
                if (isNetworkAvailable()){
                    Intent intentTo = new Intent();
                    //门户版本低于2510时打开网页版账户，否则打开原生账户页
                    if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) < 2510){
                        intentTo.setClass(MainActivityV2.this, MyAccountWebActivity.class);
                    }else {
                        intentTo.setClass(MainActivityV2.this, MyAccountActivity.class);
                        intentTo.putExtra("from", "main");
                    }
                    startActivityForResult(intentTo, 99);
                }else {
                    CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                }
                break;
            case R.id.ll_scan_code://扫描二维码
                // The entry type is saved to MMKV so that later steps can tell a QR start from a
                // manual one.
                machineNotFoundType = 1;
                listRoomStatus = null;
                machineEntryType = "qr";
                MMKVUtils.saveMachineEntryType(machineEntryType);
                Utils.preventCritClick(view,500);
                if (validateBalance()) {
                    LogUtils.i(TAG, "onClick: click QR account is >0");   //是否开启定位
                    // Location services must be on before the QR path goes on; the manual path has
                    // no such check.
                    if (!Utils.locationEnabled(mContext)){
                        Utils.displayLocationSettingRequest(mContext,mActivity);
                        return;
                    }
                    // Request code 1 comes back to onActivityResult case 1, which starts the scan
                    // once the user has enabled Bluetooth.
                    final boolean bleEnable = mBluetoothLeService.turnOnBluetooth(mActivity, 1);
                    if (bleEnable) {
                        // Cleared so that a name from an earlier scan cannot pass the check after
                        // the QR result.
                        mDeviceName = "";
                        startScan();
                        inputLabelId = "";
                    }

                } else {
                    CommonDialog.openSingleDialog(mContext, "Insufficient funds", "Please refill your account");
                }
                break;
            case R.id.ll_enter_number://手动输入机器标签
                machineNotFoundType = 2;
                listRoomStatus = null;
                machineEntryType = "manual";
                MMKVUtils.saveMachineEntryType(machineEntryType);
                Utils.preventCritClick(view,500);
                if (validateBalance()) {
                    // Request code 2 comes back to case 2, which opens the label input after
                    // Bluetooth is enabled.
                    final boolean bleEnable = mBluetoothLeService.turnOnBluetooth(mActivity, 2);
                    if (bleEnable) {
                        openInputVendor();
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext, "Insufficient funds", "Please refill your account");
                }
                break;
            case R.id.tv_room_name_or_uln:
                // Each tap flips the face and starts a 10 s timer that flips it back. A tap while
                // the timer runs interrupts it, so the automatic flip back never happens and no
                // new timer starts.
                if (!showBack) {
                    showBack = true;
                } else {
                    showBack = false;

                }
                tv_room_name_or_uln.startAnimation(animationF);
                if (mThread != null && mThread.isAlive()) {
                    mThread.interrupt();
                } else {
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10 * 1000);//动画切换时间
                                if (!showBack) {
                                    showBack = true;
                                } else {
                                    showBack = false;
                                }
                                runOnUiThread(new Runnable() {  //UI线程
                                    @Override
                                    public void run() {
                                        tv_room_name_or_uln.startAnimation(animationF);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mThread.start();
                }
                break;
            case R.id.tv_set_LaundryLocation://设置门店
                if (isNetworkAvailable()) {
                    if (!NewAppUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(this, SelectLocationActivity.class);
                        intent.putExtra("fromHome", true);
                        startActivityForResult(intent, 100);
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                }
                break;
            default:
                break;
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String fromWhat = intent.getStringExtra("fromWhat");
        if ("cycleNotification".equals(fromWhat)) {
            CommonDialog.openSingleDialog(MainActivityV2.this, intent.getStringExtra("title"), intent.getStringExtra("content"));
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!progressBar.isShown()) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2://手动输入，打开蓝牙返回
                if (resultCode == RESULT_OK) {
                    mBluetoothLeService.leScanInit();
                    openInputVendor();
                    AnalyticsUtil.btEnabled(mContext);
                } else {
                    CommonDialog.openSingleDialog(mContext, "Unable to Use Bluetooth", "Please turn on Bluetooth to operate the machine");
                }
                break;
            case 1://扫描二维码，打开蓝牙返回
                if (resultCode == RESULT_OK) {
                    AnalyticsUtil.btEnabled(mContext);
                    mBluetoothLeService.leScanInit();
                    startScan();
                } else {
                    CommonDialog.openSingleDialog(mContext, "Unable to Use Bluetooth", "Please turn on Bluetooth to operate the machine");
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    mBluetoothLeService.leScanInit();
                    AnalyticsUtil.btEnabled(mContext);
                } else {//用户拒绝开启手机蓝牙
                    CommonDialog.openSingleDialog(mContext, "Unable to Use Bluetooth", "Please turn on Bluetooth");
                }
                break;
            // Both the account screen and the location picker refresh name, balance and user info
            // on return, whatever the result code.
            case 99:
            case 100:
                tv_user_name.setText(AppConfig.USER_NAME);
                tv_user_name.setContentDescription(getString(R.string.talk_main_page_email, AppConfig.USER_NAME));
                updateHomeInfo(0);
                progressBarOn();
                refreshUserInfo();
                break;
            case 123: //单次充值或自动充值设置,则获取一次Account Info
                // The top-up screens report success with result code 123, not RESULT_OK.
                if (resultCode == 123) {
                    LogUtils.e("接口", "getAccountInfo 设置充值或者自动充值回来 更新用户金钱或者获取自动充值");
                    progressBarOn();
                    getAccountInfoMethod(false);
                }
                break;


            case IntentIntegrator.REQUEST_CODE://扫描二维码返回
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (intentResult.getContents() != null) {
                    String mDeviceLocalName = intentResult.getContents();

                    // Every <...> group in the scanned text is checked, and a later group
                    // overwrites fields set by an earlier one. A 3-character group is a machine
                    // label and must be all digits. An 18-character group starting with TTI keeps
                    // its whole text as the device name and takes the SNO from characters 12–17.
                    // Any other 16-character group gives the product code from characters 8–9 and
                    // the SNO from characters 10–15, and the SNO becomes the device name. Groups
                    // of other lengths are ignored.
                    Pattern compile = Pattern.compile("<(.*?)>");
                    Matcher matcher = compile.matcher(mDeviceLocalName);
                    while (matcher.find()) {
                        String result = matcher.group(1);
                        //截取固定长度3位的
                        if (result.length() == 3) {
                            if (TextUtils.isDigitsOnly(result)) {
                                scanMachineNumQrCode = result;
                                inputLabelId = result;
                                mDeviceName = result;
                            }else {
                                // This dialog does not stop the loop, so a later valid group can
                                // still set the device name.
                                CommonDialog.openSingleDialog(mContext,"Invalid QR Code","Please scan valid QR Code");
                            }
                        }else if (result.length() == 18 && result.startsWith("TTI")){
                            //取SNO
                            mDeviceSNO = result.substring(12,18);
                            mDeviceName = result;

                        }else if (result.length() == 16 ){
                            //取SNO
                            mDeviceSNO = result.substring(10,16);
                            //取product Code
                            mProductCode = result.substring(8,10);
                            mDeviceName = mDeviceSNO;
                        }
                    }
                }
                if (mScanning) {
                    mScanning = false;
                }
                // A cancelled scan returns no data and shows nothing. An empty device name means
                // no group matched.
                if (!"".equals(mDeviceName) && resultCode == RESULT_OK && data != null) {

                    //如果网络不通，则进行打开设备
                    if (isNetworkAvailable()){
                        LogUtils.e("接口", "getToken  扫描二维码开启机器获取");
                        requsetToken(2);
                    }else {
                        // An OFFLINE value of "0" turns off opening a machine without network
                        // access. Otherwise the Bluetooth scan goes ahead without a fresh token.
                        if ("0".equals(AppConfig.OFFLINE)) {
                            CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                        } else {

                            openProgressDialog(getString(R.string.washboard_process_popup));
                            startConnctBTSuccess = true;
                            scanBlueToothDevice();
                        }
                    }
                }else if ("".equals(mDeviceName) &&resultCode == RESULT_OK && data != null){
                    CommonDialog.openSingleDialog(mContext,"Invalid QR Code","Please scan valid QR Code");
                }
                break;
            case 334:
                if (resultCode == RESULT_OK) {//点击允许，打开成功
                    if (!checkBluetoothConnectPermission()) {
                        requestBluetoothPermissions();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setBalanceContent() {

        tv_balance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
        tv_balance.setContentDescription(getString(R.string.talk_main_page_balance, Utils.formatMoney(AppConfig.ACNT_BALANCE)));

    }
    private int mWeight;
    private int mHeight;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The text view has been measured by the time the window gains focus, so these sizes are
        // read here rather than in onCreate, where they would still be 0.
        mWeight = tv_room_name_or_uln.getMeasuredWidth();
        mHeight = tv_room_name_or_uln.getMeasuredHeight();

        initAni();

    }

    /**
     * getTokenProcess 2 or 3 goes on to the Bluetooth scan once a token is available. Any other
     * value only refreshes the balance. tokenApiCalled stays true until either callback runs.
     */
    public void requsetToken(final int getTokenProcess) {
        getTokenTime = System.currentTimeMillis();
        openProgressDialogGetToken("Getting token...");
        // Message 5 reaches handleMessage one second after the request starts, whether or not the
        // call has finished.
        mHandler.sendEmptyMessageDelayed(5,1000);
        tokenApiCalled = true;

        WbApiModule.getToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                tokenApiCalled = false;
                dismissProgressDialogGetToken();
                int responseCode = response.code();
                if (responseCode == 200) {
                    // The token is stored before it is decoded, because the balance is read from
                    // the decoded bytes. For example, a 200 reply updates VALUE_TOKEN, then
                    // mToken, then ACNT_BALANCE, in that order.
                    AppConfig.VALUE_TOKEN = response.body().getToken();
                    mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                    //从token中读取余额
                    AppConfig.ACNT_BALANCE = Utils.getBalanceFromValue(mToken,false);
                    ConfigManager.saveAcntBalance(AppConfig.ACNT_BALANCE);
                    LogUtils.e(TAG,"getToken == "+ AppConfig.ACNT_BALANCE);
                    setBalanceContent();
                    ConfigManager.saveValueToken(AppConfig.VALUE_TOKEN);

                    if (getTokenProcess == 2 || getTokenProcess == 3) {
                        openProgressDialog(getString(R.string.washboard_process_popup));
                        startConnctBTSuccess = true;
                        scanBlueToothDevice();
                    }
                    
                } else if (responseCode == 401) {
                    progressBarOff();
                    smartRrefreshLayout.finishRefresh(false);
                    logout(getString(R.string.err_session_expired_msg));
                    AnalyticsUtil.recordAppError(mContext, null, getString(R.string.err_session_expired_msg), "401");

                } else if (responseCode == 504) {
                    // On a gateway timeout the token cached from the last successful call is used
                    // instead. A null result means there is nothing to open the machine with.
                    mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                    if (mToken != null) {
                        if (getTokenProcess == 2 || getTokenProcess == 3) {
                            //取不到新token时，使用本地token打开设备
                            if ("0".equals(AppConfig.OFFLINE)) {
                                dismissProgressDialog();
                                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                                scanBlueToothDevice();
                            }
                        } else {
                            progressBarOff();
                        }
                    } else {
                        progressBarOff();
                        dismissProgressDialog();
                    }
                    smartRrefreshLayout.finishRefresh(false);


                } else if (responseCode == 403) {//apiKey秘钥失效
                    progressBarOff();
                    requestNewApiKey(1, false, "");
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                dismissProgressDialogGetToken();
                tokenApiCalled = false;
                // Same fallback as the 504 branch. With no cached token, the low-signal dialog is
                // shown whatever getTokenProcess is.
                mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                if (mToken != null) {
                    if (getTokenProcess == 2 || getTokenProcess == 3) {
                        //取不到新token时，使用本地token打开设备
                        if ("0".equals(AppConfig.OFFLINE)) {
                            dismissProgressDialog();
                            CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                        } else {
                            openProgressDialog(getString(R.string.washboard_process_popup));
                            scanBlueToothDevice();
                        }
                    }
                } else {
                    dismissProgressDialog();
                    CommonDialog.openSingleDialog(mContext, "Network signal is too low", "Refresh the app in a good signal area and try again");
                }
            }
        });
    }
}
