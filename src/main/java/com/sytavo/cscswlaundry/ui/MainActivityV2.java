/*
 * Runs the home screen of a laundry payment app: it finds a machine over Bluetooth Low Energy,
 * pays for a cycle with a server-issued token, and tracks running cycles. A machine is chosen by
 * QR code, by typed number or from a room-status card. The app then fetches a token, scans for an
 * advertised name that matches, and connects through the bound BluetoothLeService. After that,
 * currentProcess steps through vendor check, price, start, firmware and info replies, which arrive
 * at mGattUpdateReceiver. Tokens returned by the machine are verified online, or queued in a JSON
 * file keyed by device name for later upload. A separate short scan reads the room code (src) from
 * nearby advertisements to load location and account data, and mHandler carries the scan and
 * progress timeouts.
 */
package com.sytavo.cscswlaundry.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.BindView;
import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.models.CheckMachine;
import com.sytavo.cscswlaundry.models.RoomStatus;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.Rotate3dAnimation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.gson.reflect.TypeToken;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import butterknife.ButterKnife;
import com.sytavo.cscswlaundry.adapters.CountDownAdapter;
import com.sytavo.cscswlaundry.utils.MMKVUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.iterable.iterableapi.IterableApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mmkv.MMKV;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import butterknife.OnClick;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.TokenResponse;
import com.sytavo.cscswlaundry.ui.addfuns.AddFundsActivity;
import com.sytavo.cscswlaundry.ui.autoRefill.AutoRefillV2Activity;
import com.sytavo.cscswlaundry.ui.home.MyAccountActivity;
import com.sytavo.cscswlaundry.ui.home.MyAccountWebActivity;
import com.sytavo.cscswlaundry.ui.myaccount.SelectLocationActivity;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.regex.Matcher;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.sytavo.cscswlaundry.models.AccountInfoResponse;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.responseModels.VerifyTokenResponse;
import com.sytavo.cscswlaundry.utils.LocationUtils;
import java.util.Iterator;
import android.app.AlertDialog;
import android.os.Message;
import android.widget.ScrollView;
import com.sytavo.cscswlaundry.models.CoinCollectionResponse;
import com.sytavo.cscswlaundry.responseModels.AutoRefillResponse;
import com.sytavo.cscswlaundry.responseModels.NewMessageResponse;
import com.sytavo.cscswlaundry.responseModels.WashboardKeyResponse;
import java.io.IOException;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.view.animation.Animation;
import com.sytavo.cscswlaundry.models.MachineTimerEvent;
import com.sytavo.cscswlaundry.models.NotifiMessage;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.net.Uri;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import com.sytavo.cscswlaundry.ui.home.FeedbackActivity;
import com.sytavo.cscswlaundry.utils.AnyOrientationCaptureActivity;
import android.widget.ImageView;
import com.sytavo.cscswlaundry.utils.LogToFile;

/**
 * Main screen: state constants, bound views, dialogs, Bluetooth scanning
 * objects and runtime flags used to scan laundry machines, handle tokens
 * and start cycles.
 */
public class MainActivityV2 extends BaseActivity implements Handler.Callback {
    /**
     * Values of currentProcess, the step the open Bluetooth session is waiting on. These numbers,
     * together with CHECK_VENDOR_ID, START_CYCLE_EXTEND and END_CYCLE declared further down, are
     * all distinct, so each complete machine reply reaches exactly one case of the switch in
     * mGattUpdateReceiver. MACHINE_IDLE is the value that disconnectBt and an unexpected
     * disconnect reset the session to.
     */
    static final int MACHINE_IDLE = 0;
    static final int GET_PRICE = 2;

    static final int GET_FIRMWARES_VERSION = 5;//获取固件版本
    static final int GET_INFORMATION_REMANIN_TIME = 6;//获取机器剩余时间
    static final int GET_INFORMATION_MACHINE_TYPE = 7;//获取机器类型
    static final int GET_INFORMATION_MACHINE_STATUS = 8;//获取机器状态
    static final int DO_COIN_COLLECTION = 9; // 投币
    static final int GET_ERROR_REPOET = 11; // 获取上报故障

    /**
     * Values of the reason extra in a close-system-dialogs broadcast. mHomeWatcherReceiver ends
     * any machine session when the reason is the home key or the recent-apps key.
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * Views bound by ButterKnife.bind in onCreate. They stay null until that call runs, so nothing
     * earlier in onCreate may touch them.
     */
    @BindView(R.id.badge_frame)
    FrameLayout badge_frame;
    @BindView(R.id.bottomsheet_background)
    RelativeLayout bottomSheetBackground;
    @BindView(R.id.card_2)
    CardView card_2;
    @BindView(R.id.card_4)
    CardView card_4;
    @BindView(R.id.ll_account)
    LinearLayout ll_account;
    @BindView(R.id.ll_enter_number)
    LinearLayout ll_enter_number;
    @BindView(R.id.ll_navi)
    LinearLayout ll_navi;
    @BindView(R.id.ll_scan_code)
    LinearLayout ll_scan_code;
    @BindView(R.id.ll_start_machine)
    LinearLayout ll_start_machine;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    @BindView(R.id.smartRrefreshLayout)
    SmartRefreshLayout smartRrefreshLayout;
    @BindView(R.id.tv_badge)
    TextView tv_badge;
    @BindView(R.id.tv_balance)
    TextView tv_balance;
    @BindView(R.id.tv_intro)
    TextView tv_intro;
    @BindView(R.id.tv_location_info)
    TextView tv_location_info;
    @BindView(R.id.tv_room_name_or_uln)
    TextView tv_room_name_or_uln;
    @BindView(R.id.tv_set_LaundryLocation)
    TextView tv_set_LaundryLocation;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;

    private String TAG = "MainActivityV2";
    /**
     * cycleDialog is the sheet kept open while GP is re-polled for a cycle card. cycleDialogOld is
     * the confirmation sheet for the same price code when the polling bit is clear. closeAllDialog
     * dismisses both.
     */
    private Dialog cycleDialog, cycleDialogOld;
    private Dialog priceDialog;


    /**
     * pulsesDialog is the sheet for machines priced by pulses. topOffDialog is the add-time sheet,
     * which dismissBottomDialog closes.
     */
    private Dialog pulsesDialog;
    private Dialog topOffDialog;


    /**
     * Non-cancelable spinner, created once in onCreate, shown while a machine is searched for or
     * while a start is in progress. Only openProgressDialog and dismissProgressDialog show and
     * hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true when a GATT connection is made and to false by disconnectBt, startScan and
     * openInputVendor. The options menu is invalidated on connect and on disconnect so it can
     * reflect the change.
     */
    private boolean mProgressed = false;

    /**
     * Reset at the start of every handleScanBTResult call and set when that one advertisement
     * matches the machine being searched for.
     */
    private boolean deviceFound = false;
    /**
     * True while a getToken or verifyToken call is in flight. refreshMainPage and mConnReceiver
     * skip starting another token call while it is set, so resume and connectivity events do not
     * stack requests.
     */
    private boolean tokenApiCalled = false;
    // Set when a new API key is fetched to repeat a request refused with 403; cleared by any other
    // reply, so each request gets one renewal.
    private boolean apiKeyRenewed = false;

    /**
     * Set when the matched advertisement is a stacked pair found by serial number. The label then
     * shown is stackLable instead of the last three name characters. disconnectBt clears it.
     */
    private boolean isStack = false;
    /**
     * True while a price, top-off or cycle choice waits on the user. If the link drops in that
     * state, the user is told the connection ended for inactivity instead of seeing the generic
     * message. Incoming data, a cancel, an insufficient-funds exit and every disconnect branch
     * clear it.
     */
    private boolean isTimeOut = false;

    /**
     * Set after a start succeeds. On the next disconnect it lets the rating prompt be offered when
     * the success counter is a multiple of START_TIMES.
     */
    private boolean isStartSucc = false;

    /**
     * Bound service that owns the GATT link and the scans. It is set in onServiceConnected and is
     * null before the binding completes, after onServiceDisconnected, and after onDestroy.
     */
    private BluetoothLeService mBluetoothLeService;

    /////////////////////////////////
    static final int SCAN_MACHINE = 1;
    static final int SCAN_CHECK_MACHINE = 3;  //<row_id> <vendor_id> <product_moniker> <check>
    static final int SCAN_IDEL = 4;

    /**
     * More currentProcess steps. START_CYCLE_EXTEND waits for the reply to SE, the start-or-extend
     * command. END_CYCLE waits for the reply to FC, sent after the server verified the start
     * token.
     */
    static final int START_CYCLE_EXTEND = 3;
    static final int END_CYCLE = 4;


    /**
     * currentProcess step that waits for the reply to VI, the first command sent once the
     * machine's services are discovered.
     */
    static final int CHECK_VENDOR_ID = 1;
    static final int GET_TOKEN_ON_CREATE = 1;  //get token soon after creation
    static final int GET_TOKEN_ON_SCAN = 2;    //get token soon after scan
    static final int GET_TOKEN_ON_INPUT = 3;   //get token after manual input
    static final int GET_TOKEN = 5;

    /**
     * SCAN_PERIOD is how long the check scan runs before its findings are uploaded
     * (TIMEOUT_MACHINE_ENTRY_ATTEMPT). SRC_SCAN_PERIOD is how long the room-code scan runs before
     * handleMessage falls back to a stored code.
     */
    static final long SCAN_PERIOD = 10000;
    static final long SRC_SCAN_PERIOD = 5000;
    /**
     * Each scan has two callback forms: a ScanCallback for API 21 and later, and a LeScanCallback
     * for earlier versions. The init methods create only the form that fits the running SDK, and
     * both fields are always passed together to startScan and stopScan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanBTCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback4SRC;
    private ScanCallback mScanCallback4SRC;
    private ScanCallback mScanCallback4Check;
    private BluetoothAdapter.LeScanCallback mLeScanCallback4Check;
    private ScanCallback mScanBTCallback;
    /**
     * True while the machine search runs. The search timeouts clear it, and so does each new entry
     * from a QR result or a room-status card.
     */
    private boolean mScanning;
    /**
     * Room code cut from the last matched advertisement; it is static, so it is shared across
     * instances of this screen. A non-empty value that differs from AppConfig.SRC marks a location
     * lookup still owed; mConnReceiver and the VI reply retry it, and requestLocationInfo clears
     * it once the server answers or the call fails.
     */
    static String srcTemp = "";
    private boolean startButtonEnable = false;   //startButton is clickable or not
    private boolean startButtonPressed = false;  //startButton is pressed, started cycle

    /**
     * Taken from bits 4 and 5 of the GP status byte. Either one makes the next RoomStatus offer
     * add time; canDoSuperCycle also marks super-cycle support. The top-off cancel button clears
     * both.
     */
    private boolean canDoTopOff = false;
    private boolean canDoSuperCycle = false;


    /**
     * When true, the reply to CO is followed by a GR error-report request. When false, the session
     * ends after the timing log.
     */
    private boolean sendGR = false;
    /**
     * pdialog is the horizontal bar shown while a token is fetched; TIMEOUT_SEARCHING_FOR_GT_CODE
     * moves it one step per second.
     */
    private ProgressDialog pdialog, progressDialogGetToken;
    /**
     * Set when a machine search starts from a QR code, a typed number or a fresh token. Cleared
     * once VI is sent. A disconnect while it is still set shows the unexpected-disconnect message,
     * because the link dropped before the exchange began.
     */
    private boolean startConnctBTSuccess = false;
    /**
     * Holds the hex text of reply fragments until the bytes form a whole packet. Cleared on each
     * new connection and after every complete packet.
     */
    private StringBuffer responseBuf = new StringBuffer();
    private StringBuffer responseBuf1 = new StringBuffer();
    /**
     * Success counter read back from ConfigManager after each start. The value -1, saved when the
     * user chooses to rate, is never incremented, so the multiple-of-32 prompt checks stop
     * matching.
     */
    private int currentCount;
    /**
     * Hex of the verification packet from the last SE reply. It is queued for background upload
     * when online verification fails or is not possible.
     */
    private String savedToken = "";
    private String targetDeviceName = "";
    private String targetDeviceNameToken = "";
    /**
     * Room id reported by the machine in its GV reply (entry type 2). It is saved as the used room
     * and matched against the stored room list.
     */
    private String readerRoomId = "";
    /**
     * Wall-clock deadline in milliseconds, set one minute after GP is first sent.
     */
    long timeout;
    /**
     * Amount shown on the sheet the user confirmed. It is passed to start analytics and starts at
     * $0.00.
     */
    private String startMachineMoney = "$0.00";


    /**
     * Analytics label for a start: "new start" unless an unfinished entry with the same label id
     * and serial already exists, which makes it "add time".
     */
    private String newOrAdd = "new start";

    /**
     * Either "qr" or "manual". It is saved to MMKV so that the room-card add-time path can reuse
     * the last choice.
     */
    private String machineEntryType = "";
    /**
     * Search keys read by handleScanBTResult: mDeviceSNO is a six-character serial, inputLabelId
     * is the typed or scanned label, mProductCode is a two-character product code, and
     * scanMachineNumQrCode is the three-digit number from a QR code. After a match, every key
     * except inputLabelId is cleared.
     */
    private String mDeviceSNO = "";
    private String inputLabelId = "";
    private String mProductCode = "";
    private String scanMachineNumQrCode = "";
    /**
     * Room text shown on the front face of the flipping room label; initAni's end handler puts it
     * back.
     */
    private String roomTxt = "";

    /**
     * Guards so that only one auto-refill request and one location request run at a time. Each
     * flag is reset on response or failure.
     */
    private boolean startGetAutoRefill = false;

    private boolean startGetLocation = false;


    /**
     * The rating prompt is offered when the success count is at least 32 and divisible by 32; for
     * example 32 or 64 match, but 40 does not.
     */
    static final int START_TIMES = 32;
    /**
     * Two halves of a flip of tv_room_name_or_uln. animationF turns the label from 0 to 90
     * degrees, the text swaps when it ends, and animationB turns it from -90 back to 0. initAni
     * builds both from the view's measured size.
     */
    private Rotate3dAnimation animationF;
    private Rotate3dAnimation animationB;
    /**
     * Which face the next flip shows: true shows the location ULN, false shows roomTxt.
     */
    private boolean showBack = false;
    /**
     * Set when a start reply is sent to the server for verification. While it is set and the
     * session is still at START_CYCLE_EXTEND, a successful verification sends the returned token
     * to the machine with FC and then clears the flag.
     */
    private boolean bBleStartCycleProcess = false;
    private int mHeight;

    /**
     * True when the SE reply has more than six bytes and byte 5 is not 0x11. It decides whether
     * the saved token is queued with the UPDATE- prefix, which keeps at most one such entry per
     * device.
     */
    private boolean canUpdate = false;
    /**
     * Label of a stacked pair, built in handleScanBTResult as the machine number, "/#" and the
     * next number, for example "041/#042".
     */
    private String stackLable = "";
    /**
     * Machine number typed by the user after zero-padding; handleScanBTResult compares it with the
     * last three characters of each name.
     */
    private String inputMachineNum = "";

    /**
     * Price from the last GP reply, kept as an integer string. The pulse sheet multiplies it by
     * pulses for both the shown amount and the value sent.
     */
    private String pulseMoney = "";

    /**
     * Before a connection it holds the search key (typed number, QR number or serial). After a
     * match it holds the full advertised name, which labels the sheet and keys bgUploadMap.
     */
    private String mDeviceName = "";


    /**
     * Price and top-off minutes from the last GP reply. topOffTime is "0" unless the top-off or
     * super-cycle bit was set, because otherwise byte 11 is not copied.
     */
    private String topOffMoneyNeeded = "";
    private String topOffTime = "";
    /**
     * Intent extra. When present, onServiceConnected refreshes user info instead of starting the
     * room-code scan.
     */
    private String selectSRC = "";
    private String labelID = "";

    /**
     * Number of pulses chosen on the pulse sheet, kept between 1 and 30 by the plus and minus
     * buttons.
     */
    private int pulses = 1;

    private int machineNotFoundType = 1;  //1 qrcode is not a machine, 2 machine is off line
    private int currentProcess = MACHINE_IDLE;

    /**
     * Map from device name to tokens waiting for background verification. It is mirrored to a file
     * through Utils.writeStringToFile and reloaded from that file on each GATT connection. Entries
     * prefixed UPDATE- are sent without the prefix.
     */
    private HashMap<String, ArrayList<String>> bgUploadMap;
    /**
     * The four vendor-id bytes taken from the token. They are resent with every GP, including the
     * timed resends and the confirm-sheet resend.
     */
    private byte[] gpData;
    /**
     * Current token bytes decoded from AppConfig.VALUE_TOKEN. They are appended after the price in
     * every SE payload, so a start needs a token.
     */
    private byte[] mToken;
    /**
     * The two price bytes from the last GP reply (bytes 6 and 7). They are placed before the token
     * in SE, and a price-mismatch reply overwrites them.
     */
    private byte[] mVendPrice;
    private int mWidth;
    /**
     * Byte 9 of the VI reply, or a single zero byte when the reply is shorter than 10 bytes.
     */
    private byte[] machineType;
    /**
     * Current step of the token bar. openProgressDialogGetToken resets it to 0.
     */
    private int tokenProgress;

    /**
     * Price code made of two 0xFF bytes. A GP reply carrying it leads to a cycle-card sheet
     * instead of a priced start.
     */
    private byte[] magTagCode = {-1, -1};
    /**
     * A VI machine-type byte equal to this value (7) sends the GP reply to the pulse sheet.
     */
    private byte[] pulsesCode = {7};
    /**
     * Built on the main looper with this activity as its callback, so every posted timeout runs
     * handleMessage on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Names found by the check scan, keyed by device address so each device appears once; a later
     * advertisement from the same address replaces its entry. uploadCheckMachine reads the map and
     * clears it after uploading.
     */
    private HashMap<String, CheckMachine> checkMachineMap = new HashMap<>();
    /**
     * Room codes seen by the SRC scan. A code is accepted on its second sighting, or at once when
     * it equals the stored SRC.
     */
    private HashSet<String> srcSet = new HashSet<>();

    /**
     * RoomStatus built from the GV and GI replies of the current start, then merged into the
     * shared countdown data.
     */
    private RoomStatus mStatus = new RoomStatus();
    Thread mThread = null;

    /**
     * Millisecond timestamps and whole-second spans for the start timing log: the token request,
     * the scan start, service discovery and the CO reply.
     */
    private long getTokenTime = 0;
    private long scanStartTime = 0;
    private long scanEndTime = 0;
    private long scanUpTime = 0;
    private long scanSeconds = 0;
    private long startSeconds = 0;
    private long getTokenSeconds = 0;
    /**
     * regex admits only alphanumeric room codes; pattern matches digit-only text. Both are used to
     * filter advertised names.
     */
    String regex = "^[a-z0-9A-Z]+$";
    Pattern pattern = Pattern.compile("[0-9]*");

