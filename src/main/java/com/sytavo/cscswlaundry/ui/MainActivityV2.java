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

/**
 * Main screen: state constants, bound views, dialogs, Bluetooth scanning
 * objects and runtime flags used to scan laundry machines, handle tokens
 * and start cycles.
 */
public class MainActivityV2 extends BaseActivity implements Handler.Callback {
    static final int MACHINE_IDLE = 0;
    static final int GET_PRICE = 2;

    static final int GET_FIRMWARES_VERSION = 5;//获取固件版本
    static final int GET_INFORMATION_REMANIN_TIME = 6;//获取机器剩余时间
    static final int GET_INFORMATION_MACHINE_TYPE = 7;//获取机器类型
    static final int GET_INFORMATION_MACHINE_STATUS = 8;//获取机器状态
    static final int DO_COIN_COLLECTION = 9; // 投币
    static final int GET_ERROR_REPOET = 11; // 获取上报故障

    /**
     * These must match exactly the "reason" extra the system puts on its close-system-dialogs
     * broadcast; any other spelling never matches.
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * ButterKnife assigns these fields from generated code, so they must stay non-private and
     * non-static.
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
    private Dialog cycleDialog, cycleDialogOld;
    private Dialog priceDialog;


    private Dialog pulsesDialog;
    private Dialog topOffDialog;


    private ProgressDialog progressDialog;
    private boolean mProgressed = false;

    private boolean deviceFound = false;
    private boolean tokenApiCalled = false;

    private boolean isStack = false;
    private boolean isTimeOut = false;

    private boolean isStartSucc = false;

    private BluetoothLeService mBluetoothLeService;

    /////////////////////////////////
    static final int SCAN_MACHINE = 1;
    static final int SCAN_CHECK_MACHINE = 3;  //<row_id> <vendor_id> <product_moniker> <check>
    static final int SCAN_IDEL = 4;

    static final int START_CYCLE_EXTEND = 3;
    static final int END_CYCLE = 4;


    /**
     * These codes repeat values used by other groups (1 is also SCAN_MACHINE and
     * GET_TOKEN_ON_CREATE; 3 is also SCAN_CHECK_MACHINE and START_CYCLE_EXTEND), so a value only
     * has meaning together with its group and must not be mixed into one switch.
     */
    static final int CHECK_VENDOR_ID = 1;
    static final int GET_TOKEN_ON_CREATE = 1;  //get token soon after creation
    static final int GET_TOKEN_ON_SCAN = 2;    //get token soon after scan
    static final int GET_TOKEN_ON_INPUT = 3;   //get token after manual input
    static final int GET_TOKEN = 5;

    static final long SCAN_PERIOD = 10000;
    static final long SCAN_PERIOD1 = 5000;
    private BluetoothAdapter.LeScanCallback mLeScanBTCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback4SRC;
    private ScanCallback mScanCallback4SRC;
    private ScanCallback mScanCallback4Check;
    private BluetoothAdapter.LeScanCallback mLeScanCallback4Check;
    private ScanCallback mScanBTCallback;
    private boolean mScanning;
    /**
     * Static, so the value is shared by every instance of this activity and outlives one being
     * recreated.
     */
    static String srcTemp = "";
    private boolean startButtonEnable = false;   //startButton is clickable or not
    private boolean startButtonPressed = false;  //startButton is pressed, started cycle

    private boolean canDoTopOff = false;
    private boolean canDoSuperCycle = false;


    private boolean sendGR = false;
    private ProgressDialog pdialog, progressDialogGetToken;
    private boolean startConnctBTSuccess = false;
    /**
     * StringBuffer synchronizes each call, so a single append or read is never split by another
     * thread.
     */
    private StringBuffer responseBuf = new StringBuffer();
    private StringBuffer responseBuf1 = new StringBuffer();
    private int currentCount;
    private String savedToken = "";
    private String targetDeviceName = "";
    private String targetDeviceNameToken = "";
    private String readerRoomId = "";
    long timeout;
    /**
     * Shown amount until a real price replaces it.
     */
    private String startMachineMoney = "$0.00";


    private String newOrAdd = "new start";

    private String machineEntryType = "";
    private String mDeviceSNO = "";
    private String inputLabelId = "";
    private String mProductCode = "";
    private String scanMachineNumQrCode = "";
    private String roomTxt = "";

    private boolean startGetAutoRefill = false;

    private boolean startGetLocation = false;


    static final int START_TIMES = 32;
    private Rotate3dAnimation animationF;
    private Rotate3dAnimation animationB;
    private boolean showBack = false;
    private boolean bBleStartCycleProcess = false;
    private int mHeight;

    private boolean canUpdate = false;
    private String stackLable = "";
    private String inputMachineNum = "";

    private String pulseMoney = "";

    private String mDeviceName = "";


    private String topOffMoneyNeeded = "";
    private String topOffTime = "";
    private String selectSRC = "";
    private String labelID = "";

    private int pulses = 1;

    private int machineNotFoundType = 1;  //1 qrcode is not a machine, 2 machine is off line
    private int currentProcess = 0;

    private HashMap<String, ArrayList<String>> bgUploadMap;
    private byte[] gpData;
    private byte[] mToken;
    private byte[] mVendPrice;
    private int mWeight;
    private byte[] machineType;
    private int status;

    /**
     * Java bytes are signed, so each -1 is stored as 0xFF.
     */
    private byte[] magTagCode = {-1, -1};
    private byte[] pulsesCode = {7};
    /**
     * Bound to the main looper with this activity as callback, so handleMessage runs on the UI
     * thread no matter which thread sends, and may touch the bound views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Keyed by string, so a second entry under the same key replaces the first.
     */
    private HashMap<String, CheckMachine> checkMachineMap = new HashMap<>();
    /**
     * A set, so a source seen again during a scan is kept only once.
     */
    private HashSet<String> srcSet = new HashSet<>();

    private RoomStatus mStatus = new RoomStatus();
    Thread mThread = null;

    private long getTokenTime = 0;
    private long scanStartTime = 0;
    private long scanEndTime = 0;
    private long scanUpTime = 0;
    private long aaa = 0;
    private long bbb = 0;
    private long ccc = 0;
    /**
     * Letters and digits only, at least one, so "A1b2" passes and an empty string or "A-1" fails.
     * The digit pattern below uses "*", so with matches() it accepts an empty string as well as
     * "0123".
     */
    String regex = "^[a-z0-9A-Z]+$";
    Pattern pattern = Pattern.compile("[0-9]*");


}
