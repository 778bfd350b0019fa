package com.sytavo.cscswlaundry.ui;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.CheckMachine;
import com.sytavo.cscswlaundry.models.MachineTimerEvent;
import com.sytavo.cscswlaundry.models.NotifiMessage;
import com.sytavo.cscswlaundry.models.RoomStatus;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Rotate3dAnimation;
import com.sytavo.cscswlaundry.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityV2 extends BaseActivity implements Handler.Callback {
    private String TAG = "MainActivityV2";

    static String srcTemp = "";

    private BluetoothLeService mBluetoothLeService;
    private ScanCallback mScanBTCallback;
    private ScanCallback mScanCallback4Check;
    private ScanCallback mScanCallback4SRC;

    private BluetoothAdapter.LeScanCallback mLeScanBTCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback4Check;
    private BluetoothAdapter.LeScanCallback mLeScanCallback4SRC;
    private Rotate3dAnimation animationF, animationB;
    private int mWeight, mHeight;
    @BindView(R.id.card_2)
    CardView card_2;
    @BindView(R.id.card_4)
    CardView card_4;
    @BindView(R.id.ll_start_machine)
    LinearLayout ll_start_machine;
    @BindView(R.id.tv_set_LaundryLocation)
    TextView tv_set_LaundryLocation;
    @BindView(R.id.tv_room_name_or_uln)
    TextView tv_room_name_or_uln;
    @BindView(R.id.tv_intro)
    TextView tv_intro;
    @BindView(R.id.ll_scan_code)
    LinearLayout ll_scan_code;
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;

    private int status;
    private boolean mProgressed = false;
    private boolean deviceFound = false;
    private boolean tokenApiCalled = false;
    private boolean isStack = false;
    private boolean showBack = false;
    private HashMap<String, ArrayList<String>> bgUploadMap;

    private String mDeviceSNO = "";
    private String mProductCode = "";
    private String scanMachineNumQrCode = "";
    private String roomTxt = "";
    private String stackLable = "";
    private String inputMachineNum = "";
    private String mDeviceName = "";

    private int currentProcess = 0;

    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private HashMap<String, CheckMachine> checkMachineMap = new HashMap<>();
    private HashSet<String> srcSet = new HashSet<>();
    String regex = "^[a-z0-9A-Z]+$";
    Pattern pattern=Pattern.compile("[0-9]*");

    /**
     * Builds the callback used to find the one machine to start. Only the callback for the running
     * API level is created, and both feed handleScanBTResult.
     */
    public void initScanBlueToothCallback() {
        //ScanCallback from API 21 on, LeScanCallback before
        if (Build.VERSION.SDK_INT >= 21) {
            mScanBTCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    // Results that arrive before the service is bound are dropped, because a match
                    // goes on to call stopScan and connect on it.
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
     * An 18-character name is read by position: 0-2 product code, 2-9 SRC, 9-15 serial, 15-18
     * machine number. The first branch reads the SRC from 8-15 instead. The first branch that
     * matches wins, so the order of the checks matters.
     */
    public void handleScanBTResult(BluetoothDevice device) {
        String BTname = device.getName();
        String sDeviceAddress = device.getAddress();
        // Reset on every result so a match from an earlier advert cannot carry over.
        deviceFound = false;
        String tempSRC = "";
        if (BTname != null && !BTname.contains("XXX")) {
            LogUtils.i(TAG, "启动机器回调: BTname==" + BTname + "   SRC==" + AppConfig.SRC + "   mDeviceName==" + mDeviceName + " sDeviceAddress==" + sDeviceAddress);
            // Matches only when both the room SRC (case-insensitive) and the three-character
            // machine number equal the current targets.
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
                // Cannot throw, because the pattern has already confirmed three digits.
                String nextId = "" + (Integer.parseInt(BTname.substring(15, 18)) + 1);
                if (nextId.length() == 1) {
                    nextId = "00" + Integer.parseInt(nextId);
                } else if (nextId.length() == 2) {
                    nextId = "0" + Integer.parseInt(nextId);
                }
                // Only a serial match marks the pair as stacked. A match on either number typed in
                // or scanned from a QR code clears the flag.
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

            if (deviceFound) {
                // Cancels the pending message 1 and stops scanning before connecting, so no second
                // device is picked from adverts still arriving.
                mHandler.removeMessages(1);
                mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
                // After this, mDeviceName holds the full 18-character name, so the first branch,
                // which compares it with three characters, cannot match again.
                mDeviceName = BTname;
                srcTemp = tempSRC;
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
     * Builds the callback that collects every nearby machine whose name fits the bt_name_matches
     * pattern.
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

    public void handleCheckBTResult(BluetoothDevice device) {
        String BTname = device.getName();
        String sDeviceAddress = device.getAddress();
        if (TextUtils.isEmpty(BTname))
            return;
        LogUtils.e(TAG, "检查设备回调: BTname== " + BTname);
        // Names are upper-cased before matching, so the pattern only needs upper-case letters.
        if (BTname.toUpperCase().matches(getString(R.string.bt_name_matches))) {
            LogUtils.i(TAG, "onScanResult: " + Thread.currentThread().getName() + "   name==" + BTname + "   mac==" + sDeviceAddress);
            CheckMachine checkMachine=new CheckMachine();
            checkMachine.setMachineName(BTname);
            // Keyed by MAC address, so repeated adverts from one device overwrite its entry
            // instead of adding a new one.
            checkMachineMap.put(sDeviceAddress, checkMachine);
        }
    }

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
     * Takes a room SRC from an advert and asks for that room's location once the SRC is confirmed.
     */
    public void handleSRCBTResult(BluetoothDevice device) {
        if (device == null)
            return;
        String tempName = device.getName();
        if (tempName == null || tempName.length() != 18)
            return;
        String src;
        // Names starting with "TTICR" carry the SRC at 8-15. All others carry it at 2-9.
        if (tempName.startsWith("TTICR")) {
            src = tempName.substring(8, 15);
        } else {
            src = tempName.substring(2, 9);
        }
        if(src.matches(regex)){
            // SRCs of the form "DS" plus five digits, or "BOX" plus four digits, are skipped, as
            // is any SRC that is not purely alphanumeric.
            if ((src.startsWith("DS") && pattern.matcher(src.substring(2, 7)).matches())||(src.startsWith("BOX") && pattern.matcher(src.substring(3, 7)).matches()))
                return;
        }else {
            return;
        }
        // add returns false on the second sighting. The lookup therefore starts either on the
        // stored SRC or on any SRC heard twice, never on the first advert of an unknown room.
        boolean add = srcSet.add(src);
        if (src.equals(AppConfig.SRC)||!add) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.stopScan(mScanCallback4SRC, mLeScanCallback4SRC);
            }
            // Cancels the pending message 4 once an SRC is settled.
            mHandler.removeMessages(4);
            srcTemp = src;
            LogUtils.e("接口", "扫描到 src,获取信息getLocation   ");
            requestLocationInfo(src);
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void handleData(NotifiMessage other) {
        if ("cycleNotification".equals(other.fromWhat)) {
            CommonDialog.openSingleDialog(MainActivityV2.this, other.title, other.content);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMachineFinish(MachineTimerEvent event) {
        updateCycleStatus();
        switch (event.getTag()) {
            case 1:
                break;
            case 2:
                card_2.setVisibility(View.VISIBLE);
                // The running countdown is cancelled on every finish. It is restarted only when
                // every room status is over, which includes an empty list.
                cleanDataDownTime.cancel();
                boolean allFinish = true;
                for (RoomStatus roomStatus : allList) {
                    if (!roomStatus.isOver()) {
                        allFinish = false;
                        break;
                    }
                }
                if (allFinish) { //所有机器完成,进入倒计时
                    // 30 × 60 × 1000 = 1,800,000 ms (30 minutes), ticking every 60,000 ms.
                    cleanDataDownTime = new CountDownActivity.CleanDataDownTime(30 * 60 * 1000, 60 * 1000);
                    cleanDataDownTime.start();
                }
                break;
        }
    }

    /**
     * Picks one of three home layouts: the hardcoded SRC, no known room, or a known room. In the
     * last case, machine status is requested after delayTime ms.
     */
    private void updateHomeInfo(int delayTime) {
        //State init
        showLeftAndHomeUI();

        List<LocationResponse.Room> locationList = ConfigManager.getRoomList();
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
            tv_intro.setVisibility(View.VISIBLE);
            tv_intro.setText("Please run a cycle to \n see Room Status");
            tv_intro.setMinHeight((int) Utils.dp2px(0, this));
            rl_location.setVisibility(View.GONE);
            ll_start_machine.setVisibility(View.VISIBLE);
        } else {
            String tempRoomId;
            if (!TextUtils.isEmpty(ConfigManager.getUsedRoomId())) {
                tempRoomId = ConfigManager.getUsedRoomId();
            } else if (locationList != null && locationList.size() == 1) {
                tempRoomId = locationList.get(0).roomIdTrue;
            } else {
                tempRoomId = "";
            }

            if (locationList != null && locationList.size() > 0) {
                for (int i = 0; i < locationList.size(); i++) {
                    LocationResponse.Room room = locationList.get(i);
                    if (room != null) {
                        // Stops at the matching room. Otherwise each non-matching room leaves the
                        // raw room id shown, so an id with no match displays as itself.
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

            // tempRoomId is assigned in branches, so this single-assignment copy is what the
            // anonymous Runnable can capture.
            String finalRoomNumber = tempRoomId;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // new Handler() posts to the calling thread's looper. runOnUiThread makes sure
                    // the request runs on the UI thread either way.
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
     * Card flip: the front animation turns 0→90°, the text is swapped while the view is edge-on,
     * then the back animation turns -90→0°.
     */
    private void initAni() {
        float centerX = mWeight / 2;
        float centerY = mHeight / 2;
        animationF = new Rotate3dAnimation(0, 90, centerX, centerY, 0, true);
        animationF.setDuration(300);
        animationF.setFillAfter(true);
        animationB = new Rotate3dAnimation(-90, 0, centerX, centerY, 0, true);
        animationB.setDuration(300);
        animationB.setFillAfter(true);
        animationF.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clicks are blocked mid-flip so a second tap cannot start another flip before the
                // text swap.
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

    public void updateCycleStatus() {
        // Rebuilds allList from every room in statusMap. The adapter is notified in both branches
        // so the list never shows stale rows.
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

    private void refreshMainPage() {
        if (isNetworkAvailable()) {
            if (!"".equals(AppConfig.TOKEN_LIST)) {//已有token,验证  AppConfig.TOKEN_LIST
                LogUtils.e("接口", "verifyToken onresume()");
                // tokenApiCalled keeps verify and get-token requests from being sent again while
                // one has already been issued.
                if (!tokenApiCalled)
                    requestverifyToken();
            } else {
                LogUtils.e("接口", "getToken onresume()");
                if (!tokenApiCalled)
                    requsetToken(1);
            }
        } else {//no network
            // Offline, only the stored balance is shown.
            LogUtils.e(TAG, "refreshMainPage :" + AppConfig.ACNT_BALANCE);
            setBalanceContent();
        }
    }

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
        if (AppConfig.HARDCODE_SRC.equals(ConfigManager.getSRC()) ||!"1".equals(AppConfig.REFERAL_Ability)) {
            card_4.setVisibility(View.GONE);
        } else {
            card_4.setVisibility(View.VISIBLE);
        }
        // Scan-code entry is shown only when MACHINE_METHOD is non-empty and not "1". A null value
        // throws in isEmpty and is caught, which also hides it.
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

    private void refreshUserInfo() {
        // The account request is sent only for portal version numbers above 2100.
        if (2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            LogUtils.e("接口", "getAccountInfo getlocatoin 之后刷新用户信息");
            getAccountInfoMethod(false);
        }
        LogUtils.e("接口", "getAnnouncement获取消息列表");
        requestAnnoncement();
    }

    /**
     * Queues tokens per device name for background upload. Plain tokens are appended. An update
     * token replaces the first existing "UPDATE-" entry, so each device keeps at most one. The
     * whole map is rewritten to file on every call.
     */
    private void saveUpdateToken(boolean isUpdate, String tokenList) {
        LogUtils.i(TAG, "saveOfflineToken1: canUpdate==" + isUpdate);
        LogUtils.i(TAG, "saveOfflineToken1: mDeviceName==" + mDeviceName);
        LogUtils.i(TAG, "saveOfflineToken1: tokenList==" + tokenList);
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
            String tempToken = "UPDATE-" + tokenList;
            ArrayList<String> list;
            if (bgUploadMap != null && bgUploadMap.get(mDeviceName) != null) {
                list = bgUploadMap.get(mDeviceName);
            } else {
                list = new ArrayList<>();
            }
            LogUtils.e(TAG, "saveUpdateToken: size==" + list.size());
            if (list.size() != 0) {
                boolean flag = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).startsWith("UPDATE-")) {
                        list.set(i, tempToken);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    list.add(tempToken);
                }
            } else
                list.add(tempToken);
            LogUtils.e(TAG, "saveUpdateToken: list2==" + list);
            bgUploadMap.put(mDeviceName, list);
        }

        Utils.writeStringToFile(gson.toJson(bgUploadMap));
    }

    private void disconnectBt() {
        dismissProgressDialog();
        dismissPriceDialog();
        dismissBottomDialog();
        if (mBluetoothLeService != null)
            mBluetoothLeService.disconnect();
        // Resets the connection flow so the next scan starts from the first step, as a non-stacked
        // machine.
        currentProcess = 0;
        mProgressed = false;
        isStack = false;
    }

}