    /**
     * Handles the adapter state and the broadcasts from BluetoothLeService. It is registered in
     * onResume and removed in onPause, so machine replies are processed only while this screen is
     * in front, and onPause ends the session anyway.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtils.e(TAG, "广播: " + action);

            // Only the off state acts: open sheets are closed and pending scan, check and
            // token-bar timeouts are cancelled.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF: {
                        LogUtils.e(TAG, "onReceive---------蓝牙已经关闭");
                        closeAllDialog();
                        handlerRemoveMessage();
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        LogUtils.e(TAG, "onReceive---------蓝牙正在关闭中");
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        LogUtils.e(TAG, "onReceive---------蓝牙已经打开");
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        LogUtils.e(TAG, "onReceive---------蓝牙正在打开中");
                        break;
                    }
                    default:
                        break;
                }
            } else if ("com.ubix.kiosoft.ACTION_GATT_CONNECTED".equals(action)) {
                // Each new connection starts with no recorded successful start and no fragment
                // left from a dropped link. The background upload map is reloaded from file, or
                // started empty when the file holds nothing.
                isStartSucc = false;
                responseBuf.setLength(0);

                mProgressed = true;
                invalidateOptionsMenu();

                String str = Utils.readStringFromFile();
                if (TextUtils.isEmpty(str)) {
                    bgUploadMap = new HashMap<String, ArrayList<String>>();
                } else {
                    bgUploadMap = gson.fromJson(
                            str,
                            new TypeToken<HashMap<String, ArrayList<String>>>() {
                            }.getType());
                }
                LogUtils.d(TAG, "Connected==" + str + "    bgUploadMap==" + bgUploadMap);


                // Counts a successful machine entry under the entry type chosen when the search
                // began.
                AnalyticsUtil.machineEntrySuccess(mContext,
                        machineEntryType, "", AppConfig.LOCATION_ULN, "");
            } else if ("com.ubix.kiosoft.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A normal disconnect. If a choice was waiting on the user (isTimeOut), the
                // inactivity message is shown and its dismissal tears down any remaining dialogs.
                dismissProgressDialog();
                if (isTimeOut) {
                    CommonDialog.openSingleDialog(MainActivityV2.this, "", "Connection was terminated due to inactivity",
                            null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    closeAllDialog();
                                    disconnectBt();
                                }
                            });
                }
                isTimeOut = false;
                LogUtils.d(TAG, "Disconnected");
                invalidateOptionsMenu();
                // After a successful start, a count of 32, 64 and so on triggers the rating prompt
                // when online. LAUNDRY_PORTAL_VERSION below 2300 picks showRatingDialog; anything
                // else picks showRatingDialogNew.
                if (isStartSucc) {
                    if (currentCount >= START_TIMES && currentCount % START_TIMES == 0 && Utils.isNetworkAvailable(mContext)) {
                        isStartSucc = false;
                        if (2300 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                            showRatingDialog();
                        } else {
                            showRatingDialogNew();
                        }
                    }
                }

                // Still set means VI was never sent, so the link dropped during setup and the user
                // is told the disconnect was unexpected.
                if (startConnctBTSuccess) {
                    startConnctBTSuccess = false;
                    CommonDialog.openSingleDialog(mContext,
                            getString(R.string.err_unexpected_disconnect_title),
                            getString(R.string.err_unexpected_disconnect_msg));
                }
            } else if ("com.ubix.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT".equals(action)) {
                // The link dropped without disconnectBt. Sheets are closed, the user sees either
                // the inactivity message or the unexpected-disconnect message (nothing is shown if
                // the activity is finishing), and currentProcess returns to MACHINE_IDLE.
                LogUtils.d(TAG, "onReceive: UNEXPECTED_DISCONNECT");

                dismissBottomDialog();
                dismissPriceDialog();

                dismissProgressDialog();
                if (!isFinishing()) {
                    if (isTimeOut) {
                        CommonDialog.openSingleDialog(MainActivityV2.this, "", "Connection was terminated due to inactivity",
                                null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        closeAllDialog();
                                        disconnectBt();
                                    }
                                });
                    } else {
                        CommonDialog.openSingleDialog(mContext,
                                getString(R.string.err_unexpected_disconnect_title),
                                getString(R.string.err_unexpected_disconnect_msg));
                    }

                }
                isTimeOut = false;
                currentProcess = MACHINE_IDLE;
            } else if ("com.ubix.kiosoft.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Service发现
                LogUtils.d(TAG, "onReceive: SERVICES_DISCOVERED");
                // The machine is connected, so the search scan is stopped and the stored token
                // decoded. A session cannot continue without token bytes, because the VI reply
                // takes the vendor id from bytes 6 to 9 of the token.
                mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
                mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                if (mToken == null || mToken.length == 0) {
                    CommonDialog.openSingleDialog(mContext,
                            "Invalid Token",
                            "Token data is not valid.\nPlease try again.", null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dismissProgressDialog();
                                    LogUtils.d("Disconnect", "in token data not valid");
                                    mBluetoothLeService.disconnect();
                                }
                            });
                } else {
                    // scanSeconds: whole seconds from scanStartTime to service discovery. It is
                    // only logged, after the CO reply.
                    scanEndTime = System.currentTimeMillis();
                    scanSeconds = (scanEndTime - scanStartTime) / 1000;

                    // VI carries the vendor id built by sendVI. A successful send clears
                    // startConnctBTSuccess, since the exchange has begun, and moves the session to
                    // CHECK_VENDOR_ID. A failed send shows a message and disconnects.
                    if (mBluetoothLeService.sendData(sendVI(), "VI")) {
                        startConnctBTSuccess = false;
                        currentProcess = CHECK_VENDOR_ID;
                    } else {
                        LogUtils.w(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                        if (isTimeOut) {
                            CommonDialog.openSingleDialog(MainActivityV2.this, "",
                                    "Connection was terminated due to inactivity",
                                    null, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            closeAllDialog();
                                            disconnectBt();
                                        }
                                    });
                        } else {
                            CommonDialog.openSingleDialog(mContext,
                                    getString(R.string.err_cannot_connect_title),
                                    getString(R.string.err_cannot_connect_msg));
                        }
                        disconnectBt();
                    }
                }

            } else if ("com.ubix.kiosoft.ACTION_GATT_SERVICES_ERROR".equals(action)) {
                LogUtils.d(TAG, "onReceive: SERVICES_ERROR");
                CommonDialog.openSingleDialog(mContext,
                        "UUID doesn\'t match",
                        "Bluetooth Service UUID doesn\'t match\nUUID: 0000ffe0-0000-1000-8000-00805f9b34fb", null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                disconnectBt();
                            }
                        });
            } else if ("com.ubix.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR".equals(action)) {
                LogUtils.d(TAG, "onReceive: CHARACTERISTIC_ERROR");
                CommonDialog.openSingleDialog(mContext,
                        "UUID doesn\'t match",
                        "Bluetooth Characteristic UUID doesn\'t match\nUUID: 0000ffe1-0000-1000-8000-00805f9b34fb", null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                disconnectBt();
                            }
                        });
            } else if ("com.ubix.kiosoft.ACTION_DATA_AVAILABLE".equals(action)) {
                // Any data from the machine clears isTimeOut.
                LogUtils.d(TAG, "onReceive: DATA_AVAILABLE,currentProcess==" + currentProcess);
                isTimeOut = false;
            } else if ("com.ubix.kiosoft.ACTION_DATA_RETURNED".equals(action)) {
                // A reply can arrive in several fragments. Each fragment's hex text is appended to
                // both buffers, and the joined text is decoded again on every arrival.
                LogUtils.d(TAG, "onReceive: DATA_RETURNED");
                responseBuf.append(intent.getStringExtra("com.ubix.kiosoft.EXTRA_DATA"));
                responseBuf1.append(intent.getStringExtra("com.ubix.kiosoft.EXTRA_DATA"));
                LogUtils.i(TAG, "onReceive: responseBuf.toString()==" + responseBuf.toString());

                // Spaces are stripped before hex decoding.
                String tmp = responseBuf.toString().replace(" ", "");
                byte[] tmpByte = Utils.hexStringToByteArray(tmp);
                byte[] machineByte = new byte[2];
                byte[] muStatus = new byte[1];
                byte[] autoTopOff = new byte[1];

                LogUtils.i(TAG, "onReceive: tmpByte==" + Arrays.toString(tmpByte));
                // 收到完整的数据包后再处理
                if ((tmpByte.length - 5) == Utils.getLengthFromToken(tmpByte)) {

                    responseBuf.setLength(0);
                    // responseBuf1 keeps its text through the GV step and is emptied after every
                    // other complete packet.
                    if (currentProcess != GET_FIRMWARES_VERSION) {
                        responseBuf1.setLength(0);
                    }

                    // Utils.checkErrorcode judges the packet. When it fails, the session ends and
                    // no step runs for this reply.
                    if (!Utils.checkErrorcode(mContext, tmpByte)) {
                        disconnectBt();
                    } else {
                        byte[] vendorIdBytes = new byte[4];
                        Utils.printByteAsHex(tmpByte, "Packet from Device");
                        // Each case handles the reply to the command sent in the previous step,
                        // then sends the next command and sets currentProcess only after that send
                        // succeeds, so the next reply reaches the matching case.
                        switch (currentProcess) {
                            case CHECK_VENDOR_ID:// 发送VI的反馈
                                LogUtils.d(TAG, "Check Vendor Id");
                                // The vendor id sent with GP comes from token bytes 6 to 9. With
                                // no token, four zero bytes are sent instead.
                                for (int i = 0; i < 4; i++) {
                                    if (mToken == null) {
                                        vendorIdBytes[i] = (byte) 0x00;
                                    } else {
                                        vendorIdBytes[i] = mToken[i + 6];
                                    }
                                }
                                gpData = vendorIdBytes;

                                LogUtils.w(TAG, "tmpByte.length==" + tmpByte.length);
                                // The machine type is byte 9 of the VI reply when present.
                                // GET_PRICE compares it with pulsesCode.
                                machineType = new byte[1];
                                if (tmpByte.length >= 10) {
                                    System.arraycopy(tmpByte, 9, machineType, 0, 1);
                                }

                                if (mBluetoothLeService.sendData(vendorIdBytes, "GP")) {
                                    // The one-minute deadline only limits the cycle-card
                                    // re-polling in step 2.
                                    // 现在时间加上1分钟就是超时时间，下面的postDelayed如果超过这个时间就不再发送
                                    timeout = System.currentTimeMillis() + 60000;
                                    currentProcess = GET_PRICE;
                                } else {
                                    LogUtils.w(TAG, "CHECK_VENDOR_ID");
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_connect_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }
                                // A room code taken from the matched name that is not yet the
                                // stored SRC starts a location lookup here, whether or not GP was
                                // sent.
                                if (!TextUtils.isEmpty(srcTemp) && !srcTemp.equals(AppConfig.SRC)) {
                                    LogUtils.e("接口", "getLocation 发送 VI 成功");
                                    requestLocationInfo(srcTemp);
                                }
                                break;
                            case GET_PRICE:// 发送GP的反馈
                                // From here the session waits on the user's choice, so a drop now
                                // reads as inactivity.
                                isTimeOut = true;
                                mVendPrice = new byte[2];
                                // Reply offsets used below: price at bytes 6 and 7 and status
                                // flags at byte 8. When top-off or super cycle is offered, two
                                // more bytes at 9 and 10 and the top-off minutes at byte 11
                                // follow.
                                System.arraycopy(tmpByte, 6, mVendPrice, 0, 2);
                                System.arraycopy(tmpByte, 8, muStatus, 0, 1);// 机器状态信息

                                byte b = muStatus[0];

                                Utils.printByteAsHex(mVendPrice, "GET_PRICE,Vendor Price");
                                String price = Utils.getPriceFromValue(tmpByte);
                                // 将投币价格保存全局变量中
                                pulseMoney = price;
                                Utils.printByteAsHex(mVendPrice);

                                LogUtils.w(TAG, "mVendPrice " + Utils.byteToHexString(mVendPrice));

                                LogUtils.w(TAG, "b & 2 =  " + (b & 2));

                                // The status byte is written out as an 8-character binary string,
                                // most significant bit first, so character k is bit 7-k. Example:
                                // 0x2C gives 00101100, so super cycle (char 2), start pressed
                                // (char 4) and start enabled (char 5) are set, and top-off (char
                                // 3) is not.
                                String hString = Utils.byteToHexString(muStatus);
                                int statusInt = Integer.parseInt(hString, 16);
                                String binaryStatus = Integer.toBinaryString(statusInt);

                                // 补齐为8位二进制串
                                String statusBits = "";
                                for (int n = 0; n < 8 - binaryStatus.length(); n++) {
                                    statusBits += "0";
                                }
                                statusBits += binaryStatus;

                                startButtonEnable = "1".equals(statusBits.substring(5, 6));
                                startButtonPressed = "1".equals(statusBits.substring(4, 5));

                                canDoTopOff = "1".equals(statusBits.substring(3, 4));
                                canDoSuperCycle = "1".equals(statusBits.substring(2, 3));

                                if (canDoTopOff || canDoSuperCycle) {
                                    System.arraycopy(tmpByte, 9, machineByte, 0, 2);
                                    System.arraycopy(tmpByte, 11, autoTopOff, 0, 1);
                                }

                                // The top-off amount equals the GP price. The minutes come from
                                // byte 11, read as a signed decimal, and stay "0" when that byte
                                // was not copied.
                                topOffMoneyNeeded = price;
                                topOffTime = String.valueOf(autoTopOff[0]);

                                LogUtils.e(TAG, "onReceive: canDoTopOff==" + canDoTopOff + "   canDoSuperCycle==" + canDoSuperCycle);

                                // A final copy of the vendor id for the delayed resend below.
                                final byte[] vendorIdBytes1 = gpData;
                                // Four outcomes. Price 0xFFFF with status bit 1 set polls for a
                                // cycle card. Price 0xFFFF without that bit asks for confirmation.
                                // Machine type 7 uses the pulse sheet. Anything else shows the
                                // fixed price.
                                if (Arrays.equals(magTagCode, mVendPrice) && (b & 2) != 0) {// Cycle卡
                                    // The cycle sheet opens on the first such reply. Each later
                                    // reply only re-arms the 2-second GP resend while the
                                    // one-minute deadline lasts. After the deadline, the session
                                    // ends, the sheet closes and onReceive returns.
                                    if (cycleDialog == null || !cycleDialog.isShowing()) {
                                        openCycleDialog(mContext, gpData);
                                    }
                                    if (System.currentTimeMillis() < timeout) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBluetoothLeService.sendData(vendorIdBytes1, "GP");
                                            }
                                        }, 2000);
                                    } else {
                                        disconnectBt();
                                        dismissSelectcycleDialog();
                                        return;
                                    }
                                } else if (Arrays.equals(magTagCode, mVendPrice)) {
                                    openConfirmCycleDialog(gpData);
                                } else if (Arrays.equals(pulsesCode, machineType)) {// 投币
                                    LogUtils.w(TAG, "AppConfig.ACNT_BALANCE==" + AppConfig.ACNT_BALANCE);
                                    LogUtils.w(TAG, "pulseMoney==" + pulseMoney);
                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,
                                            pulseMoney)) {
                                        // A pending add-time request from a room-status card
                                        // (listRoomStatus) goes to the top-off sheet instead of
                                        // the start sheet.
                                        if (listRoomStatus != null && listRoomStatus.isAddTime()) {
                                            openTopOffDialog();
                                            return;
                                        }
                                        // Label shown on the sheet: the last three characters of
                                        // mDeviceName (a name ending in 217 gives 217), replaced
                                        // by stackLable for a stacked pair, or by the number the
                                        // user entered or scanned.
                                        String labelID = mDeviceName.length() > 3 ? mDeviceName.substring(mDeviceName.length() - 3) : mDeviceName;

                                        MainActivityV2.this.labelID = labelID;

                                        if (isStack) {
                                            MainActivityV2.this.labelID = stackLable;
                                        } else if (!TextUtils.isEmpty(inputLabelId)) {
                                            MainActivityV2.this.labelID = inputLabelId;
                                        }

                                        openPulseDialog(mContext, MainActivityV2.this.labelID);
                                    } else {// 余额不足
                                        // Too little balance ends the session. isTimeOut is
                                        // cleared first so that the disconnect this causes does
                                        // not show the inactivity message.
                                        isTimeOut = false;
                                        CommonDialog.openSingleDialog(mContext,
                                                "Insufficient funds",
                                                "Please refill your account");
                                        disconnectBt();
                                    }
                                } else {
                                    // Fixed-price path. It follows the same add-time and label
                                    // rules as the pulse path, but the balance check uses the GP
                                    // price itself.
                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,
                                            price)) {
                                        if (listRoomStatus != null && listRoomStatus.isAddTime()) {
                                            openTopOffDialog();
                                            return;
                                        }
                                        String labelID = mDeviceName.length() > 3 ? mDeviceName.substring(mDeviceName.length() - 3) : mDeviceName;

                                        MainActivityV2.this.labelID = labelID;

                                        if (isStack) {
                                            MainActivityV2.this.labelID = stackLable;
                                        } else if (!TextUtils.isEmpty(inputLabelId)) {
                                            MainActivityV2.this.labelID = inputLabelId;
                                        }

                                        openPriceDialog(Utils.formatMoney(price), MainActivityV2.this.labelID);
                                    } else {
                                        isTimeOut = false;
                                        CommonDialog.openSingleDialog(mContext,
                                                "Insufficient funds",
                                                "Please refill your account");

                                        disconnectBt();
                                    }
                                }
                                break;
                            // Reply to SE. Utils.packVerify takes from it the packet that is later
                            // sent for verification. A price mismatch means the machine wants a
                            // different amount, so the new price replaces mVendPrice and the sheet
                            // is shown again; the step stays START_CYCLE_EXTEND until OK resends
                            // SE.
                            case START_CYCLE_EXTEND:

                                isTimeOut = false;
                                LogUtils.d(TAG, "Start Cycle Extend");
                                byte[] packVerify = Utils.packVerify(tmpByte);
                                if (Utils.priceMismached(tmpByte)) {
                                    System.arraycopy(tmpByte, 6, mVendPrice, 0, 2);
                                    String price_er = Utils.getPriceFromValue(tmpByte);
                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,
                                            price_er)) {
                                        openPriceDialog(Utils.formatMoney(price_er), labelID);
                                    } else {
                                        isTimeOut = false;
                                        CommonDialog.openSingleDialog(mContext,
                                                "Insufficient funds",
                                                "Please refill your account");
                                        disconnectBt();
                                    }
                                } else {
                                    // Otherwise the reply carries an updated token. It replaces
                                    // the stored token, and the balance read from it becomes the
                                    // stored and shown balance.
                                    ConfigManager.saveValueToken(Utils.getMyTFromTs(packVerify));
                                    mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                                    String balance = Utils.getBalanceFromValue(mToken, false);
                                    ConfigManager.saveAcntBalance(balance);
                                    LogUtils.d(TAG, "acntBal===" + balance + "  AppConfig.ACNT_BALANCE===" + AppConfig.ACNT_BALANCE);
                                    LogUtils.e(TAG, "acntBal===  " + AppConfig.ACNT_BALANCE);
                                    setBalanceContent();

                                    // The verification packet's hex is stored in the token list,
                                    // which verifyToken clears on success, and kept in savedToken
                                    // for the offline queue.
                                    String Token = Utils.byteToHexString(packVerify);
                                    ConfigManager.saveTokenList(Token);
                                    LogUtils.e(TAG, "onReceive: 准备上传的Token已保存");
                                    savedToken = Token;
                                    LogUtils.e(TAG, "onReceive: tmpByte[5]==" + tmpByte[5]);
                                    if (tmpByte.length > 6 && tmpByte[5] != 0x11) {
                                        canUpdate = true;
                                    } else {
                                        canUpdate = false;
                                    }
                                    // Online, verifyToken runs and its success sends the result to
                                    // the machine with FC. Offline, the token is queued for
                                    // background upload and the flow goes straight to GV. The
                                    // NeedShowDialog flag is saved as true or false to match.
                                    if (isNetworkAvailable()) {
                                        bBleStartCycleProcess = true;
                                        LogUtils.e("接口", "verifyToken START_CYCLE_EXTEND");
                                        requestverifyToken();
                                        ConfigManager.saveNeedShowDialog(true);
                                    } else {
                                        saveUpdateToken(canUpdate, savedToken);
                                        ConfigManager.saveNeedShowDialog(false);
                                        /**
                                         * 离线的时候，获取固件版本信息
                                         */
                                        if (mBluetoothLeService.sendData(null, "GV")) {
                                            currentProcess = GET_FIRMWARES_VERSION;
                                        } else {
                                            CommonDialog.openSingleDialog(mContext,
                                                    getString(R.string.err_cannot_get_information_title),
                                                    getString(R.string.err_cannot_connect_msg));
                                            disconnectBt();
                                        }
                                    }
                                }
                                break;
                            // Reply to FC. The next step asks the machine for its identity fields
                            // with GV.
                            case END_CYCLE:

                                isTimeOut = false;
                                LogUtils.i(TAG, "onReceive: END_CYCLE");

                                if (mBluetoothLeService.sendData(null, "GV")) {
                                    currentProcess = GET_FIRMWARES_VERSION;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }
                                break;
                            // Reply to GV. A fresh RoomStatus is built from the flags collected at
                            // GP plus the typed fields in this packet, and then the remaining time
                            // is requested.
                            case GET_FIRMWARES_VERSION:
                                int size;
                                int iCount; // 计数
                                byte nLength = 0; // 长度

                                LogUtils.i(TAG, "onReceive: GET_FIRMWARES_VERSION");
                                mStatus = new RoomStatus();

                                // When this start adds time from a card and super cycle was
                                // offered, CountDownActivity.oneMinDownTime is cancelled and super
                                // cycle is no longer offered on the updated entry.
                                if (listRoomStatus != null && listRoomStatus.isAddTime() && canDoSuperCycle) {
                                    if (CountDownActivity.oneMinDownTime != null) {
                                        CountDownActivity.oneMinDownTime.cancel();
                                    }
                                    canDoSuperCycle = false;
                                }

                                if (canDoSuperCycle) {
                                    mStatus.setSupportSuperCycle(true);
                                } else {
                                    mStatus.setSupportSuperCycle(false);
                                }
                                if (canDoTopOff || canDoSuperCycle) {
                                    mStatus.setAddTime(true);
                                } else {
                                    mStatus.setAddTime(false);
                                }
                                // The top-off minutes carry over from the GP reply, so the card
                                // can later judge whether more time may be added.
                                mStatus.setTopffTime(topOffTime);

                                // 逐项解析: [类型][长度][内容...]
                                for (iCount = 0, size = 7; tmpByte.length > 6 && iCount < tmpByte[6]; iCount++) {
                                    size += nLength;
                                    if (size + 1 >= tmpByte.length) {
                                        break;
                                    }
                                    nLength = tmpByte[size + 1];
                                    if (nLength < 0 || size + 1 + nLength >= tmpByte.length) {
                                        break;
                                    }
                                    LogUtils.i(TAG, "onReceive: position==" + size + "  subCount==" + nLength);
                                    // Type 1 is the location ULN, 2 the reader room id, 3 the
                                    // machine id, 4 the label id and 14 the serial; any other type
                                    // is skipped. The type is compared as a decimal value, and
                                    // each content byte becomes one character, with zero bytes
                                    // dropped.
                                    if (String.valueOf(tmpByte[size]).equals("1")) {
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 1; i <= nLength; i++) {
                                            if (tmpByte[size + i + 1] != 0) {
                                                buffer.append((char) Integer.parseInt(String.valueOf(tmpByte[size + i + 1])));
                                            }
                                        }
                                        // location id
                                        AppConfig.LOCATION_ULN = buffer.toString();
                                        ConfigManager.saveLocationInfo();
                                        LogUtils.i(TAG, "locationId --> " + buffer.toString());
                                    } else if (String.valueOf(tmpByte[size]).equals("2")) {
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 1; i <= nLength; i++) {
                                            if (tmpByte[size + i + 1] != 0) {
                                                buffer.append((char) Integer.parseInt(String.valueOf(tmpByte[size + i + 1])));
                                            }
                                        }
                                        // reader room id

                                        readerRoomId = buffer.toString();

                                        LogUtils.i(TAG, "onReceive: readerRoomId==" + readerRoomId);
                                        // Saving the used room id makes updateHomeInfo show this
                                        // room. The call that follows delays that card's
                                        // machine-status request by one minute.
                                        ConfigManager.saveUsedRoomId(readerRoomId);

                                        // 执行获取房间信息
                                        updateHomeInfo(60000);
                                        // The room name comes from the stored room list when an
                                        // entry's roomIdTrue matches. Otherwise, or when the list
                                        // is missing or cannot be read, the name is "Room Number:
                                        // " plus the id. This name later keys statusMap and the
                                        // countdown timers.
                                        try {
                                            List<LocationResponse.Room> list = ConfigManager.getRoomList();
                                            LogUtils.i(TAG, "onReceive: list==" + list);
                                            if (list != null && list.size() > 0) {
                                                for (int i = 0; i < list.size(); i++) {
                                                    LocationResponse.Room room = list.get(i);
                                                    if (room != null) {
                                                        if (readerRoomId.equals(room.roomIdTrue)) {
                                                            mStatus.setRoomName("Room Name: " + room.roomName);
                                                            break;
                                                        } else {
                                                            mStatus.setRoomName("Room Number: " + readerRoomId);
                                                        }
                                                    }
                                                }
                                            } else {
                                                mStatus.setRoomName("Room Number: " + readerRoomId);
                                            }
                                        } catch (Exception e) {
                                            mStatus.setRoomName("Room Number: " + readerRoomId);
                                            LogUtils.i(TAG, "onReceive: catch==" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    } else if (String.valueOf(tmpByte[size]).equals("3")) {
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 1; i <= nLength; i++) {
                                            if (tmpByte[size + i + 1] != 0) {
                                                buffer.append((char) Integer.parseInt(String.valueOf(tmpByte[size + i + 1])));
                                            }
                                        }
                                        LogUtils.i(TAG, "machine_id --> " + buffer.toString());
                                        mStatus.setMachineId(buffer.toString());
                                    } else if (String.valueOf(tmpByte[size]).equals("4")) {
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 1; i <= nLength; i++) {
                                            if (tmpByte[size + i + 1] != 0) {
                                                buffer.append((char) Integer.parseInt(String.valueOf(tmpByte[size + i + 1])));
                                            }
                                        }
                                        LogUtils.i(TAG, "machine_label_id --> " + buffer.toString());
                                        mStatus.setLabelId(buffer.toString());
                                    } else if (String.valueOf(tmpByte[size]).equals("14")) {
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 1; i <= nLength; i++) {
                                            if (tmpByte[size + i + 1] != 0) {
                                                buffer.append((char) Integer.parseInt(String.valueOf(tmpByte[size + i + 1])));
                                            }
                                        }
                                        mStatus.setSn(buffer.toString());
                                        LogUtils.i(TAG, "onReceive: sn==" + buffer.toString());
                                    }

                                    // Moves past the type and length bytes; the content length is
                                    // added at the top of the next pass.
                                    size += 1 + 1;
                                }

                                // 获取剩余时间
                                if (mBluetoothLeService.sendData(new byte[]{0x00}, "GI")) {
                                    currentProcess = GET_INFORMATION_REMANIN_TIME;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }

                                break;
                            case GET_INFORMATION_REMANIN_TIME:
                                // Byte 7 is the remaining minutes. For example, 45 becomes 45 * 60
                                // * 1000 = 2,700,000 ms.
                                if (tmpByte.length >= 8 && tmpByte[5] == 0x00 && tmpByte[6] == 0x00) {
                                    long remainingTime = Long.parseLong(String.valueOf(tmpByte[7])) * 1000 * 60;
                                    mStatus.setRemainingTime(remainingTime);
                                    LogUtils.i(TAG, "mStatus :剩余时间 " + mStatus.getRemainingTime() / 60 / 1000);
                                }
                                if (mBluetoothLeService.sendData(new byte[]{0x01}, "GI")) {
                                    currentProcess = GET_INFORMATION_MACHINE_TYPE;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }

                                break;
                            case GET_INFORMATION_MACHINE_TYPE:
                                // Type values other than 0 and 1 stay as their decimal text.
                                if (tmpByte.length >= 8 && tmpByte[5] == 0x00 && tmpByte[6] == 0x01) {
                                    mStatus.setMachineType(String.valueOf(Integer.parseInt(String.valueOf(tmpByte[7]))));
                                    // 0：烘干机   1：洗衣机
                                    if ("0".equals(mStatus.getMachineType())) {
                                        mStatus.setMachineType("Dryer");
                                    } else if ("1".equals(mStatus.getMachineType())) {
                                        mStatus.setMachineType("Washer");
                                    }
                                }
                                if (mBluetoothLeService.sendData(new byte[]{0x02}, "GI")) {
                                    currentProcess = GET_INFORMATION_MACHINE_STATUS;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }

                                break;
                            // Reply to CO. When online and byte 5 is zero, the coin data inside
                            // the reply is uploaded.
                            case DO_COIN_COLLECTION:
                                if (Utils.isNetworkAvailable(mContext) && tmpByte.length >= 6
                                        && tmpByte[5] == 0) {
                                    requsetCoinCollectResult(tmpByte);
                                }
                                // With sendGR set, an 8-byte zero GR request asks for the error
                                // report and the session waits for it. Without it, the timings are
                                // logged and the session ends.
                                if (sendGR) {
                                    byte[] grRequest = new byte[8];
                                    mBluetoothLeService.sendData(grRequest, "GR");
                                    currentProcess = GET_ERROR_REPOET;
                                    break;
                                } else {
                                    scanUpTime = System.currentTimeMillis();
                                    // startSeconds: whole seconds from service discovery to this
                                    // reply.
                                    startSeconds = (scanUpTime - scanEndTime) / 1000;

                                    // Example: a token requested at 0 s, a scan started at 2.5 s,
                                    // services found at 6.9 s and the CO reply at 12 s give 2, 4
                                    // and 5 seconds, because integer division drops the fractions.
                                    LogUtils.i("TimeLog", "getToken时间 " + getTokenSeconds + "秒," +
                                            "扫描时间: " + scanSeconds + "秒," +
                                            "启动时间: " + startSeconds + "秒");

                                    disconnectBt();
                                    break;
                                }

                            // Reply to GR. The report is uploaded when its first result byte is
                            // positive, and then the session ends.
                            case GET_ERROR_REPOET:
                                dealErrorReportResult(tmpByte);
                                disconnectBt();
                                break;
                            // After the status is stored, control falls through into default,
                            // which records the started cycle.
                            case GET_INFORMATION_MACHINE_STATUS:
                                LogUtils.i(TAG, "onReceive: GET_INFORMATION_MACHINE_STATUS");

                                if (tmpByte.length >= 8 && tmpByte[5] == 0x00 && tmpByte[6] == 0x02) {
                                    mStatus.setMachineStatus(String.valueOf(Integer.parseInt(String.valueOf(tmpByte[7]))));
                                }
                                // 继续执行启动成功后的处理

                            default:

                                // Default finishes a start: analytics, merging mStatus into
                                // CountDownActivity's shared data, a countdown, saving, a toast,
                                // counters and CO. A machine that reports no remaining time is
                                // only logged as a new start and gets no card or timer.
                                if (mStatus == null || mStatus.getRemainingTime() == 0) {
                                    newOrAdd = "new start";
                                    AnalyticsUtil.startWash(mContext,
                                            mStatus.getMachineType(), "",
                                            mStatus.getMachineId(), AppConfig.LOCATION_ULN,
                                            Utils.formatMoney(AppConfig.ACNT_BALANCE).substring(1),
                                            startMachineMoney, newOrAdd, readerRoomId);
                                } else {

                                    LogUtils.i(TAG, "onReceive: mStatus==" + mStatus.toString());

                                    // CountDownActivity.statusMap maps a room name to its machines
                                    // and backs the cards. Nothing is merged while it is null.
                                    if (CountDownActivity.statusMap != null) {
                                        if (mStatus != null) {

                                            // The label becomes "add time" when an unfinished
                                            // entry with the same label id and serial already
                                            // exists in allList.
                                            if (allList != null && allList.size() > 0) {
                                                newOrAdd = "new start";
                                                for (RoomStatus r : allList) {
                                                    if (mStatus.getLabelId().equals(r.getLabelId())
                                                            && mStatus.getSn().equals(r.getSn()) && !r.isOver()) {
                                                        newOrAdd = "add time";
                                                    }
                                                }
                                            }

                                            AnalyticsUtil.startWash(mContext,
                                                    mStatus.getMachineType(), "",
                                                    mStatus.getMachineId(), AppConfig.LOCATION_ULN,
                                                    Utils.formatMoney(AppConfig.ACNT_BALANCE).substring(1),
                                                    startMachineMoney, newOrAdd, readerRoomId);
                                        }

                                        // The entry is marked running again, so a finished machine
                                        // that restarts counts as active.
                                        mStatus.setOver(false);
                                        // Each room name is added to parentList only once.
                                        if (CountDownActivity.parentList != null) {
                                            if (!CountDownActivity.parentList.contains(mStatus.getRoomName()))
                                                CountDownActivity.parentList.add(mStatus.getRoomName());
                                        }

                                        // 记录相同的洗衣设备
                                        boolean machineListed = false;
                                        // With an empty map, the entry is appended to
                                        // CountDownActivity.childrenList, which is then stored
                                        // under this room.
                                        if (CountDownActivity.statusMap.isEmpty()) {
                                            CountDownActivity.childrenList.add(mStatus);
                                        } else {
                                            if (CountDownActivity.statusMap.keySet().contains(mStatus.getRoomName())) {
                                                CountDownActivity.childrenList = CountDownActivity.statusMap.get(mStatus.getRoomName());
                                                for (int i = 0; i < CountDownActivity.childrenList.size(); i++) {
                                                    if (mStatus.getSn() != null && mStatus.getSn().equals(CountDownActivity.childrenList.get(i).getSn()) &&
                                                            mStatus.getLabelId().equals(CountDownActivity.childrenList.get(i).getLabelId())) {

                                                        CountDownActivity.childrenList.get(i).setRemainingTime(mStatus.getRemainingTime());
                                                        CountDownActivity.childrenList.get(i).setAddTime(mStatus.isAddTime());
                                                        CountDownActivity.childrenList.get(i).setOver(mStatus.isOver());
                                                        CountDownActivity.childrenList.get(i).setTopffTime(mStatus.getTopffTime());
                                                        CountDownActivity.childrenList.get(i).setSupportSuperCycle(mStatus.isSupportSuperCycle());
                                                        // Add time stays offered only while the remaining
                                                        // time plus one top-off is under 90 minutes.
                                                        // Example: 80 minutes left and a topOffTime of 15
                                                        // gives 95 minutes, so add time is turned off.
                                                        if (mStatus.getRemainingTime() + (Integer.parseInt(topOffTime) * 60 * 1000) >= 90 * 60 * 1000) {
                                                            CountDownActivity.childrenList.get(i).setAddTime(false);
                                                        }
                                                        machineListed = true;
                                                    }
                                                }
                                                if (!machineListed) {
                                                    CountDownActivity.childrenList.add(mStatus);
                                                }
                                            } else {
                                                CountDownActivity.childrenList = new ArrayList<RoomStatus>();

                                                for (Map.Entry<String, List<RoomStatus>> m : CountDownActivity.statusMap.entrySet()) {
                                                    List<RoomStatus> list = m.getValue();
                                                    for (RoomStatus r : list) {
                                                        if (r.getSn().equals(mStatus.getSn()) && r.getLabelId().equals(mStatus.getLabelId())) {

                                                            r.setRemainingTime(mStatus.getRemainingTime());
                                                            r.setAddTime(mStatus.isAddTime());
                                                            r.setOver(mStatus.isOver());
                                                            r.setSupportSuperCycle(mStatus.isSupportSuperCycle());
                                                            r.setTopffTime(mStatus.getTopffTime());
                                                            if (mStatus.getRemainingTime() + (Integer.parseInt(topOffTime) * 60 * 1000) >= 90 * 60 * 1000) {
                                                                r.setAddTime(false);
                                                            }
                                                            machineListed = true;
                                                        }
                                                    }
                                                }

                                                if (!machineListed) {
                                                    CountDownActivity.childrenList.add(mStatus);
                                                }
                                            }
                                        }

                                        // A room's list is written back only when it is non-empty,
                                        // so a machine matched under another room leaves no empty
                                        // room behind.
                                        if (CountDownActivity.childrenList != null && CountDownActivity.childrenList.size() > 0) {
                                            CountDownActivity.statusMap.put(mStatus.getRoomName(), CountDownActivity.childrenList);
                                        }


                                        // Timers are keyed by room name, a comma and the label id.
                                        // A listed machine's old timer is cancelled and removed
                                        // before a new one starts, so one timer runs per key. Each
                                        // timer ticks every 60 s over the remaining time.
                                        if (machineListed) {
                                            ct = CountDownActivity.machineTimerMap.get(mStatus.getRoomName() + "," + (mStatus.getLabelId()));
                                            if (ct != null) {
                                                ct.cancel();
                                                ct = null;
                                            }

                                            CountDownActivity.machineTimerMap.remove(mStatus.getRoomName() + "," + (mStatus.getLabelId()));

                                            ct = new MyCountDownTimer(mStatus.getRemainingTime(), 60000,
                                                    CountDownActivity.statusMap, CountDownActivity.parentList, mStatus);
                                            ct.start();

                                            CountDownActivity.machineTimerMap.put(mStatus.getRoomName() + "," + (mStatus.getLabelId()), ct);

                                        } else {
                                            ct = new MyCountDownTimer(mStatus.getRemainingTime(), 60000,
                                                    CountDownActivity.statusMap, CountDownActivity.parentList, mStatus);
                                            ct.start();
                                            CountDownActivity.machineTimerMap.put(mStatus.getRoomName() + "," + (mStatus.getLabelId()), ct);
                                        }
                                    }
                                }

                                // The map is saved as JSON followed by the separator "/=0=/" and
                                // the save time in milliseconds.
                                ConfigManager.saveCycleStatus(gson.toJson(CountDownActivity.statusMap) + "/=0=/" + new Date().getTime());
                                LogUtils.d("CountDownActivity存储数据 ", gson.toJson(CountDownActivity.statusMap));

                                // A new start cancels the cleanup countdown that onMachineFinish
                                // starts once every machine is done.
                                CountDownActivity.cleanDataDownTime.cancel();

                                updateCycleStatus();
                                LogUtils.d(TAG, "default");
                                Toast.makeText(MainActivityV2.this, "Started Successfully", Toast.LENGTH_LONG).show();

                                // The success count is incremented and saved unless it is -1.
                                currentCount = ConfigManager.getSuccTimes();
                                LogUtils.e(TAG, "== " + currentCount);
                                isStartSucc = true;
                                if (currentCount != -1) {
                                    currentCount += 1;
                                    ConfigManager.saveSuccTimes(currentCount);
                                    LogUtils.e(TAG, "== " + currentCount);
                                }

                                // A referred user with no referral amount recorded yet, and
                                // online, has the referral marked after a successful start.
                                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED)
                                        && Utils.isNetworkAvailable(mContext)) {
                                    requsetReferredMark();
                                }

                                // 记录启动成功次数
                                ConfigManager.saveSuccTimes4Normal(ConfigManager.getSuccTimes4Normal() + 1);

                                // CO is built from a fixed eight-byte transaction id.
                                // buildCheckValue encrypts "CO", the id and a flag;
                                // buildRequestData puts the plain "CO", id and flag in front of
                                // that; Utils.packetFormater frames the result and it is cut into
                                // 20-byte pieces.
                                byte[] value = buildCheckValue("12345678".getBytes(), true);
                                byte[] data = buildRequestData("12345678".getBytes(),
                                        true, value);
                                byte[] sendBytes = Utils.packetFormater(data);
                                byte[][] morePacket = Utils.devideBytes(sendBytes, 20);

                                LogUtils.i(TAG, "onReceive: ###################################发CO命令");
                                // A successful send moves the session to DO_COIN_COLLECTION; a
                                // failed send ends the session.
                                if (mBluetoothLeService.sendData(morePacket)) {
                                    currentProcess = DO_COIN_COLLECTION;
                                } else {
                                    disconnectBt();
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Reacts to connectivity changes while the screen is resumed. Once connected, it retries any
     * owed location lookup, may offer the rating prompt, sends the referred mark after at least
     * one normal start, and then verifies stored tokens or fetches a new one, unless a token call
     * is already running.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // networkInfo is the extra name that CONNECTIVITY_ACTION broadcasts use for the
            // NetworkInfo.
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            if (networkInfo.isConnected()) {
                if (!TextUtils.isEmpty(srcTemp) && !srcTemp.equals(AppConfig.SRC)) {
                    LogUtils.e("接口", "getLocation 网络状态监听" + srcTemp);
                    requestLocationInfo(srcTemp);
                }
                // every 32 successful cycles, ask for a rating
                if (ConfigManager.getSuccTimes() >= START_TIMES && ConfigManager.getSuccTimes() % START_TIMES == 0
                        && !ConfigManager.getNeedShowDialog()) {
                    if (2300L > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                        showRatingDialog();
                    } else {
                        showRatingDialogNew();
                    }
                }
                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED)
                        && ConfigManager.getSuccTimes4Normal() > 0) {
                    requsetReferredMark();
                }
                // A non-empty TOKEN_LIST means start tokens are still waiting for verification, so
                // those are verified before any new token is requested.
                if (!"".equals(AppConfig.TOKEN_LIST)) {
                    if (!tokenApiCalled) {
                        LogUtils.e("接口", "verifyToken 网络监听");
                        progressBarOn();
                        requestverifyToken();
                    }
                } else {
                    LogUtils.e("接口", "getToken  网络监听");
                    if (!tokenApiCalled) {
                        requsetToken(GET_TOKEN_ON_CREATE);
                    }
                }
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so leaving through the home or recent-apps
     * key ends a machine session even while the screen stays alive.
     */
    BroadcastReceiver mHomeWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                LogUtils.i(TAG, "reason =" + reason);
                // home key or recent apps pressed
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason) || TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
                    disconnectBt();
                }
            }
        }
    };

    /**
     * Clears any pending referral, binds the views, builds the progress dialogs and scan
     * callbacks, loads remote config and binds BluetoothLeService. The room-code scan starts
     * later, from onServiceConnected, once the service exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_main_v2);
        // Both the in-memory AppConfig value and its MMKV copy are cleared, so a later launch does
        // not reuse the referral.
        AppConfig.referring_uid = "";
        MMKVUtils.saveReferringUid(AppConfig.referring_uid);
        AppConfig.referring_link = "";
        MMKVUtils.saveReferringLink(AppConfig.referring_link);
        ButterKnife.bind(this);
        // Ties the in-app messaging user to the signed-in email before the inbox is shown and
        // counted.
        IterableApi.getInstance().setEmail(AppConfig.USER_NAME);

        currentContext = MainActivityV2.this;
        tv_user_name.setText(AppConfig.USER_NAME);
        tv_user_name.setContentDescription(getString(R.string.talk_main_page_email,AppConfig.USER_NAME));

        abl_main.setVisibility(View.GONE);

        ll_navi.setOnClickListener(menuBtnListener);
        // Both money screens use request code 123. onActivityResult refreshes account info only
        // when they return result code 123.
        findViewById(R.id.tv_add_funds).setOnClickListener(v -> startActivityForResult(new Intent(this, AddFundsActivity.class), 123));
        findViewById(R.id.tv_auto_refill).setOnClickListener(v -> startActivityForResult(new Intent(this, AutoRefillV2Activity.class).putExtra("fromHome", true), 123));

        updateHomeInfo(0);
        // Horizontal bar with a maximum of 5 and no percent or number text.
        // TIMEOUT_SEARCHING_FOR_GT_CODE advances it while a token is fetched.
        pdialog = new ProgressDialog(mContext, 0);
        pdialog.setProgressPercentFormat(null);
        pdialog.setProgressNumberFormat("");
        pdialog.setCancelable(false);
        pdialog.setMax(5);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Non-cancelable, so the user cannot dismiss the spinner in the middle of a machine
        // exchange.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        progressDialogGetToken = new ProgressDialog(this);
        progressDialogGetToken.setCancelable(false);

        // Asks for the Bluetooth runtime permissions before any scan can start.
        requestBluetoothPermissions();

        // 注册广播接受者
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcherReceiver, filter);

        // The callbacks are created before the service is bound, because onServiceConnected may
        // start the room-code scan with them.
        initScanSRCCallback();
        initScanBlueToothCallback();
        initCheckBlueToothCallback();

        loadFirebaseRemoteCOnfig();

        // BIND_AUTO_CREATE creates the service if needed. onDestroy unbinds it.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // On a device without BLE, the message is shown and the screen finishes.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CommonDialog.openSingleDialog(mContext, "Bluetooth Not Supported", "Your device does not support Bluetooth feature.");
            finish();
        }
        // Opened from a cycle notification: its title and content are shown at once. onNewIntent
        // and handleData cover the same case for a screen already running.
        if ("cycleNotification".equals(getIntent().getStringExtra("fromWhat"))) {
            CommonDialog.openSingleDialog(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("content"));
        }
        // When set, onServiceConnected skips the room-code scan and refreshes user info instead.
        selectSRC = getIntent().getStringExtra("selectSRC");

        countDownAdapter = new CountDownAdapter(this, allList);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(countDownAdapter);
        countDownAdapter.setOnItemAddTimeClick(new CountDownAdapter.onItemAddTimeClick() {
            @Override
            public void onAddTimeClick(int position) {
                // Tapping add time on a card finds that card's machine again. listRoomStatus stays
                // set, so the GP reply opens the top-off sheet. The balance must be positive and
                // Bluetooth on.
                listRoomStatus = allList.get(position);

                boolean isEnoughMonyForStart = validateBalance();
                if (isEnoughMonyForStart) {
                    boolean turnOn = mBluetoothLeService.turnOnBluetooth(mActivity, 6);

                    if (turnOn) {
                        if (!TextUtils.isEmpty(listRoomStatus.getSn())) {
                            String sNO_DeviceString = listRoomStatus.getSn();
                            // A 16-character serial gives the product code from characters 8 and 9
                            // and the six-character serial from characters 10 to 15, the keys
                            // handleScanBTResult matches against.
                            if (sNO_DeviceString.length() == 16) {
                                mDeviceSNO = sNO_DeviceString.substring(10, 16);
                                mProductCode = sNO_DeviceString.substring(8, 10);
                            }
                            if (mScanning) {
                                mScanning = false;
                            }

                            // The last saved entry type is reused for analytics.
                            // machineNotFoundType 1 picks the "scan again" wording if the search
                            // times out.
                            machineEntryType = MMKVUtils.getMachineEntryType();
                            machineNotFoundType = 1;

                            if (isNetworkAvailable()) {
                                //网络可连接
                                LogUtils.e("接口", "getToken   add time");
                                requsetToken(GET_TOKEN_ON_SCAN);

                            } else {
                                // Offline, an OFFLINE value of "0" refuses the start. Any other
                                // value searches with the stored token.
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
        // The header time reads like "Last Update 03:07 pm"; DateFormatSymbols lowercases the am
        // and pm markers.
        SimpleDateFormat formatter = new SimpleDateFormat("'Last Update '" + "hh:mm aa");
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        dfs.setAmPmStrings(new String[]{"am", "pm"});
        formatter.setDateFormatSymbols(dfs);
        mClassicsHeader.setTimeFormat(formatter);
        smartRrefreshLayout.setRefreshHeader(mClassicsHeader);
        smartRrefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh renews the API key, rescans the room code, refreshes the token
                // and the home card, retries any stored error report and refreshes in-app
                // messaging.
                requestNewApiKey(0, false, "");
                startScanSrc();
                refreshMainPage();
                updateHomeInfo(0);
                // An error report stored by a failed upload is sent again here.
                String errorReport = MMKV.defaultMMKV().decodeString("error_report");
                if (!TextUtils.isEmpty(errorReport)) {
                    requsetErrorReport(errorReport);
                }
                refreshIterable();

            }
        });
        // Type 0 only refreshes the key; nothing is repeated afterwards.
        requestNewApiKey(0, false, "");
        showInAppMessage();
        // The unread count is written to the menu and badge now and saved, and
        // doHandlerForMessageCount updates the menu once more later.
        updateCountOnMenu(getMessageCount());
        doHandlerForMessageCount();
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    /**
     * Updates the menu count once more, 3 seconds after it is called.
     */
    private void doHandlerForMessageCount() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCountOnMenu(getMessageCount());
            }
        }, 3000);
    }

    /**
     * The auth token is set to null before the stored JWT is set again, and then in-app messages
     * are shown.
     */
    private void refreshIterable() {
        IterableApi.getInstance().setEmail(AppConfig.USER_NAME);
        IterableApi.getInstance().setAuthToken(null);
        IterableApi.getInstance().setAuthToken(ConfigManager.retriveJwttoken());
        showInAppMessage();

    }

    /**
     * On Android 12 (API 31) and later, asks for the connect and scan permissions with request
     * code 101 unless checkBluetoothConnectPermission reports one of them granted. Earlier
     * versions request nothing here.
     */
    private void requestBluetoothPermissions() {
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

    /**
     * Returns true when either permission, connect or scan, is granted.
     */
    private boolean checkBluetoothConnectPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Records a home-screen view with the current unread count each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.viewdHomeScreen(this, getMessageCount());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume refreshes the token or balance and restarts cycle status. The receivers
        // registered here are removed again in onPause.
        refreshMainPage();
        restartCycleStatus();
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        // Machine replies and connectivity changes are handled only between here and onPause.
        registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        updateCountOnMenu(getMessageCount());
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing closes every sheet and ends any machine session before the receivers are
        // removed.
        closeAllDialog();
        disconnectBt();
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mConnReceiver);
        updateCountOnMenu(getMessageCount());
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending scan, check and token-bar timeouts are dropped once the screen is no longer
        // visible.
        handlerRemoveMessage();
        ConfigManager.saveUnreadMessageCount(String.valueOf(getMessageCount()));
    }

    /**
     * 获取unread消息条数
     */
    @Override
    public Integer getMessageCount() {
        // Unread count from the in-app inbox manager.
        return IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount();
    }


    /**
     * Badge shown when the inbox flag is "true", ignoring case.
     */
    private void setBadgeVisibility() {
        if (AppConfig.HOME_ITERABLE_INBOX.equalsIgnoreCase("true")) {
            tv_badge.setVisibility(View.VISIBLE);
        } else {
            tv_badge.setVisibility(View.GONE);
        }
    }
    /**
     * With the inbox flag "true", the menu item reads "Inbox (n)" and the badge shows n when n is
     * above 0, and a plain "Inbox" with no badge otherwise. With any other flag the item is hidden
     * and the badge is left as it is.
     */
    public void updateCountOnMenu(int count) {
        if (AppConfig.HOME_ITERABLE_INBOX.equalsIgnoreCase("true")) {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setVisible(true);
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_inbox).setVisible(false);
        }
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

    /**
     * fetch(0) asks for values with a zero cache age. On success, fetchAndActivate is called, and
     * each key that getString returns non-empty overrides its AppConfig field; empty keys leave
     * the current values.
     */
    private void loadFirebaseRemoteCOnfig() {
        //firebase远程参数
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig
                .fetch(0)
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<Void>() {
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
        // callbacks see null. The binding made in onCreate is released even when the service
        // never connected or has disconnected.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
        }
        unbindService(mServiceConnection);
        dismissProgressDialogGetToken();


    }

    /**
     * Once bound, Bluetooth is initialized and the screen finishes if that fails. Then either the
     * room-code scan starts or, when a location was chosen (selectSRC), user info is refreshed.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize(mActivity)) {
                LogUtils.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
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


    /**
     * Click handler for the account, scan, manual-entry, room-label, set-location and referral
     * views.
     */
    @OnClick({R.id.ll_account, R.id.ll_scan_code, R.id.ll_enter_number, R.id.tv_room_name_or_uln, R.id.tv_set_LaundryLocation,R.id.card_4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.card_4:
                jumpToReferANeighbour(true);
                break;
            case R.id.ll_account://我的账户
                // LAUNDRY_PORTAL_VERSION below 2510 opens the web account page, anything else the
                // native page. Returning with code 99 refreshes the home card and user info.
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
                // listRoomStatus is reset so the GP reply is not treated as add time. Scanning
                // needs location services on and Bluetooth on. turnOnBluetooth uses request code
                // 1, so onActivityResult resumes the scan once Bluetooth is enabled.
                machineNotFoundType = 1;
                listRoomStatus = null;
                machineEntryType = "qr";
                MMKVUtils.saveMachineEntryType(machineEntryType);
                Utils.preventCritClick(view,500);
                if (validateBalance()) {
                    LogUtils.i(TAG, "onClick: click QR account is >0");   //是否开启定位
                    if (!Utils.locationEnabled(mContext)){
                        Utils.displayLocationSettingRequest(mContext,mActivity);
                        return;
                    }
                    // When Bluetooth is already on, the QR scanner opens with cleared search keys.
                    // When it is off, the enable prompt returns to case 1.
                    final boolean bleEnable = mBluetoothLeService.turnOnBluetooth(mActivity, 1);
                    if (bleEnable) {
                        mDeviceName = "";
                        startScan();
                        inputLabelId = "";
                    }

                } else {
                    CommonDialog.openSingleDialog(mContext, "Insufficient funds", "Please refill your account");
                }
                break;
            case R.id.ll_enter_number://手动输入机器标签
                // machineNotFoundType 2 picks the "check the machine number" wording on timeout.
                // Request code 2 reopens the number dialog once Bluetooth is enabled.
                machineNotFoundType = 2;
                listRoomStatus = null;
                machineEntryType = "manual";
                MMKVUtils.saveMachineEntryType(machineEntryType);
                Utils.preventCritClick(view,500);
                if (validateBalance()) {
                    final boolean bleEnable = mBluetoothLeService.turnOnBluetooth(mActivity, 2);
                    if (bleEnable) {
                        openInputVendor();
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext, "Insufficient funds", "Please refill your account");
                }
                break;
            // Each tap flips the label. A background thread flips it back after 10 s. A tap while
            // that thread still sleeps interrupts it instead of starting another, so that
            // automatic return is skipped.
            case R.id.tv_room_name_or_uln:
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
            // Location choice needs the network. NewAppUtils.isFastDoubleClick filters repeated
            // taps, and request code 100 refreshes the home card on return.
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
    /**
     * A cycle notification arriving while this screen is open shows its title and content.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String fromWhat = intent.getStringExtra("fromWhat");
        if ("cycleNotification".equals(fromWhat)) {
            CommonDialog.openSingleDialog(MainActivityV2.this, intent.getStringExtra("title"), intent.getStringExtra("content"));
        }
    }

    /**
     * An open drawer is closed first. Otherwise the screen is left only when progressBar is not
     * showing, so back is ignored while a request is loading.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!progressBar.isShown()) {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Request codes: 1 and 2 continue the QR and manual paths after Bluetooth is enabled, 5 only
     * enables scanning, 99 and 100 refresh user info, 123 refreshes account info, the ZXing code
     * handles a scan result, and 334 asks again for permissions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // leScanInit prepares scanning on the newly enabled adapter before the number dialog
            // opens.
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
                    mDeviceName = "";
                    startScan();
                    inputLabelId = "";
                } else {
                    CommonDialog.openSingleDialog(mContext, "Unable to Use Bluetooth", "Please turn on Bluetooth to operate the machine");
                }
                break;
            // Bluetooth was enabled from another prompt; only scanning is prepared, and no search
            // starts.
            case 5:
                if (resultCode == RESULT_OK) {
                    mBluetoothLeService.leScanInit();
                    AnalyticsUtil.btEnabled(mContext);
                } else {//用户拒绝开启手机蓝牙
                    CommonDialog.openSingleDialog(mContext, "Unable to Use Bluetooth", "Please turn on Bluetooth");
                }
                break;
            // Back from the account or location screen: the user name and home card may have
            // changed, so both are redrawn and user info reloaded.
            case 99:
            case 100:
                tv_user_name.setText(AppConfig.USER_NAME);
                tv_user_name.setContentDescription(getString(R.string.talk_main_page_email, AppConfig.USER_NAME));
                updateHomeInfo(0);
                progressBarOn();
                refreshUserInfo();
                break;
            // Only result code 123, not RESULT_OK, means a top-up or auto-refill change was made.
            case 123: //单次充值或自动充值设置,则获取一次Account Info
                if (resultCode == 123) {
                    LogUtils.e("接口", "getAccountInfo 设置充值或者自动充值回来 更新用户金钱或者获取自动充值");
                    progressBarOn();
                    getAccountInfoMethod(false);
                }
                break;


            // Each <...> group of the scanned text is read, and mDeviceName keeps the last
            // recognized one. A 3-digit group is a machine number. An 18-character group starting
            // with TTI gives the serial from characters 12 to 17. A 16-character group gives the
            // serial from characters 10 to 15 and the product code from 8 and 9.
            case IntentIntegrator.REQUEST_CODE://扫描二维码返回
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (intentResult.getContents() != null) {
                    String mDeviceLocalName = intentResult.getContents();

                    // Non-greedy, so "<041><ABC>" yields the groups 041 and ABC separately.
                    Pattern groupPattern = Pattern.compile("<(.*?)>");
                    Matcher matcher = groupPattern.matcher(mDeviceLocalName);
                    while (matcher.find()) {
                        String result = matcher.group(1);
                        //截取固定长度3位的
                        if (result.length() == 3) {
                            if (TextUtils.isDigitsOnly(result)) {
                                scanMachineNumQrCode = result;
                                inputLabelId = result;
                                mDeviceName = result;
                            }else {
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
                // A stale search flag from an earlier attempt is cleared before the new search.
                if (mScanning) {
                    mScanning = false;
                }
                // A search starts only for an accepted scan with a recognized group. Online it
                // fetches a token first. Offline it searches with the stored token unless OFFLINE
                // is "0".
                if (!"".equals(mDeviceName) && resultCode == RESULT_OK && data != null) {

                    //如果网络不通，则进行打开设备
                    if (isNetworkAvailable()){
                        LogUtils.e("接口", "getToken  扫描二维码开启机器获取");
                        requsetToken(GET_TOKEN_ON_SCAN);
                    }else {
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
            // Request code 334: after the user allows it, the runtime permissions are asked for
            // again if neither is granted yet.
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

    /**
     * Writes AppConfig.ACNT_BALANCE, formatted by Utils.formatMoney, to the balance view and its
     * spoken description.
     */
    private void setBalanceContent() {

        tv_balance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
        tv_balance.setContentDescription(getString(R.string.talk_main_page_balance, Utils.formatMoney(AppConfig.ACNT_BALANCE)));

    }

    /**
     * The flip animations are rebuilt on each focus change from the label's measured size, so they
     * turn about the label's center.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mWidth = tv_room_name_or_uln.getMeasuredWidth();
        mHeight = tv_room_name_or_uln.getMeasuredHeight();

        initAni();

    }

    /**
     * Fetches a new token. getTokenProcess says what follows: GET_TOKEN_ON_SCAN and
     * GET_TOKEN_ON_INPUT go straight into the machine search after a new token or a stored
     * fallback token, while GET_TOKEN_ON_CREATE only refreshes the balance.
     */
    public void requsetToken(final int getTokenProcess) {
        getTokenTime = System.currentTimeMillis();
        openProgressDialogGetToken("Getting token...");
        // Starts the one-second token-bar ticker at step 0.
        mHandler.sendEmptyMessageDelayed(TIMEOUT_SEARCHING_FOR_GT_CODE,1000);
        tokenApiCalled = true;

        WbApiModule.getToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // The flag is cleared first, so later refresh paths can request a token again
                // whatever the outcome.
                tokenApiCalled = false;
                dismissProgressDialogGetToken();
                int responseCode = response.code();
                if (responseCode != 403) apiKeyRenewed = false;
                if (responseCode == 200) {
                    // The token is a hex string. The balance is read from its decoded bytes, then
                    // saved and shown, so the balance follows every new token.
                    AppConfig.VALUE_TOKEN = response.body().getToken();
                    mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                    //从token中读取余额
                    AppConfig.ACNT_BALANCE = Utils.getBalanceFromValue(mToken,false);
                    ConfigManager.saveAcntBalance(AppConfig.ACNT_BALANCE);
                    LogUtils.e(TAG,"getToken == "+ AppConfig.ACNT_BALANCE);
                    setBalanceContent();
                    ConfigManager.saveValueToken(AppConfig.VALUE_TOKEN);

                    // Only scan and input requests continue into a search; startConnctBTSuccess is
                    // set so an early drop is reported.
                    if (getTokenProcess == GET_TOKEN_ON_SCAN || getTokenProcess == GET_TOKEN_ON_INPUT) {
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
                    // A gateway timeout falls back to the stored token, as a network failure does.
                    // Offline starts still follow the OFFLINE setting.
                    mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                    if (mToken != null) {
                        if (getTokenProcess == GET_TOKEN_ON_SCAN || getTokenProcess == GET_TOKEN_ON_INPUT) {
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
                    // The key was rejected. After renewal, the retry runs as GET_TOKEN_ON_CREATE,
                    // so it does not start a machine search.
                    progressBarOff();
                    requestNewApiKey(1, false, "");
                } else {
                    // Any other code shows the server's error text with the code.
                    progressBarOff();
                    smartRrefreshLayout.finishRefresh(false);
                    CommonDialog.openSingleDialog(mContext, "", Utils.getErrorFromResponse(response), responseCode + "");
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // With a stored token, scan and input requests continue offline unless OFFLINE is
                // "0". Without one, the user is asked to retry with a better signal.
                dismissProgressDialogGetToken();
                tokenApiCalled = false;
                mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                if (mToken != null) {
                    if (getTokenProcess == GET_TOKEN_ON_SCAN || getTokenProcess == GET_TOKEN_ON_INPUT) {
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
    };



    /**
     * Sends the stored start tokens for verification. A 200 clears the list and, during a start,
     * returns the new token to the machine. The reply also drives the background queue and auto
     * refill.
     */
    public void requestverifyToken() {
        tokenApiCalled = true;
        WbApiModule.verifyToken(new Callback<VerifyTokenResponse>() {
            @Override
            public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
                tokenApiCalled = false;
                int code = response.code();
                if (code != 403) apiKeyRenewed = false;
                switch (code) {
                    // The verified list is removed before anything else, so the same tokens are
                    // not sent again on the next resume.
                    case 200:
                        ConfigManager.removeTokenList();

                        String token = response.body().getToken();

                        // Only a start still waiting at START_CYCLE_EXTEND gets FC; verification
                        // started from resume or connectivity sends nothing to a machine.
                        if (currentProcess == START_CYCLE_EXTEND && bBleStartCycleProcess) {

                            boolean result = mBluetoothLeService.sendDatabyString(token, "FC");
                            if (result) {
                                bBleStartCycleProcess = false;
                                currentProcess = END_CYCLE;
                            } else {
                                CommonDialog.openSingleDialog(mContext,getString(R.string.err_cannot_connect_title),getString(R.string.err_cannot_connect_msg));
                                disconnectBt();
                            }
                        }
                        // 校验本地保存的后台 token
                        String savedStr = Utils.readStringFromFile();
                        if (TextUtils.isEmpty(savedStr) || savedStr.equals("{}")) {
                            LogUtils.e("接口","校验token完成去获取 getAccountInfoMethod");
                            if ("1".equals(AppConfig.AUTO_REFILL)) {
                                requstAutoRefill();
                            }

                        } else {
                            // The queue is read again from the file here, not from the in-memory
                            // map, so entries written by earlier sessions are included.
                            bgUploadMap = gson.fromJson(savedStr, new TypeToken<HashMap<String,ArrayList<String>>>() {
                            }.getType());
                            if (bgUploadMap != null) {
                                Iterator<String> iterator = bgUploadMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    ArrayList<String> list = bgUploadMap.get(key);
                                    if (list != null && list.size() > 0) {
                                        for (String str : list) {
                                            verifyTokenBG(key, str);
                                        }
                                    } else {
                                        iterator.remove();
                                        Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                    }
                                }
                            }

                        }

                        break;
                    // SESSION EXPIRED
                    case 401:
                        // Session expired: the refresh ends and the user is logged out.
                        progressBarOff();
                        smartRrefreshLayout.finishRefresh(false);
                        logout(getString(R.string.err_session_expired_msg));
                        break;
                    default:
                        // Other codes during a start treat verification as failed: the token is
                        // queued for background upload and the flow continues with GV, as offline.
                        if (currentProcess == START_CYCLE_EXTEND) {
                            saveUpdateToken(canUpdate, savedToken);
                            boolean result = mBluetoothLeService.sendData(null, "GV");

                            if (result) {
                                currentProcess = GET_FIRMWARES_VERSION;
                            } else {
                                CommonDialog.openSingleDialog(mContext,getString(R.string.err_cannot_get_information_title),getString(R.string.err_cannot_connect_msg));
                                disconnectBt();
                            }
                        } else if (code == 403) {
                            requestNewApiKey(2, false, "");
                        }

                        break;
                }
            }

            @Override
            public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {
                // A network failure during a start queues the token and continues with GV, like a
                // refused verification.
                tokenApiCalled = false;
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
                t.printStackTrace();

                if (currentProcess == START_CYCLE_EXTEND) {
                    saveUpdateToken(canUpdate, savedToken);

                    boolean result = mBluetoothLeService.sendData(null, "GV");

                    if (result) {
                        currentProcess = GET_FIRMWARES_VERSION;
                    } else {
                        CommonDialog.openSingleDialog(mContext,getString(R.string.err_cannot_get_information_title),getString(R.string.err_cannot_connect_msg));
                        disconnectBt();
                    }
                }
            }
        });
    }

    /**
     * Verifies one queued token in the background. An UPDATE- prefix is stripped before sending.
     * Only a 200 removes the token from its device's list.
     */
    public void verifyTokenBG(final String deviceNamekey, final String itemToken) {
        WbApiModule.verifyTokenBackground(new Callback<VerifyTokenResponse>() {
            @Override
            public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
                int status = response.code();
                if (status == 200) {
                    // The file is read fresh for each reply, because several background
                    // verifications may finish in any order and each rewrites the file.
                    String savedStr = Utils.readStringFromFile();
                    if (!TextUtils.isEmpty(savedStr)) {
                        bgUploadMap = gson.fromJson(savedStr, new TypeToken<HashMap<String,ArrayList<String>>>() {
                        }.getType());
                        if (bgUploadMap != null && bgUploadMap.size() > 0) {
                            ArrayList<String> list = bgUploadMap.get(deviceNamekey);
                            if (list != null && list.size() > 0) {
                                // A device whose list becomes empty is dropped, and the whole map
                                // is written back.
                                if (list.contains(itemToken)) {
                                    list.remove(itemToken);
                                    if (list != null && list.size() == 0) {
                                        bgUploadMap.remove(deviceNamekey);
                                    }

                                    Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                }
                            }

                            // Once the file holds only "{}", the queue is empty, and either auto
                            // refill runs or the spinner stops.
                            String str = Utils.readStringFromFile();
                            if (str.equals("{}")) {
                                if ("1".equals(AppConfig.AUTO_REFILL)) {
                                    LogUtils.e("接口","校验token完成去获取 getAutoRefill 自动充值");
                                    requstAutoRefill();
                                } else {
                                    progressBarOff();
                                }

                            }
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {

            }
        }, itemToken.replace("UPDATE-", ""));
    }

    /**
     * get the account info; with serverSRC, get the src.
     */
    private void getAccountInfoMethod(final boolean serverSRC) {
        // With serverSRC, only the user's stored room code is used. Without it, the account fields
        // are copied into AppConfig and saved, and the refresh ends here unless referral or auto
        // refill follows.
        WbApiModule.getAccountInfo(new Callback<AccountInfoResponse>() {
            @Override
            public void onResponse(Call<AccountInfoResponse> call, Response<AccountInfoResponse> response) {
                if (response.code() != 403) apiKeyRenewed = false;
                if (response.code() == 200 && response.body() != null) {
                    if (serverSRC) {

                        // A stored code other than HARDCODE_SRC becomes AppConfig.SRC and its
                        // location is loaded. HARDCODE_SRC just ends the refresh.
                        String src = response.body().getUser_location().getSrc();
                        if (!TextUtils.isEmpty(src)) {
                            if (!src.equals(AppConfig.HARDCODE_SRC)) {
                                AppConfig.SRC = src;
                                ConfigManager.saveSrc(AppConfig.SRC);
                                LogUtils.e(TAG, "同步Service的src= " + AppConfig.SRC);
                                LogUtils.e("接口","获取用户 src 请求 location");
                                requestLocationInfo(src);
                            } else {
                                smartRrefreshLayout.finishRefresh();
                                progressBarOff();
                            }

                        }

                    } else {
                        // Every field below comes from this one reply, and saveUserInfo and
                        // saveLocationInfo persist them together.
                        AccountInfoResponse accountInfoResponse = response.body();
                        AppConfig.HIDE_REFUND = accountInfoResponse.getHide_refund();

                        AppConfig.REFERRING = accountInfoResponse.getReferring();
                        AppConfig.AUTO_REFILL = accountInfoResponse.getAuto_refill();
                        AppConfig.AUTO_REFILL_THRESHOLD = response.body().getAuto_threshold();
                        AppConfig.AUTO_REFILL_AMOUNT = response.body().getAuto_amount();
                        AppConfig.REFERAL_Ability = accountInfoResponse.getReferral_ability() + "";
                        AppConfig.REFERAL_Bonus = accountInfoResponse.getReferral_bonus() + "";
                        AppConfig.BIND_CARD = accountInfoResponse.getCard_bind();
                        AppConfig.COUNTRY_CODE = accountInfoResponse.getCountry_code();
                        if (!TextUtils.isEmpty(accountInfoResponse.getCard_type())) {
                            // Card type codes "1" to "4" map to network names. Other codes leave
                            // CARD_TYPE unchanged.
                            switch (accountInfoResponse.getCard_type()) {
                                case "1":
                                    AppConfig.CARD_TYPE = "AMERICAN E";
                                    break;
                                case "2":
                                    AppConfig.CARD_TYPE = "DISCOVER";
                                    break;
                                case "3":
                                    AppConfig.CARD_TYPE = "MASTERCARD";
                                    break;
                                case "4":
                                    AppConfig.CARD_TYPE = "VISA";
                                    break;
                            }
                        }

                        AppConfig.CARD_NO = accountInfoResponse.getBank_card();

                        // The balance from the account replaces the one read from the token.
                        AppConfig.ACNT_BALANCE = accountInfoResponse.getAccount_balance();

                        AppConfig.BIND_STUDENT_CARD = accountInfoResponse.getTransact_card_bind();
                        AppConfig.STUDENT_CARD_NO = accountInfoResponse.getTransact_card_number();

                        LogUtils.e(TAG, "getAccountInfoMethod: " + accountInfoResponse.getCard_type());

                        // 保存本地
                        ConfigManager.saveUserInfo();
                        ConfigManager.saveLocationInfo();

                        // 保存余额
                        ConfigManager.saveAcntBalance(AppConfig.ACNT_BALANCE);
                        LogUtils.e(TAG, "myAccount :" + AppConfig.ACNT_BALANCE);
                        setBalanceContent();
                        // A pending referral reward is checked whenever the account says referring
                        // is "1".
                        if ("1".equals(AppConfig.REFERRING)) requestReferring();

                        // With auto refill on, the refresh ends inside requstAutoRefill instead of
                        // here.
                        if ("1".equals(AppConfig.AUTO_REFILL)) {
                            requstAutoRefill();
                        } else {
                            smartRrefreshLayout.finishRefresh();
                            progressBarOff();
                        }
                    }
                } else if (response.code() == 403) {
                    requestNewApiKey(3, serverSRC, "");
                }
            }

            @Override
            public void onFailure(Call<AccountInfoResponse> call, Throwable t) {
                // A failed account call ends the refresh as failed.
                smartRrefreshLayout.finishRefresh(false);
                progressBarOff();
            }
        });
    }

    /**
     * Loads the location for a room code. Empty codes and HARDCODE_SRC only stop the spinner.
     */
    public void requestLocationInfo(String srcStr) {
        if (TextUtils.isEmpty(srcStr) || srcStr.equals(AppConfig.HARDCODE_SRC)) {
            progressBarOff();
            return;
        }
        // Only one lookup runs at a time; the flag is cleared on any reply, on failure, or when
        // WbApiModule.getLocation reports that it did not start.
        if (startGetLocation) return;
        startGetLocation = true;
        boolean isSuccess = WbApiModule.getLocation(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                // Any answer settles the owed lookup recorded in srcTemp.
                srcTemp = "";
                startGetLocation = false;
                int code = response.code();
                if (code != 403) apiKeyRenewed = false;
                Utils.getErrorFromResponse(response);

                switch (code) {
                    case 200:
                        // The location is saved and the room code stored as the current one, then
                        // the home card is redrawn and the code is sent to the user's account.
                        LocationUtils.saveLocationInfo(response.body());
                        //=================更新UI，更新参数========================
                        String roomType = ConfigManager.getRoomDetectionType();
                        AnalyticsUtil.roomIdentified(mContext, roomType, AppConfig.LOCATION_ULN,"");
                        ConfigManager.saveSrc(srcStr);
                        updateHomeInfo(0);

                        if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) < 2510) {
                            // CHECK USER DATA
                            if (srcStr.equals(AppConfig.HARDCODE_SRC)) refreshUserInfo();
                            else updataUserSRC(srcStr);
                        } else {
                            if (srcStr.equals(AppConfig.HARDCODE_SRC)) refreshUserInfo();
                            else updataUserSRC(srcStr);
                        }
                        break;
                    // A rejected key is renewed once, and the lookup is repeated for the same
                    // code.
                    case 403:
                        requestNewApiKey(4, false, srcStr);
                        break;
                    // When the code cannot be resolved, the room code saved on the user's account
                    // is used instead.
                    default:
                        LogUtils.e("接口","getAccountInfo 扫描 src 获取 location 失败,获取用户 src");
                        getAccountInfoMethod(true);
                        break;
                }

            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                // A network failure ends the refresh as failed.
                srcTemp = "";
                startGetLocation = false;
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
            }
        }, srcStr);
        // getLocation returns false when no call was made, so the guard is lifted at once.
        if (!isSuccess) startGetLocation = false;
    }


    /**
     * Shows the washer and dryer status text for a room. The view is hidden when both texts are
     * empty or the reply is not 200. On network failure, the last saved text is shown if there is
     * one.
     */
    public void requsetMachineStatus(final String location_id) {
        WbApiModule.getMachineStatus(new Callback<MachineStatusResponse>() {
            @Override
            public void onResponse(Call<MachineStatusResponse> call, Response<MachineStatusResponse> response) {
                tv_location_info.setVisibility(View.VISIBLE);
                if (response.code() == 200) {
                    MachineStatusResponse  machineStatusResponse = response.body();

                    // The text is still set and saved after hiding, so a later failure can fall
                    // back to it.
                    if (TextUtils.isEmpty(machineStatusResponse.getWasher_status()) && TextUtils.isEmpty(machineStatusResponse.getDryer_status())) {
                        tv_location_info.setVisibility(View.GONE);
                    }
                    tv_location_info.setText(machineStatusResponse.getWasher_status() + "\n" + machineStatusResponse.getDryer_status());
                    ConfigManager.saveMachineInfo(machineStatusResponse.getWasher_status() + "\n" + machineStatusResponse.getDryer_status());

                } else {
                    tv_location_info.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MachineStatusResponse> call, Throwable t) {
                if(!TextUtils.isEmpty(ConfigManager.getMachineInfo())) {
                    tv_location_info.setVisibility(View.VISIBLE);
                    tv_location_info.setText(ConfigManager.getMachineInfo());
                }else{
                    tv_location_info.setVisibility(View.GONE);
                }
            }
        }, location_id);
    }

    /**
     * Checks the names gathered by the check scan for setup problems and uploads what it finds.
     * Name fields used: characters 2 to 8 are the room code, 9 to 14 the serial, 15 onward the
     * label. Four comma-separated lists are built: not set up, repeated serial, repeated label,
     * and room code differing from another device's.
     */
    private void uploadCheckMachine() {
        StringBuffer problem_label_id = new StringBuffer();
        StringBuffer problem_serial_number = new StringBuffer();
        StringBuffer problem_src = new StringBuffer();
        StringBuffer problem_not_setup = new StringBuffer();
        for (String key : checkMachineMap.keySet()) {
            CheckMachine checkMachine = checkMachineMap.get(key);
            // Not set up: the room-code field is all X or the label is XXX.
            if (checkMachine.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX")
                    || checkMachine.getMachineName().substring(15).equalsIgnoreCase("XXX")) {
                checkMachine.setXXXCheck(1);
                problem_not_setup.append(checkMachine.getMachineName() + ",");
            } else {
                checkMachine.setXXXCheck(0);
            }

            // Each name is compared with every other name, so copyMap drops the name itself.
            HashMap<String, CheckMachine> copyMap = new HashMap<>(checkMachineMap);
            copyMap.remove(key);
            for (String str : copyMap.keySet()) {

                // A serial shared with any other name flags the name once and stops looking.
                if (checkMachine.getMachineName().substring(9, 15).equals(copyMap.get(str).getMachineName().substring(9, 15))) {
                    //有相同的序列号
                    checkMachine.setSerialNumberCheck(1);
                    problem_serial_number.append(checkMachine.getMachineName() + ",");
                    break;
                } else {
                    checkMachine.setSerialNumberCheck(0);
                }

            }

            for (String str : copyMap.keySet()) {

                // A label shared with any other name flags it, except a label of XXX.
                if (!checkMachine.getMachineName().substring(15).equalsIgnoreCase("XXX")
                        && checkMachine.getMachineName().substring(15).equals(copyMap.get(str).getMachineName().substring(15))) {
                    //machine number 有相同
                    checkMachine.setLabelIdCheck(1);
                    problem_label_id.append(checkMachine.getMachineName() + ",");
                    break;
                } else {
                    checkMachine.setLabelIdCheck(0);
                }

            }

            for (String str : copyMap.keySet()) {

                // A room code that differs from any other set-up name's code flags it. Unlike the
                // other flags, this one is 0 when a mismatch is found and 1 otherwise.
                if (!checkMachine.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX")
                        && !copyMap.get(str).getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX")
                        && !checkMachine.getMachineName().substring(2, 9).equals(copyMap.get(str).getMachineName().substring(2, 9))) {
                    //src 不同
                    checkMachine.setSrcCheck(0);
                    problem_src.append(checkMachine.getMachineName() + ",");
                    break;
                } else {
                    checkMachine.setSrcCheck(1);
                }

            }


        }


        // Each list is built with a comma after every name, so the final comma is dropped.
        if (problem_label_id.toString().endsWith(",")) {
            problem_label_id.delete(problem_label_id.length() - 1, problem_label_id.length());
        }

        if (problem_serial_number.toString().endsWith(",")) {
            problem_serial_number.delete(problem_serial_number.length() - 1, problem_serial_number.length());
        }

        if (problem_src.toString().endsWith(",")) {
            problem_src.delete(problem_src.length() - 1, problem_src.length());
        }

        if (problem_not_setup.toString().endsWith(",")) {
            problem_not_setup.delete(problem_not_setup.length() - 1, problem_not_setup.length());
        }

        LogUtils.w(TAG, "check: problem_label_id==" + problem_label_id);
        LogUtils.w(TAG, "check: problem_serial_number==" + problem_serial_number);
        LogUtils.w(TAG, "check: problem_src==" + problem_src);
        LogUtils.w(TAG, "check: problem_not_setup==" + problem_not_setup);
        // The upload carries the location id and all four lists, including empty ones.
        Map<String, String> saveMap = new HashMap<>();
        saveMap.put("location_id", AppConfig.LOCATION_ID);
        saveMap.put("problem_serial_number", problem_serial_number.toString());
        saveMap.put("problem_machine_number", problem_label_id.toString());
        saveMap.put("problem_src", problem_src.toString());
        saveMap.put("problem_not_setup", problem_not_setup.toString());
        // Nothing is sent when all four lists are empty. After a reply or a failure, the collected
        // names are cleared for the next check.
        if (!TextUtils.isEmpty(problem_serial_number.toString())||
                !TextUtils.isEmpty(problem_label_id.toString())||
                !TextUtils.isEmpty(problem_src.toString())||
                !TextUtils.isEmpty(problem_not_setup.toString())){
            LogUtils.e("接口","uploadCheckMachine 上传chenck 设备信息");
            WbApiModule.uploadCheckMachine(new Callback<NormalResponse>() {
                @Override
                public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                    checkMachineMap.clear();
                }

                @Override
                public void onFailure(Call<NormalResponse> call, Throwable t) {
                    checkMachineMap.clear();
                }
            },saveMap);
        }

    }

    /**
     * Sends the scanned room code to the user's account. A 200 refreshes user info; a non-200
     * reply or a network failure ends the refresh as failed.
     */
    private void updataUserSRC(String scanResult) {
        LogUtils.e("接口", "uploadUserInfo 更新用户 SRC");
        WbApiModule.uploadUserInfo(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                // A non-200 reply, like a network failure, stops the spinner and marks the
                // refresh as failed.
                if (response.code() == 200) {
                    refreshUserInfo();
                } else {
                    progressBarOff();
                    smartRrefreshLayout.finishRefresh(false);
                }

            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
            }
        }, scanResult);
    }

    // 自动充值接口
    public void requstAutoRefill() {
        // Only one auto-refill request runs at a time. The unique id goes both to analytics and to
        // the request.
        if (!startGetAutoRefill) {
            startGetAutoRefill = true;
            LogUtils.e("接口", "getAutoRefill 自动充值");
            String uuid = Utils.getUniqueId();
            AnalyticsUtil.auto_refillConfirm(this,uuid);
            WbApiModule.getAutoRefill(uuid, new Callback<AutoRefillResponse>() {
                @Override
                public void onResponse(Call<AutoRefillResponse> call, Response<AutoRefillResponse> response) {
                    startGetAutoRefill = false;
                    progressBarOff();
                    smartRrefreshLayout.finishRefresh();

                    int code = response.code();
                    // On success the new balance is saved and shown, and analytics get the amount
                    // and balance without their leading currency character.
                    if (code == 200) {
                        String amount = response.body().getRefillAmount();
                        String balance = response.body().getAcntBalance();
                        String order_id = response.body().getOrder_id();
                        String transaction_status = response.body().getTransaction_status();

                        AppConfig.ACNT_BALANCE = response.body().getAcntBalance();
                        ConfigManager.saveAcntBalance(AppConfig.ACNT_BALANCE);
                        LogUtils.e(TAG, "requstAutoRefill :" + AppConfig.ACNT_BALANCE);
                        setBalanceContent();
                        AnalyticsUtil.autoRefillSuccess(mContext, Utils.formatMoney(amount).substring(1), Utils.formatMoney(balance).substring(1), "cc",order_id,transaction_status);

                        String message = "Your account has been auto-refilled for "
                                + Utils.formatMoney(amount) + ". Updated balance " + Utils.formatMoney(balance);

                        // After the user dismisses the message, account info and a new token are
                        // fetched, so the balance inside the token matches the refill.
                        CommonDialog.openSingleDialog(mContext, "", message, "", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                LogUtils.e("接口", "getAccountInfoMethod  自动充值成功 后 获取");
                                getAccountInfoMethod(false);

                                LogUtils.e("接口", "getToken  自动充值成功 后 获取");
                                requsetToken(GET_TOKEN_ON_CREATE);
                            }
                        });
                    } else if (code == 202) {
                        try {
                            String err_msg = response.body().getStatus() + ":" + response.body().getMessage();
                            AnalyticsUtil.autoRefillFailed(mContext, AppConfig.AUTO_REFILL_AMOUNT, Utils.formatMoney(AppConfig.ACNT_BALANCE).substring(1), err_msg, "cc", response.body().getOrder_id(), response.body().getTransaction_status());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other codes are logged as failures from the JSON error body. order_id
                        // and transaction_status are optional there, and a missing message or body
                        // only prints the stack trace.
                        try {

                            JSONObject errorBody = new JSONObject(response.errorBody().string());
                            String msg = errorBody.getString("message");
                            String transaction_status = "";
                            String order_id = "";
                            if (errorBody.has("transaction_status")) {
                                transaction_status = errorBody.getString("transaction_status");
                            }
                            if (errorBody.has("order_id")) {
                                order_id = errorBody.getString("order_id");
                            }
                            String errorText = response.code() + ":" + msg;
                            AnalyticsUtil.autoRefillFailed(mContext, AppConfig.AUTO_REFILL_AMOUNT, Utils.formatMoney(AppConfig.ACNT_BALANCE).substring(1), errorText, "cc", order_id, transaction_status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AutoRefillResponse> call, Throwable t) {
                    progressBarOff();
                    startGetAutoRefill = false;
                }
            });
        }
    }

    /**
     * Shows new announcements one page at a time in a non-cancelable dialog. The datetime of the
     * first message is saved. ConfigManager.getUpdateTime() is sent with the request.
     */
    public void requestAnnoncement() {
        WbApiModule.getNewMessage(new Callback<NewMessageResponse>() {
            @Override
            public void onResponse(Call<NewMessageResponse> call, Response<NewMessageResponse> response) {
                NewMessageResponse body = response.body();
                if (body != null) {
                    ArrayList<NewMessageResponse.MsgsBean> msgs = body.getMsgs();
                    // Only a body status of 200 with at least one message opens the dialog.
                    if (body.getStatus() == 200 && msgs.size() > 0) {
                        // index is the 1-based page being shown. Example with 3 messages: page 1
                        // shows, OK moves to 2, OK to 3, and the next OK makes index 4, which is
                        // past the list and closes the dialog.
                        final int[] index = {1};
                        final String title = msgs.get(0).getTitle();
                        final String mContent = msgs.get(0).getBody();
                        ConfigManager.saveUpdateDate(msgs.get(0).getDatetime());

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
                        View view = getLayoutInflater().inflate(R.layout.dialog_new_message, null);
                        builder.setView(view);

                        TextView tv_ok = view.findViewById(R.id.tv_ok);
                        TextView item_title = view.findViewById(R.id.item_title);
                        TextView tv_content = view.findViewById(R.id.tv_content);
                        TextView tv_message_number = view.findViewById(R.id.tv_message_number);

                        final ScrollView mScroll = view.findViewById(R.id.sc_content);
                        item_title.setText(title);
                        tv_content.setText(mContent);
                        tv_message_number.setText(String.format(
                                getString(R.string.message_number), "1", msgs.size() + ""));
                        // The page counter is hidden when there is only one message.
                        if (msgs.size() == 1) {
                            tv_message_number.setVisibility(View.GONE);
                        } else {
                            tv_message_number.setVisibility(View.VISIBLE);
                        }
                        final AlertDialog dialog = builder.create();
                        // Non-cancelable, so each message is dismissed only by moving through it
                        // with OK.
                        dialog.setCancelable(false);

                        if(!isFinishing()) {
                            dialog.show();
                        }else {
                            LogUtils.e(TAG, "showSingleDialog: main activity 死掉了");
                        }

                        tv_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The content scroll returns to the top for each new page.
                                index[0]++;
                                if (msgs.size() >= index[0]) {
                                    item_title.setText(msgs.get(index[0] - 1).getTitle());
                                    mScroll.fullScroll(ScrollView.FOCUS_UP);
                                    tv_content.setText(msgs.get(index[0] - 1).getBody());
                                    tv_message_number.setText(String.format(getString(R.string.message_number), index[0] + "", msgs.size() + ""));
                                } else {
                                    dialog.cancel();
                                }

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<NewMessageResponse> call, Throwable t) {

            }
        }, ConfigManager.getUpdateTime());

    }

    // 查询邀请奖励
    private void requestReferring() {
        // Checks for a referral reward. On success the user is told the amount, and OK records
        // that the reward was seen and reloads account info.
        LogUtils.e("接口", "getReferring   获取邀请奖励");
        WbApiModule.getReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                smartRrefreshLayout.finishRefresh();
                try {
                    JSONObject jsonObject;
                    // Error bodies are parsed the same way as success bodies; only the "success"
                    // field decides what happens.
                    if (response.code() == 200) {
                        jsonObject = new JSONObject(response.body().string());
                    } else {
                        jsonObject = new JSONObject(response.errorBody().string());
                    }
                    if ("true".equals(jsonObject.optString("success"))) {
                        String referAmount = jsonObject.optString("amount");
                        LogUtils.i(TAG, "onResponse: referAmount==" + referAmount);
                        if (!TextUtils.isEmpty(referAmount)) {
                            // The amount string gets a decimal point before its last two digits:
                            // "5" becomes 0.05, "50" becomes 0.50, and "1250" becomes 12.50.
                            if (referAmount.length() == 1) {
                                referAmount = "0.0" + referAmount;
                            } else if (referAmount.length() == 2) {
                                referAmount = "0." + referAmount;
                            } else {
                                referAmount = referAmount.substring(0, referAmount.length() - 2) + "." + referAmount.substring(referAmount.length() - 2);
                            }
                        }
                        // OK calls requestAmountReferred, which reloads account info after the
                        // server confirms.
                        CommonDialog.openDoubleDialog(mContext, getString(R.string.dialog_ok), "",
                                "Thanks for your referral", "Your account has been awarded a bonus balance of $"
                                        + referAmount + " .", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestAmountReferred();
                                    }
                                }, null, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
            }
        });
    }

    // 更新奖励金额
    private void requestAmountReferred() {
        // Reports that the reward was seen, then reloads account info when the reply says success.
        LogUtils.e("接口", "updateReferring 更新奖励金额");
        WbApiModule.updateReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject jsonObject = new JSONObject();
                try {
                    if (response.code() == 200) {
                        jsonObject = new JSONObject(response.body().string());
                    } else {
                        jsonObject = new JSONObject(response.errorBody().string());
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves an empty JSONObject, so optString returns no "true" and
                // nothing follows.
                if ("true".equals(jsonObject.optString("success"))) {
                    LogUtils.e("接口", "getAccountInfoMethod  getAmountReferred之后  ");
                    getAccountInfoMethod(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Marks the user as referred on the server. Only a "success" of "true" saves the referred
     * flags and logs analytics; failures are ignored.
     */
    private void requsetReferredMark() {
        WbApiModule.setReferredMark(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (response.code() == 200) {
                        jsonObject = new JSONObject(response.body().string());
                    } else {
                        jsonObject = new JSONObject(response.errorBody().string());
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                if ("true".equals(jsonObject.optString("success"))) {
                    ConfigManager.saveReferred("1", "1");
                    AnalyticsUtil.referral_success(MainActivityV2.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Uploads the coin data from a CO reply as hex. Both callbacks are empty, so the result does
     * not affect the session.
     */
    private void requsetCoinCollectResult(byte[] receive) {
        // Drop the first 3 and the last 2 bytes, then the next 2 bytes
        int i = receive.length - 5;
        byte[] payload = new byte[i];
        System.arraycopy(receive, 3, payload, 0, i);

        // Example: a 12-byte reply gives a 7-byte payload from bytes 3 to 9, and coin data from
        // reply bytes 5 to 9.
        int i2 = payload.length - 2;
        byte[] coinData = new byte[i2];
        System.arraycopy(payload, 2, coinData, 0, i2);

        String coinDataHex = Utils.byteToHexString(coinData);

        LogUtils.e("接口", "doCoinCollection 启动机器之后");
        WbApiModule.doCoinCollection(new Callback<CoinCollectionResponse>() {
            @Override
            public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {

            }

            @Override
            public void onFailure(Call<CoinCollectionResponse> call, Throwable t) {

            }
        }, coinDataHex);

    }

    /**
     * Uploads an error report. Any non-200 reply or failure stores the text under error_report in
     * MMKV, which pull-to-refresh sends again; a 200 removes it.
     */
    private void requsetErrorReport(String errorText) {
        LogUtils.e("接口", "doErrorRepoet 上传错误信息");
        WbApiModule.doErrorRepoet(new Callback<CoinCollectionResponse>() {
            @Override
            public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {
                if (response.code() == 200) {

                    MMKV.defaultMMKV().remove("error_report");
                } else {
                    MMKV.defaultMMKV().encode("error_report", errorText);
                }
            }

            @Override
            public void onFailure(Call<CoinCollectionResponse> call, Throwable t) {
                MMKV.defaultMMKV().encode("error_report", errorText);
            }
        }, errorText);

    }

    /**
     * Gets a new API key and repeats the refused request. type 1 repeats the token request, 2
     * verification, 3 account info with getUserInfoProcess, and 4 the location lookup for src; 0
     * only refreshes the key.
     */
    private void requestNewApiKey(int type, boolean getUserInfoProcess, String src) {
        // A request refused again right after its renewal ends as a failed request does.
        if (type != 0 && apiKeyRenewed) {
            apiKeyRenewed = false;
            progressBarOff();
            smartRrefreshLayout.finishRefresh(false);
            return;
        }
        // A fresh key sets apiKeyRenewed only for types other than 0, so a second 403 on the
        // repeated request ends it instead of renewing again.
        LogUtils.e("接口", "get new api key, type = " + type);
        WbApiModule.getNewApiKey(new Callback<WashboardKeyResponse>() {
            @Override
            public void onResponse(Call<WashboardKeyResponse> call, Response<WashboardKeyResponse> response) {
                String error = Utils.getErrorFromResponse(response);
                int code = response.code();
                // The key is saved before the repeat, so the repeated call uses it.
                if (code == 200) {
                    AppConfig.WASHBOARD_KEY = response.body().getApi_key();
                    ConfigManager.saveWashboardConfig();
                    if (type != 0) apiKeyRenewed = true;
                    if (type == 1) {
                        requsetToken(GET_TOKEN_ON_CREATE);
                    } else if (type == 2) {
                        requestverifyToken();
                    } else if (type == 3) {
                        getAccountInfoMethod(getUserInfoProcess);
                    } else if (type == 4) { // 扫描到的 src
                        requestLocationInfo(src);
                    }
                } else {
                    // A refused renewal ends the refresh and shows the server's error with its
                    // code.
                    progressBarOff();
                    smartRrefreshLayout.finishRefresh(false);
                    CommonDialog.openSingleDialog(mContext, "", error, code+"");
                }

            }

            @Override
            public void onFailure(Call<WashboardKeyResponse> call, Throwable t) {
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
                CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Please check your setting or try again later");
            }
        });
    }

    /**
     * Starts the room-code scan and arms SCAN_SRC to end it after 5 s. Without the service, the
     * refresh ends as failed.
     */
    private void startScanSrc() {
        if (mBluetoothLeService != null) {
            progressBarOn();
            mBluetoothLeService.startScan(mScanCallback4SRC, mLeScanCallback4SRC);
            mHandler.sendEmptyMessageDelayed(SCAN_SRC, SRC_SCAN_PERIOD);
        } else {
            progressBarOff();
            smartRrefreshLayout.finishRefresh(false);
        }
    }
    /**
     * Message codes for mHandler; handleMessage describes what each one does.
     */
    private static final int SCAN_SRC = 4;
    private static final int TIMEOUT_MACHINE_ENTRY_ATTEMPT = 3;
    private static final int TIMEOUT_SEARCHING_FOR_MACHINE = 1;
    private static final int TIMEOUT_SEARCHING_FOR_GT_CODE = 5;

    /**
     * Starts the machine search. Any earlier search scan is stopped, a 20 s not-found timeout and
     * a 10 s check-scan end are armed, and then the search scan and the check scan run together.
     */
    private void scanBlueToothDevice() {
        scanStartTime = System.currentTimeMillis();
        // getTokenSeconds is the whole seconds from the token request to this scan. It is only
        // logged, after the CO reply.
        getTokenSeconds = (scanStartTime - getTokenTime) / 1000;
        if (mBluetoothLeService != null)
            mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
        AnalyticsUtil.machineEntryAttempt(mContext, machineEntryType, "", AppConfig.LOCATION_ULN, "");
        // handleScanBTResult removes the 20 s timeout on a match. The 10 s check-scan end still
        // fires, so the check findings are uploaded either way.
        mHandler.sendEmptyMessageDelayed(TIMEOUT_SEARCHING_FOR_MACHINE, 20000);
        mHandler.sendEmptyMessageDelayed(TIMEOUT_MACHINE_ENTRY_ATTEMPT, SCAN_PERIOD);
        mScanning = true;
        if (mBluetoothLeService != null) {
            LogUtils.i(TAG, "run: 开始扫描");
            mBluetoothLeService.startScan(mScanBTCallback, mLeScanBTCallback);
            mBluetoothLeService.startScan(mScanCallback4Check, mLeScanCallback4Check);
        }
    }

    /**
     * Runs the timeouts posted to mHandler. Returns true for the four known codes and false for
     * any other.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case SCAN_SRC:

                // The room-code scan ended without an accepted code. With HARDCODE_SRC stored, the
                // account's code is fetched. Otherwise the lookup uses srcTemp if set, or else the
                // stored SRC.
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.stopScan(mScanCallback4SRC, mLeScanCallback4SRC);
                }
                // 用本地的 SRC 获取位置信息

                if (AppConfig.HARDCODE_SRC.equals(AppConfig.SRC)) {
                    LogUtils.e("接口", "getAccountInfo 没有扫描到 src,获取用户 src");
                    getAccountInfoMethod(true);
                } else {
                    if (!TextUtils.isEmpty(srcTemp)) {
                        LogUtils.e("接口", "没有扫描到 src,但是本地srcTemp有值" + srcTemp);
                        requestLocationInfo(srcTemp);
                    } else {
                        LogUtils.e("接口", "没有扫描到 src,用本地 src 获取location信息");
                        requestLocationInfo(AppConfig.SRC);
                    }
                }

                return true;
            // No matching machine within 20 s: the search stops and the message wording follows
            // machineNotFoundType.
            case TIMEOUT_SEARCHING_FOR_MACHINE:
                mScanning = false;
                dismissProgressDialog();
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
                }
                if (machineNotFoundType == 1) {
                    CommonDialog.openSingleDialog(mContext, "Machine not found", "Please scan again");
                } else {
                    CommonDialog.openSingleDialog(mContext, "Machine not found", "Check the Machine Number and try again");
                }
                return true;
            // The check scan's 10 s window ended; the names found are checked and uploaded.
            case TIMEOUT_MACHINE_ENTRY_ATTEMPT:
                mScanning = false;
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.stopScan(mScanCallback4Check, mLeScanCallback4Check);
                }


                uploadCheckMachine();

                return true;
            // Example: starting from 0, the bar shows 0, 1, 2, 3, 4 and 5 at one-second steps, and
            // the ticker stops after the sixth step.
            case TIMEOUT_SEARCHING_FOR_GT_CODE:
                // Advances the bar once a second while tokenProgress is at most 5; starting from
                // 0 that is six steps, and then it stops scheduling itself.
                if (tokenProgress <= 5) {
                    pdialog.setProgress(tokenProgress);
                    tokenProgress++;
                    mHandler.sendEmptyMessageDelayed(TIMEOUT_SEARCHING_FOR_GT_CODE, 1000);
                }
                return true;

        }

        return false;
    }

    /**
     * Builds the search-scan callback in the form the SDK needs. Both forms skip null devices and
     * a missing service.
     */
    public void initScanBlueToothCallback() {
        //ScanCallback from API 21 on, LeScanCallback before
        if (Build.VERSION.SDK_INT >= 21) {
            mScanBTCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    if (result.getDevice() != null && mBluetoothLeService != null) {
                        handleScanBTResult(result.getDevice());
                    }
                }
            };
        } else {
            mLeScanBTCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device != null && mBluetoothLeService != null) {
                        handleScanBTResult(device);
                    }
                }
            };
        }
    }

    /**
     * Checks one advertisement against the current search keys; the first rule that fits wins.
     * Names containing XXX, and any name whose length is not 18, never match. On a match the
     * search stops and a connection to that address begins.
     */
    public void handleScanBTResult(BluetoothDevice device) {
        String BTname = device.getName();
        String sDeviceAddress = device.getAddress();
        deviceFound = false;
        String tempSRC = "";
        if (BTname != null && !BTname.contains("XXX")) {
            LogUtils.i(TAG, "启动机器回调: BTname==" + BTname + "   SRC==" + AppConfig.SRC + "   mDeviceName==" + mDeviceName + " sDeviceAddress==" + sDeviceAddress);
            // Same room and same machine: characters 8 to 14 equal the stored SRC, ignoring case,
            // and the last three equal mDeviceName. The room code is then taken from 8 to 14; the
            // other rules take it from 2 to 8.
            if (BTname.length() == 18 && BTname.substring(8, 15).equalsIgnoreCase(AppConfig.SRC)
                    && BTname.substring(15, 18).equals(mDeviceName)) { //same Room&&same Laundry Machine
                tempSRC = BTname.substring(8, 15);
                deviceFound = true;
            } else if (BTname.length() == 18 && BTname.substring(15, 18).equals(inputMachineNum)) {//输入或者扫码得到的machineNum扫描到设备
                tempSRC = BTname.substring(2, 9);
                deviceFound = true;
            } else if (BTname.length() == 18 && BTname.substring(15, 18).equals(scanMachineNumQrCode)) {
                tempSRC = BTname.substring(2, 9);
                deviceFound = true;
            } else if (BTname.length() == 18 && BTname.substring(0, 2).equals(mProductCode) && BTname.substring(9, 15).equals(mDeviceSNO)) {
                tempSRC = BTname.substring(2, 9);
                deviceFound = true;
            } else if (BTname.length() == 18 && BTname.substring(0, 2).equals("Nn")
                    && pattern.matcher(BTname.substring(15, 18)).matches()) {
                String machineId = BTname.substring(15, 18);
                // The next number is zero-padded to three digits: 041 gives 042 and 009 gives 010.
                String nextId = "" + (Integer.parseInt(BTname.substring(15, 18)) + 1);
                if (nextId.length() == 1) {
                    nextId = "00" + Integer.parseInt(nextId);
                } else if (nextId.length() == 2) {
                    nextId = "0" + Integer.parseInt(nextId);
                }
                // A serial match marks a stacked pair and builds its label, such as 041/#042. A
                // typed or QR number equal to either label also matches, but not as a stack.
                if (BTname.substring(9, 15).equals(mDeviceSNO)) {
                    isStack = true;
                    tempSRC = BTname.substring(2, 9);
                    deviceFound = true;
                    stackLable = machineId + "/#" + nextId;
                } else if (machineId.equals(inputMachineNum) || nextId.equals(inputMachineNum)) {
                    tempSRC = BTname.substring(2, 9);
                    deviceFound = true;
                    isStack = false;
                } else if (machineId.equals(scanMachineNumQrCode) || nextId.equals(scanMachineNumQrCode)) {
                    tempSRC = BTname.substring(2, 9);
                    deviceFound = true;
                    isStack = false;
                }
            }

            // The not-found timeout is removed and the search scan stopped before connecting.
            // srcTemp records the room code taken from the name.
            if (deviceFound) {
                mHandler.removeMessages(TIMEOUT_SEARCHING_FOR_MACHINE);
                mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
                mDeviceName = BTname;
                srcTemp = tempSRC;
                // The used search keys are cleared so a later search does not match against them.
                mBluetoothLeService.connect(sDeviceAddress);
                //置空inputMachineNum,重新设置
                inputMachineNum = "";
                mDeviceSNO = "";
                mProductCode = "";
                scanMachineNumQrCode = "";
            }
        }
    }

    /**
     * Builds the check-scan callback in the form the SDK needs.
     */
    public void initCheckBlueToothCallback() {
        //ScanCallback from API 21 on, LeScanCallback before
        if (Build.VERSION.SDK_INT >= 21) {
            mScanCallback4Check = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    handleCheckBTResult(device);
                }
            };
        } else {
            mLeScanCallback4Check = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    handleCheckBTResult(device);
                }
            };
        }
    }

    /**
     * Keeps names that match R.string.bt_name_matches after upper-casing, one per device address.
     * Unnamed devices are skipped.
     */
    public void handleCheckBTResult(BluetoothDevice device) {
        String BTname = device.getName();
        String sDeviceAddress = device.getAddress();
        if (TextUtils.isEmpty(BTname))
            return;
        LogUtils.e(TAG, "检查设备回调: BTname== " + BTname);
        if (BTname.toUpperCase().matches(getString(R.string.bt_name_matches))) {
            LogUtils.i(TAG, "onScanResult: " + Thread.currentThread().getName() + "   name==" + BTname + "   mac==" + sDeviceAddress);
            CheckMachine checkMachine=new CheckMachine();
            checkMachine.setMachineName(BTname);
            checkMachineMap.put(sDeviceAddress, checkMachine);
        }
    }

    /**
     * Builds the room-code scan callback in the form the SDK needs.
     */
    public void initScanSRCCallback() {
        //ScanCallback from API 21 on, LeScanCallback before
        if (Build.VERSION.SDK_INT >= 21) {
            mScanCallback4SRC = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    handleSRCBTResult(device);
                }
            };
        } else {
            mLeScanCallback4SRC = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    handleSRCBTResult(device);
                }
            };
        }
    }

    /**
     * Takes a room code from an 18-character advertised name and accepts it on its second
     * sighting, or at once when it equals the stored SRC. Acceptance stops the scan, cancels the 5
     * s fallback, records srcTemp and loads the location.
     */
    public void handleSRCBTResult(BluetoothDevice device) {
        if (device == null)
            return;
        String tempName = device.getName();
        if (tempName == null || tempName.length() != 18)
            return;
        String src;
        // Names starting with TTICR carry the code at characters 8 to 14; the others carry it at 2
        // to 8.
        if (tempName.startsWith("TTICR")) {
            src = tempName.substring(8, 15);
        } else {
            src = tempName.substring(2, 9);
        }
        // Codes that are not alphanumeric are ignored, and so are DS followed by five digits
        // (DS12345) and BOX followed by four (BOX1234).
        if(src.matches(regex)){
            if ((src.startsWith("DS") && pattern.matcher(src.substring(2, 7)).matches())||(src.startsWith("BOX") && pattern.matcher(src.substring(3, 7)).matches()))
                return;
        }else {
            return;
        }
        // The first sighting of a code other than the stored SRC only records it.
        boolean firstSighting = srcSet.add(src);
        if (src.equals(AppConfig.SRC)||!firstSighting) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.stopScan(mScanCallback4SRC, mLeScanCallback4SRC);
            }
            mHandler.removeMessages(SCAN_SRC);
            srcTemp = src;
            LogUtils.e("接口", "扫描到 src,获取信息getLocation   ");
            requestLocationInfo(src);
        }
    }

    /**
     * Event-bus handler: a cycle notification posted while this screen is subscribed shows its
     * title and content.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void handleData(NotifiMessage other) {
        if ("cycleNotification".equals(other.fromWhat)) {
            CommonDialog.openSingleDialog(MainActivityV2.this, other.title, other.content);
        }
    }

    /**
     * A machine timer changed. The cards are rebuilt for every event, and tag 2 also checks
     * whether every machine is done.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMachineFinish(MachineTimerEvent event) {
        updateCycleStatus();
        switch (event.getTag()) {
            case 1:
                break;
            // The cleanup countdown is cancelled and started again only when every machine in
            // allList is over, as a 30-minute countdown ticking once a minute.
            case 2:
                card_2.setVisibility(View.VISIBLE);
                cleanDataDownTime.cancel();
                boolean allFinish = true;
                for (RoomStatus roomStatus : allList) {
                    if (!roomStatus.isOver()) {
                        allFinish = false;
                        break;
                    }
                }
                if (allFinish) { //所有机器完成,进入倒计时
                    cleanDataDownTime = new CountDownActivity.CleanDataDownTime(30 * 60 * 1000, 60 * 1000);
                    cleanDataDownTime.start();
                }
                break;
        }
    }

    /**
     * Sets the home card to one of three states. A stored HARDCODE_SRC shows a prompt to visit the
     * room. No used room id and not exactly one room in the list shows a prompt to run a cycle.
     * Otherwise the room name is shown and machine status is requested after delayTime ms.
     */
    private void updateHomeInfo(int delayTime) {
        //State init
        showLeftAndHomeUI();

        List<LocationResponse.Room> locationList = ConfigManager.getRoomList();
        // No room is known: only the intro text, 220 dp tall, is shown.
        if (AppConfig.HARDCODE_SRC.equals(ConfigManager.getSRC())) {
            tv_intro.setVisibility(View.VISIBLE);
            tv_intro.setText("Please visit your laundry room with Bluetooth enabled to start doing laundry.");
            tv_intro.setMinHeight((int) Utils.dp2px(220, this));
            rl_location.setVisibility(View.GONE);
            ll_start_machine.setVisibility(View.GONE);
        }
        /*NORMAL MODE*/
        else if (TextUtils.isEmpty(ConfigManager.getUsedRoomId()) &&
                (locationList == null || locationList.size() != 1)) {
            // Without a room to show, the start buttons remain but the room card is hidden.
            tv_intro.setVisibility(View.VISIBLE);
            tv_intro.setText("Please run a cycle to \n see Room Status");
            tv_intro.setMinHeight((int) Utils.dp2px(0, this));
            rl_location.setVisibility(View.GONE);
            ll_start_machine.setVisibility(View.VISIBLE);
        } else {
            // The room comes from the used room id, or from the only room when the list has
            // exactly one.
            String tempRoomId;
            if (!TextUtils.isEmpty(ConfigManager.getUsedRoomId())) {
                tempRoomId = ConfigManager.getUsedRoomId();
            } else if (locationList != null && locationList.size() == 1) {
                tempRoomId = locationList.get(0).roomIdTrue;
            } else {
                tempRoomId = "";
            }

            // The text becomes the matching room's name; with no match, or no list, it falls back
            // to the room id. roomTxt keeps whichever was shown for the flip.
            if (locationList != null && locationList.size() > 0) {
                for (int i = 0; i < locationList.size(); i++) {
                    LocationResponse.Room room = locationList.get(i);
                    if (room != null) {
                        if (tempRoomId.equals(room.roomIdTrue)) {
                            tv_room_name_or_uln.setText(room.roomName);
                            tv_room_name_or_uln.setContentDescription(getString(R.string.talk_main_page_room, room.roomName));
                            roomTxt = room.roomName;
                            break;
                        } else {
                            tv_room_name_or_uln.setText(tempRoomId);
                            tv_room_name_or_uln.setContentDescription(getString(R.string.talk_main_page_room, tempRoomId));
                            roomTxt = tempRoomId;
                        }
                    }
                }
            } else {
                tv_room_name_or_uln.setText(tempRoomId);
                tv_room_name_or_uln.setContentDescription(getString(R.string.talk_main_page_room, tempRoomId));
                roomTxt = tempRoomId;
            }

            tv_intro.setVisibility(View.GONE);
            ll_start_machine.setVisibility(View.VISIBLE);
            rl_location.setVisibility(View.VISIBLE);

            // The room id is captured for the delayed status request.
            String finalRoomNumber = tempRoomId;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("接口", "getMachineStatus刷新机器状态");
                            requsetMachineStatus(finalRoomNumber);
                        }
                    });
                }
            }, delayTime);
        }
    }

    /**
     * Sets up the flip. Both halves take 300 ms and keep their end state, and the label cannot be
     * clicked while the first half runs.
     */
    private void initAni() {
        float centerX = mWidth / 2;
        float centerY = mHeight / 2;
        animationF = new Rotate3dAnimation(0, 90, centerX, centerY, 0, true);
        animationF.setDuration(300);
        animationF.setFillAfter(true);
        animationB = new Rotate3dAnimation(-90, 0, centerX, centerY, 0, true);
        animationB.setDuration(300);
        animationB.setFillAfter(true);
        // The text swap happens at 90 degrees, when the label is edge-on, and then the second half
        // turns it back into view.
        animationF.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_room_name_or_uln.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_room_name_or_uln.setClickable(true);
                if (showBack) {
                    tv_room_name_or_uln.setText("ID: " + AppConfig.LOCATION_ULN);
                    tv_room_name_or_uln.setContentDescription(getString(R.string.talk_main_page_room, "ID: " + AppConfig.LOCATION_ULN));
                } else {
                    tv_room_name_or_uln.setText(roomTxt);
                    tv_room_name_or_uln.setContentDescription(getString(R.string.talk_main_page_room, roomTxt));
                }
                tv_room_name_or_uln.startAnimation(animationB);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Rebuilds allList from every room in statusMap. The card section is shown only when some room
     * exists, and the adapter is refreshed either way.
     */
    public void updateCycleStatus() {
        if (statusMap != null && statusMap.size() > 0) {
            allList.clear();
            for (Map.Entry<String, List<RoomStatus>> entry : statusMap.entrySet()) {
                allList.addAll(entry.getValue());
            }
            card_2.setVisibility(View.VISIBLE);
        }else{
            allList.clear();
            card_2.setVisibility(View.GONE);
        }
            countDownAdapter.notifyDataSetChanged();
    }

    /**
     * Online, stored tokens are verified or else a new token is fetched, unless a token call is
     * running. Offline, the stored balance is shown.
     */
    private void refreshMainPage() {
        if (isNetworkAvailable()) {
            if (!"".equals(AppConfig.TOKEN_LIST)) {//已有token,验证  AppConfig.TOKEN_LIST
                LogUtils.e("接口", "verifyToken onresume()");
                if (!tokenApiCalled)
                    requestverifyToken();
            } else {
                LogUtils.e("接口", "getToken onresume()");
                if (!tokenApiCalled)
                    requsetToken(GET_TOKEN_ON_CREATE);
            }
        } else {//no network
            LogUtils.e(TAG, "refreshMainPage :" + AppConfig.ACNT_BALANCE);
            setBalanceContent();
        }
    }

    /**
     * Menu and card visibility from account flags. Refund is hidden only for HIDE_REFUND "1" and
     * refer only for REFERAL_Ability "0". Set-location shows only while SRC is HARDCODE_SRC.
     */
    public void showLeftAndHomeUI() {
        if ("1".equals(AppConfig.HIDE_REFUND)) {
            mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(false);
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(true);
        }
        if ("0".equals(AppConfig.REFERAL_Ability)) {
            mNavigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_refer).setVisible(true);
        }
        if (AppConfig.HARDCODE_SRC.equals(AppConfig.SRC)) {
            tv_set_LaundryLocation.setVisibility(View.VISIBLE);
        } else {
            tv_set_LaundryLocation.setVisibility(View.GONE);
        }
        // The referral card needs a real stored room code and REFERAL_Ability exactly "1".
        if (AppConfig.HARDCODE_SRC.equals(ConfigManager.getSRC()) ||!"1".equals(AppConfig.REFERAL_Ability)) {
            card_4.setVisibility(View.GONE);
        } else {
            card_4.setVisibility(View.VISIBLE);
        }
        // Scanning is hidden when MACHINE_METHOD is "1" or empty, and also if reading it throws.
        try {
            //是否开启扫码
            if (!AppConfig.MACHINE_METHOD.isEmpty()) {
                if (AppConfig.MACHINE_METHOD.equalsIgnoreCase("1")) {
                    ll_scan_code.setVisibility(View.GONE);
                } else {
                    ll_scan_code.setVisibility(View.VISIBLE);
                }
            } else {
                ll_scan_code.setVisibility(View.GONE);
            }
        }catch (Exception e){
            ll_scan_code.setVisibility(View.GONE);
        }
    }

    /**
     * Account info is fetched only when LAUNDRY_PORTAL_VERSION is above 2100; announcements are
     * fetched every time.
     */
    private void refreshUserInfo() {
        if (2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            LogUtils.e("接口", "getAccountInfo getlocatoin 之后刷新用户信息");
            getAccountInfoMethod(false);
        }
        LogUtils.e("接口", "getAnnouncement获取消息列表");
        requestAnnoncement();
    }

    /**
     * Queues a start token for background verification under the current mDeviceName and writes
     * the whole map to the file. It relies on bgUploadMap having been loaded when the machine
     * connected.
     */
    private void saveUpdateToken(boolean isUpdate, String tokenList) {
        LogUtils.i(TAG, "saveOfflineToken1: canUpdate==" + isUpdate);
        LogUtils.i(TAG, "saveOfflineToken1: mDeviceName==" + mDeviceName);
        LogUtils.i(TAG, "saveOfflineToken1: tokenList==" + tokenList);
        // A plain token is appended, so repeated starts queue several tokens.
        if (!isUpdate) {
            ArrayList<String> list;
            if (bgUploadMap != null && bgUploadMap.get(mDeviceName) != null) {
                list = bgUploadMap.get(mDeviceName);
            } else {
                list = new ArrayList<String>();
            }
            list.add(tokenList);
            bgUploadMap.put(mDeviceName, list);
        } else {
            // An update token replaces the device's existing UPDATE- entry, or is appended when
            // there is none. Example: [A, UPDATE-B] with a new C becomes [A, UPDATE-C].
            String tempToken = "UPDATE-" + tokenList;
            ArrayList<String> list;
            if (bgUploadMap != null && bgUploadMap.get(mDeviceName) != null) {
                list = bgUploadMap.get(mDeviceName);
            } else {
                list = new ArrayList<>();
            }
            LogUtils.e(TAG, "saveUpdateToken: size==" + list.size());
            if (list.size() != 0) {
                boolean replaced = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).startsWith("UPDATE-")) {
                        list.set(i, tempToken);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    list.add(tempToken);
                }
            } else
                list.add(tempToken);
            LogUtils.e(TAG, "saveUpdateToken: list2==" + list);
            bgUploadMap.put(mDeviceName, list);
        }

        // The file always holds the whole map as JSON, which verifyTokenBG and the connection
        // handler read back.
        Utils.writeStringToFile(gson.toJson(bgUploadMap));
    }

    /**
     * Ends a machine session: closes the spinner, price and top-off sheets, disconnects, and
     * resets the step, the connection flag and the stack flag.
     */
    private void disconnectBt() {
        dismissProgressDialog();
        dismissPriceDialog();
        dismissBottomDialog();
        if (mBluetoothLeService != null)
            mBluetoothLeService.disconnect();
        // Returning to MACHINE_IDLE ties the next reply to a fresh session.
        currentProcess = MACHINE_IDLE;
        mProgressed = false;
        isStack = false;
    }


    /**
     * Opens the ZXing scanner in any orientation with no beep. The result arrives in
     * onActivityResult under IntentIntegrator.REQUEST_CODE, and a failure to launch is ignored.
     */
    private void startScan() {
        mProgressed = false;
        try {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setPrompt("Frame the QR Code in the viewfinder");
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
        }catch (Exception e){
        }
    }

    /**
     * Returns true only for a balance above zero. A missing or unparsable balance shows a toast
     * asking the user to log in again.
     */
    private boolean validateBalance() {
        if (AppConfig.ACNT_BALANCE == null) {
            Toast.makeText(this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            double acct = Double.parseDouble(AppConfig.ACNT_BALANCE);
            LogUtils.i(TAG, "validateBalance: acct==" + acct);
            if (acct > 0.0) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Removes all four timeouts handled by handleMessage.
     */
    public void handlerRemoveMessage(){
        mHandler.removeMessages(TIMEOUT_SEARCHING_FOR_MACHINE);
        mHandler.removeMessages(TIMEOUT_MACHINE_ENTRY_ATTEMPT);
        mHandler.removeMessages(SCAN_SRC);
        mHandler.removeMessages(TIMEOUT_SEARCHING_FOR_GT_CODE);
    }

    /**
     * Older rating dialog. "Rate now" saves -1, which ends prompts, and opens the store. "Remind
     * me later" sets NeedShowDialog and restarts the count at 0, so a start-triggered prompt comes
     * 32 starts later.
     */
    private void showRatingDialog(){
        final AlertDialog mDialog;
        final View view;
        view =  LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
        builder.setView(view)
                .setCancelable(false)
                .create();
        mDialog = builder.show();
        TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(String.format(getString(R.string.rating_dialog_title, getString(R.string.app_name))));
        view.findViewById(R.id.btn_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigManager.saveSuccTimes(-1);
                mDialog.dismiss();
                AnalyticsUtil.addReview(mContext);
                // The market link is tried first; if it fails, the web store link is opened.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Uri marketUri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.btn_remind_me_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigManager.saveNeedShowDialog(true);
                ConfigManager.saveSuccTimes(0);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Two-level prompt. Both outer handlers set NeedShowDialog: the first leads to a store-rating
     * dialog, and the other leads to a dialog whose handler opens FeedbackActivity. The rating
     * choices that save -1 end future prompts.
     */
    private void showRatingDialogNew(){
        CommonDialog.openDialog(MainActivityV2.this, getString(R.string.dig_btn_home_yes1), "", getString(R.string.dig_btn_home_no1), "", String.format(getString(R.string.dig_msg_home_1), getString(R.string.app_name)), -1, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigManager.saveNeedShowDialog(true);
                // A count above 32 adds a third handler that also saves -1 without opening the
                // store.
                if(ConfigManager.getSuccTimes() > START_TIMES){
                    CommonDialog.openDialog(MainActivityV2.this, getString(R.string.dig_btn_home_yes3), getString(R.string.dig_btn_home_neutral), getString(R.string.dig_btn_home_no2), getString(R.string.dig_title_home_3), "", R.mipmap.launcher, false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsUtil.addReview(mContext);
                                    ConfigManager.saveSuccTimes(-1);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Uri marketUri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                                        startActivity(intent);
                                    }

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ConfigManager.saveSuccTimes(-1);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, null);
                }else{
                    CommonDialog.openDialog(MainActivityV2.this, getString(R.string.dig_btn_home_yes3), "", getString(R.string.dig_btn_home_no2), getString(R.string.dig_title_home_3), "", R.mipmap.launcher, false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ConfigManager.saveSuccTimes(-1);
                                    AnalyticsUtil.addReview(mContext);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Uri marketUri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                                        startActivity(intent);
                                    }
                                }
                            },
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, null);
                }
            }
        }, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigManager.saveNeedShowDialog(true);
                CommonDialog.openDialog(MainActivityV2.this, getString(R.string.dig_btn_home_yes2), "", getString(R.string.dig_btn_home_no2), "", String.format(getString(R.string.dig_msg_home_2), getString(R.string.app_name)), -1, false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivityV2.this, FeedbackActivity.class);
                                startActivity(intent);
                            }
                        },
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, null);
            }
        }, null);
    }

    /**
     * Shows the token bar from step 0. The msg text is not set on the bar.
     */
    private void openProgressDialogGetToken(String msg) {
        tokenProgress = 0;
        // Resets tokenProgress even when the dialog is up. A failure to show is only logged.
        if (!pdialog.isShowing()) {
            try {
                pdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the spinner with msg unless it is already showing; a showing spinner keeps its old
     * text.
     */
    private void openProgressDialog(String msg){
        if (!progressDialog.isShowing()){
            progressDialog.setMessage(msg);
            progressDialog.show();
            // When shown, the listener makes the scan, manual-entry and referral views clickable
            // again.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    isTouchStartMachine(true);
                }
            });
        }
    }

    /**
     * 设置扫码&输入机器ID是否可点击
     */
    private void isTouchStartMachine(Boolean clickable) {
        ll_scan_code.setClickable(clickable);
        ll_enter_number.setClickable(clickable);
        card_4.setClickable(clickable);
    }


    /**
     * Asks for a machine number. Cancel disconnects. OK pads the number to three digits, validates
     * it and then fetches a token or searches offline. An invalid entry reopens the dialog after
     * its message is dismissed.
     */
    private void openInputVendor(){
        mProgressed = false;
        mDeviceName = "";
        inputLabelId = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.washbaord_input_label_title));
        builder.setMessage(getString(R.string.washbaord_input_label_msg));
        View view = getLayoutInflater().inflate(R.layout.item_input_vendorid, null);
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Disconnects any link that is still open from an earlier search.
                mBluetoothLeService.disconnect();
            }
        });
        final EditText input = view.findViewById(R.id.item_input_vendorid);
        // The number keypad allows a decimal point, so the "." check below is needed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();

        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Numbers with fewer than three digits are zero-padded: 5 gives 005 and 42 gives
                // 042. The loop bound is recomputed from the growing string, and four or more
                // digits stay unchanged.
                String deviceName = input.getText().toString();
                LogUtils.e(TAG, "deviceName: " + deviceName);
                // 不足3位时前面补0
                if (deviceName.length() != 3 && deviceName.length() > 0) {
                    for (int i = 0; i <= 3 - deviceName.length(); i++) {
                        deviceName = "0" + deviceName;
                    }
                }
                // The padded number is used as the label to show and as the search key for the
                // last three characters of the name.
                inputLabelId = deviceName;
                inputMachineNum = deviceName;
                if (!"".equals(deviceName))
                    mDeviceName = deviceName;

                // An empty entry asks again.
                if ("".equals(mDeviceName)) {
                    CommonDialog.openSingleDialog(mContext, "Machine Number Invalid", "Enter the number found on the machine.", null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            openInputVendor();
                        }
                    });
                } else {
                    // The "." test runs first so decimal input is rejected before Double.parseDouble
                    // sees it. Whole numbers above 255, however many digits, are also rejected, so
                    // accepted numbers fall in 0..255.
                    if (mDeviceName.contains(".") || Double.parseDouble(mDeviceName) > 255) {
                        CommonDialog.openSingleDialog(mContext, "Invalid machine number", "Check the Machine Number and try again", null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openInputVendor();
                            }
                        });
                        ((InputMethodManager) MainActivityV2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//关闭软键盘
                        return;
                    }
                    // Online, a token is fetched first. Offline, the search uses the stored token
                    // unless OFFLINE is "0".
                    if (isNetworkAvailable()) {
                        LogUtils.e("接口", "getToken  输入 machine ID 启动机器");
                        requsetToken(GET_TOKEN_ON_INPUT);
                    } else {
                        if ("0".equals(AppConfig.OFFLINE)){
                            CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                        }else {
                            openProgressDialog(getString(R.string.washboard_process_popup));
                            startConnctBTSuccess = true;
                            scanBlueToothDevice();
                        }
                    }
                }
                ((InputMethodManager) MainActivityV2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//关闭软键盘
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The soft keyboard opens with the dialog, and both OK paths close it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//软键盘默认显示
        dialog.show();
    }

    /**
     * Skipped while the activity finishes. Otherwise the bar is reset to 0 before it is dismissed.
     */
    private void dismissProgressDialogGetToken() {
        if (isFinishing()) {
            return; //不做处理
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.setProgress(0);
            pdialog.dismiss();
        }
    }

    /**
     * Bottom sheet for a fixed price. It closes the cycle sheet and the spinner first. OK sends SE
     * with the price bytes followed by the token, and Cancel ends the session.
     */
    private void openPriceDialog(String money, String machineId){
        dismissSelectcycleDialog();// 关闭港标选择弹框

        dismissProgressDialog();

        View view = LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_main, null);
        final TextView tv_money = view.findViewById(R.id.bottomsheet_money);// 价格
        TextView tv_label = view.findViewById(R.id.bottomsheet_labelid);
        tv_money.setText(money);
        tv_label.setText(getString(R.string.bottomsheet_machineid, machineId));

        //bottomSheetDialgo cancel事件
        Button cancel = view.findViewById(R.id.btn_bottomsheet_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                disconnectBt();
                dismissPriceDialog();
            }
        });

        //bottomSheetDialgo ok事件
        Button ok = view.findViewById(R.id.btn_bottomsheet_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start buttons stay disabled until a sheet or spinner re-enables them, or a
                // failure below does.
                isTouchStartMachine(false);
                // The SE payload is the two price bytes followed by the token bytes, so a token of
                // n bytes gives n+2.
                byte[] sdata = new byte[mVendPrice.length + mToken.length];
                System.arraycopy(mVendPrice, 0, sdata, 0, mVendPrice.length);
                System.arraycopy(mToken, 0, sdata, mVendPrice.length, mToken.length);
                dismissPriceDialog();
                if (mBluetoothLeService.isEnable()) {
                    if(mBluetoothLeService.sendData(sdata, "SE")) {
                        startMachineMoney = tv_money.getText().toString();//点击OK获取当前交易金额
                        currentProcess=START_CYCLE_EXTEND;
                        // The normal start message shows only when the start button is enabled and
                        // not yet pressed; every other state shows the second message.
                        if (startButtonEnable){
                            if (startButtonPressed) {
                                openProgressDialog(getString(R.string.washboard_process_popup2));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                            }
                        } else{
                            openProgressDialog(getString(R.string.washboard_process_popup2));
                        }
                    }else {
                        LogUtils.w(TAG, "bottomSheetOkListener");
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
                        disconnectBt();
                        isTouchStartMachine(true);
                    }
                }else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_unexpected_disconnect_title), getString(R.string.err_unexpected_disconnect_msg));
                    isTouchStartMachine(true);
                }
            }
        });

        // Non-cancelable, so only OK or Cancel leaves the sheet.
        priceDialog = new Dialog(mContext, R.style.dialog2);
        priceDialog.setCancelable(false);
        priceDialog.setContentView(view);
        // 获取dialog的window
        Window window = priceDialog.getWindow();
        // 弹窗显示在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //获取控件的LayoutParams对象
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;//宽度为屏幕宽度
        // Full screen width, 400 dp tall, at the bottom of the screen.
        params.height = (int) Utils.dp2px(400, this);//设置控件高400dp
        priceDialog.getWindow().setAttributes(params);//设置控件LayoutParams
        priceDialog.show();
    }
    // 弹出港标选择列表弹框
    private void openConfirmCycleDialog(byte[] vendorIdBytes) {
        // Confirmation sheet for a cycle-card price without the polling bit. OK sends GP again
        // with the vendor id, and Cancel ends the session.
        dismissProgressDialog();
        RelativeLayout bottomView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_cycle_old, null);
        cycleDialogOld = new Dialog(mContext, R.style.dialog2);
        cycleDialogOld.setCancelable(false);

        Window window = cycleDialogOld.getWindow();

        cycleDialogOld.show();
        // Content and size are applied after show, and the sheet takes half the screen height.
        cycleDialogOld.getWindow().setContentView(bottomView);
        // 弹窗显示在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //获取控件的LayoutParams对象
        WindowManager.LayoutParams layoutParams = cycleDialogOld.getWindow().getAttributes();
        //获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;//宽度为屏幕宽度
        int height = dm.heightPixels;

        layoutParams.width = width;//设置控件宽度
        layoutParams.height = height / 2;//高度为屏幕高度的一半
        cycleDialogOld.getWindow().setAttributes(layoutParams);//设置控件LayoutParams

        //bottomSheetDialgo cancel事件
        Button cancel = bottomView.findViewById(R.id.btn_bottomsheetcycle_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                disconnectBt();
                cycleDialogOld.dismiss();
            }
        });

        //bottomSheetDialgo ok事件
        Button ok = bottomView.findViewById(R.id.btn_bottomsheetcycle_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A successful resend returns the session to GET_PRICE; a failure shows a message
                // and disconnects. The sheet closes either way.
                if (mBluetoothLeService.sendData(vendorIdBytes, "GP")){
                    currentProcess=GET_PRICE;
                }else{
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
                    disconnectBt();
                }
                cycleDialogOld.dismiss();
            }
        });
    }

    /**
     * Top-off sheet for adding time to a card's machine. isTimeOut is set because the session now
     * waits on the user. OK sends SE like the price sheet, and Cancel clears the top-off flags and
     * ends the session.
     */
    private void openTopOffDialog() {
        isTimeOut = true;
        dismissProgressDialog();

        dismissSelectcycleDialog();
        LogToFile.w(TAG, "openTopOffDialog");
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.bottomsheet_topoff, null);
        TextView tvTopOffInst = view.findViewById(R.id.tv_inst);
        TextView tvTopOffTime = view.findViewById(R.id.bottomsheet_topoff_time);
        final TextView bottomsheet_topoff_money = view.findViewById(R.id.bottomsheet_topoff_money);
        tvTopOffInst.setText(getString(R.string.bottomsheet_topoff_1));
        // The card's top-off minutes are shown, or the word "extra" in another color when they are
        // zero or less.
        if (Integer.parseInt(listRoomStatus.getTopffTime()) <= 0) {
            tvTopOffTime.setText("extra");
            tvTopOffTime.setTextColor(getResources().getColor(R.color.col11));
        } else {
            tvTopOffTime.setText(listRoomStatus.getTopffTime());
        }

        // The amount is the GP price saved as topOffMoneyNeeded.
        bottomsheet_topoff_money.setText(Utils.formatMoney(topOffMoneyNeeded));

        topOffDialog = new Dialog(mContext, R.style.dialog2);
        Window dialogWindow = topOffDialog.getWindow();
        topOffDialog.setCancelable(false);

        topOffDialog.show();
        topOffDialog.getWindow().setContentView(view);

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = topOffDialog.getWindow().getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸

        int width = d.widthPixels;
        int height = d.heightPixels;
        lp.width = width;
        height = (int) Utils.dp2px(400, this);
        lp.height = height;
        topOffDialog.getWindow().setAttributes(lp);

        // Buttons become clickable only after a short delay.
        Button btn_cancel = view.findViewById(R.id.btn_bottomsheet_cancel);
        btn_cancel.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_cancel.setEnabled(true);
            }
        }, 2000);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears both top-off flags, so the next GV reply does not offer add time.
                isTimeOut = false;
                canDoTopOff = false;
                canDoSuperCycle = false;
                dismissBottomDialog();
                disconnectBt();
            }
        });

        Button btn_ok = view.findViewById(R.id.btn_bottomsheet_ok);
        btn_ok.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_ok.setEnabled(true);
            }
        }, 2000);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same SE payload and message rules as the price sheet, with the top-off amount
                // recorded for analytics.
                isTouchStartMachine(false);
                dismissBottomDialog();
                byte[] data = new byte[mVendPrice.length + mToken.length];
                System.arraycopy(mVendPrice, 0, data, 0, mVendPrice.length);
                System.arraycopy(mToken, 0, data, mVendPrice.length, mToken.length);

                dismissPriceDialog();
                if (mBluetoothLeService.isEnable()) {
                    if (mBluetoothLeService.sendData(data, "SE")) {
                        startMachineMoney = bottomsheet_topoff_money.getText().toString();
                        currentProcess = START_CYCLE_EXTEND;
                        if (startButtonEnable) {
                            if (startButtonPressed) {
                                openProgressDialog(getString(R.string.washboard_process_popup2));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                            }

                        } else {
                            openProgressDialog(getString(R.string.washboard_process_popup2));
                        }
                    } else {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title),
                                getString(R.string.err_cannot_connect_msg));
                        disconnectBt();
                        isTouchStartMachine(true);

                    }
                } else {

                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_unexpected_disconnect_title),
                            getString(R.string.err_unexpected_disconnect_msg));
                    isTouchStartMachine(true);
                }
            }
        });
    }

    /**
     * Pulse sheet. The amount is pulseMoney times pulses. OK sends the amount as two bytes
     * followed by the token, and Cancel ends the session.
     */
    public void openPulseDialog(final Context context, String machineID) {
        dismissProgressDialog();
        // Each opening starts at one pulse.
        pulses = 1;
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bottomsheet_pulses, null);
        final TextView bottomsheet_pulse_money = view.findViewById(R.id.bottomsheet_pulse_money);

        final TextView bottomsheet_pulse_labelid = view.findViewById(R.id.bottomsheet_pulse_labelid);
        // A stacked pair shows its pair label; otherwise the given label is shown.
        if (isStack) {
            bottomsheet_pulse_labelid.setText(getString(R.string.bottomsheet_machineid, stackLable));
        } else {
            bottomsheet_pulse_labelid.setText(getString(R.string.bottomsheet_machineid, machineID));
        }

        bottomsheet_pulse_money.setText(Utils.formatMoney(pulseMoney));

        pulsesDialog = new Dialog(context, R.style.dialog2);
        Window dialogWindow = pulsesDialog.getWindow();
        pulsesDialog.setCancelable(false);
        pulsesDialog.show();
        pulsesDialog.getWindow().setContentView(view);

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = pulsesDialog.getWindow().getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸

        int width = d.widthPixels;
        int height = d.heightPixels;
        lp.width = (width);
        lp.height = height / 2;
        pulsesDialog.getWindow().setAttributes(lp);

        ImageView btn_add = view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pulses stay between 1 and 30, and the amount is recomputed after each press.
                if (pulses < 30) {
                    pulses = pulses + 1;
                }
                bottomsheet_pulse_money.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(pulseMoney) * pulses)));

            }
        });

        ImageView btn_minus = view.findViewById(R.id.btn_minus);
        btn_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pulses > 1) {
                    pulses = pulses - 1;
                }
                bottomsheet_pulse_money.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(pulseMoney) * pulses)));

            }
        });

        Button btn_cancel = view.findViewById(R.id.btn_pulse_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTimeOut = false;
                disconnectBt();
                dismissPulsesPriceDialog();
            }
        });

        Button btn_ok = view.findViewById(R.id.btn_pulse_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTouchStartMachine(false);
                // Example: pulseMoney 125 and 3 pulses give 375, which is hex 177, padded to 0177
                // and sent as the bytes 0x01 0x77.
                String priceHex = Integer.toHexString(Integer.parseInt(pulseMoney) * pulses);
                LogUtils.w(TAG, "priceHex==" + priceHex);
                // Left-pad the price to four hex digits.
                if (priceHex.length() < 4) {
                    String tag = priceHex;
                    for (int i = 0; i < 4 - priceHex.length(); i++) {
                        tag = "0" + tag;
                    }
                    priceHex = tag;
                }
                // The two amount bytes take the place of the GP price in this SE payload.
                byte[] byteTag = Utils.hexStringToByteArray(priceHex);
                byte[] data = new byte[byteTag.length + mToken.length];
                System.arraycopy(byteTag, 0, data, 0, byteTag.length);
                System.arraycopy(mToken, 0, data, byteTag.length, mToken.length);

                // The balance check uses the chosen total, not the single price from GP.
                if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, String.valueOf(Integer.parseInt(pulseMoney) * pulses))) {

                    if (mBluetoothLeService.sendData(data, "SE")) {
                        startMachineMoney = bottomsheet_pulse_money.getText().toString();
                        currentProcess = START_CYCLE_EXTEND;
                        if (startButtonEnable) {
                            if (startButtonPressed) {
                                openProgressDialog(getString(R.string.washboard_process_popup2));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                            }

                        } else {
                            openProgressDialog(getString(R.string.washboard_process_popup2));
                        }
                        dismissPulsesPriceDialog();
                    } else {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title),
                                getString(R.string.err_cannot_connect_msg));
                        disconnectBt();
                        dismissPulsesPriceDialog();
                        isTouchStartMachine(true);
                    }
                } else {
                    isTimeOut = false;
                    CommonDialog.openSingleDialog(mContext, "Insufficient funds", "Please refill your account");
                    disconnectBt();
                    dismissPulsesPriceDialog();
                    isTouchStartMachine(true);
                }

            }
        });
    }

    /**
     * Cycle-card sheet with only a cancel button. What happens next is driven by the GP polling in
     * GET_PRICE, which closes the sheet when the deadline passes.
     */
    public void openCycleDialog(final Context context, byte[] data) {
        dismissProgressDialog();

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bottomsheet_cycle, null);

        cycleDialog = new Dialog(context, R.style.dialog2);
        Window dialogWindow = cycleDialog.getWindow();
        cycleDialog.setCancelable(false);
        cycleDialog.show();
        cycleDialog.getWindow().setContentView(view);

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = cycleDialog.getWindow().getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸

        int width = d.widthPixels;
        int height = d.heightPixels;
        lp.width = (width);
        lp.height = height / 2;
        cycleDialog.getWindow().setAttributes(lp);

        // Cancel ends the session and closes the sheet; the pending timed GP resend still runs
        // afterwards.
        Button btn_cancel = view.findViewById(R.id.btn_cycle_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTimeOut = false;
                disconnectBt();
                dismissSelectcycleDialog();
            }
        });

    }

    /**
     * Each dismiss helper does nothing when its dialog was never built or is already hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void dismissPriceDialog() {
        if (priceDialog != null) {
            if (priceDialog.isShowing()) {
                priceDialog.dismiss();
            }
        }
    }

    private void dismissPulsesPriceDialog() {
        if (pulsesDialog != null) {
            if (pulsesDialog.isShowing()) {
                pulsesDialog.dismiss();
            }
        }
    }

    private void dismissBottomDialog() {
        if (topOffDialog != null) {
            if (topOffDialog.isShowing()) {
                topOffDialog.dismiss();
            }
        }
    }

    public void dismissSelectcycleDialog() {
        if (cycleDialog != null) {
            if (cycleDialog.isShowing()) {
                cycleDialog.dismiss();
            }
        }

    }

    /**
     * Closes every sheet and the spinner. cycleDialogOld is dismissed without checking whether it
     * is showing.
     */
    public void closeAllDialog() {
        dismissPriceDialog();
        dismissBottomDialog();
        dismissProgressDialog();
        dismissSelectcycleDialog();
        dismissPulsesPriceDialog();

        if (cycleDialogOld != null) {
            cycleDialogOld.dismiss();
        }
    }

    /**
     * Builds the vendor id followed by "TTI" and a trailing 0x01 byte.
     */
    private byte[] sendVI() {
        // Example: a four-character VENDOR_ID gives 4 + 3 + 1 = 8 bytes, the id, then "TTI", then
        // 0x01.
        int length = AppConfig.VENDOR_ID.length() + 3 + 1;
        byte[] vendID = new byte[length];
        byte[] vendData = AppConfig.VENDOR_ID.getBytes();
        byte[] vendTag = "TTI".getBytes();
        System.arraycopy(vendData, 0, vendID, 0, vendData.length);
        System.arraycopy(vendTag, 0, vendID, vendData.length, vendTag.length);
        vendID[vendData.length + vendTag.length] = 0x01;
        return vendID;
    }

    /**
     * Builds "CO" + transID + flag byte and encrypts it; returns null if encryption fails.
     */
    private byte[] buildCheckValue(byte[] transID, boolean isLastValue) {
        // With an eight-byte transID the plain text is 11 bytes. mEncrypt encrypts it, and an
        // exception is logged and returns null.
        byte[] byteCO = "CO".getBytes();
        byte[] dataCheckValue = new byte[byteCO.length + transID.length + 1];
        System.arraycopy(byteCO, 0, dataCheckValue, 0, byteCO.length);
        System.arraycopy(transID, 0, dataCheckValue, byteCO.length, transID.length);
        // The last byte is 0x00 for the last value and 0x01 otherwise.
        dataCheckValue[dataCheckValue.length - 1] = !isLastValue ? (byte) 0x01 : (byte) 0x00;
        byte[] dst = null;
        try {
            dst = mEncrypt.encryptData(dataCheckValue);
        } catch (Exception e) {
            e.printStackTrace();
            return dst;
        }
        return dst;
    }

    /**
     * Lays out "CO", transID, the flag byte, then vendID. With an eight-byte transID the flag is
     * at index 10 and vendID starts at 11.
     */
    private byte[] buildRequestData(byte[] transID, boolean isLastValue, byte[] vendID) {
        byte[] byteCO = "CO".getBytes();
        byte[] dataCheckValue = new byte[byteCO.length + transID.length + vendID.length + 1];
        System.arraycopy(byteCO, 0, dataCheckValue, 0, byteCO.length);
        System.arraycopy(transID, 0, dataCheckValue, byteCO.length, transID.length);
        dataCheckValue[byteCO.length + transID.length] = !isLastValue ? (byte) 0x01 : (byte) 0x00;
        System.arraycopy(vendID, 0, dataCheckValue, byteCO.length + transID.length + 1, vendID.length);
        return dataCheckValue;
    }

    /**
     * Reads the result from a GR reply and uploads it when there is a fault.
     */
    private void dealErrorReportResult(byte[] res) {
        // Skip the first 6 bytes and drop the last 2.
        byte[] inputByteResult = new byte[res.length - 6];
        System.arraycopy(res, 6, inputByteResult, 0, inputByteResult.length);
        byte[] resultByte = new byte[inputByteResult.length - 2];
        System.arraycopy(inputByteResult, 0, resultByte, 0, resultByte.length);
        // Example: a 14-byte reply gives bytes 6 to 11. A report is sent only when its first byte
        // is above zero as a signed byte.
        if (resultByte[0] > 0x00) {
            requsetErrorReport(Utils.byteToHexString(resultByte));
        }
    }
}
