package com.sytavo.cscswlaundry.ui;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.RoomStatus;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that drives one Bluetooth LE exchange with a laundry reader. currentProcess tracks the
 * step, and each complete reply packet moves it on. The steps are: VI (1), GP (2), start cycle
 * (3), end cycle (4), GV (5), GI remaining time (6), GI machine type (7), GI machine status (8),
 * CO (9) and the GR error report (11).
 */
public class MainActivityV2 extends BaseActivity implements Handler.Callback {

    /**
     * Compared against AppConfig.SRC when the VI reply arrives. A non-empty value that differs
     * from it triggers a location request.
     */
    static String srcTemp = "";

    private String TAG = "MainActivityV2";

    private boolean mProgressed = false;

    private boolean isStack = false;

    /**
     * True from the GP reply until the user acts or the exchange goes on. A disconnect while it is
     * set is reported as inactivity rather than as an unexpected drop.
     */
    private boolean isTimeOut = false;

    private boolean isStartSucc = false;

    private int status;

    private boolean startButtonEnable = false;

    private boolean startButtonPressed = false;

    private boolean canDoTopOff = false;

    private boolean canDoSuperCycle = false;

    private boolean sendGR = false;

    private boolean startConnctBTSuccess = false;

    private boolean bBleStartCycleProcess = false;

    private boolean canUpdate = false;

    /**
     * Collects hex fragments from DATA_RETURNED until a whole packet has arrived, then is emptied.
     */
    private StringBuffer responseBuf = new StringBuffer();
    /**
     * Same fragments as responseBuf, but not emptied when a GV reply (step 5) completes.
     */
    private StringBuffer responseBuf1 = new StringBuffer();

    private BluetoothLeService mBluetoothLeService;

    private BluetoothAdapter.LeScanCallback mLeScanBTCallback;
    private ScanCallback mScanBTCallback;

    private byte[] mToken;
    private byte[] mVendPrice;
    private byte[] gpData;
    private byte[] machineType;

    private String savedToken = "";
    private String readerRoomId = "";
    private String startMachineMoney = "$0.00";
    private String newOrAdd = "new start";
    private String machineEntryType = "";

    private String inputLabelId = "";
    private String stackLable = "";
    private String pulseMoney = "";
    private String mDeviceName = "";
    private String topOffMoneyNeeded = "";
    private String topOffTime = "";
    private String labelID = "";

    private int currentCount;

    /**
     * Step of the reader exchange whose reply is expected next; see the class comment for the
     * numbering. 0 means no step is pending.
     */
    private int currentProcess = 0;

    /**
     * Absolute deadline in epoch milliseconds for re-polling GP while a cycle card is pending. It
     * is set to one minute after GP is first sent.
     */
    long timeout;

    private HashMap<String, ArrayList<String>> bgUploadMap;
    /**
     * Compared with the two vend price bytes from the GP reply to detect a cycle card.
     */
    private byte[] magTagCode = new byte[]{(byte) 0xff, (byte) 0xff};
    /**
     * Compared with the one machine type byte from the VI reply to select the pulse (coin) dialog.
     */
    private byte[] pulsesCode = new byte[]{(byte) 7};
    private Dialog cycleDialog;

    private RoomStatus mStatus = new RoomStatus();

    private long scanStartTime = 0;
    private long scanEndTime = 0;
    private long scanUpTime = 0;
    private long aaa = 0;
    private long bbb = 0;
    private long ccc = 0;

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtils.e(TAG, "广播: " + action);

            // When Bluetooth is switched off, open dialogs are closed and queued handler messages
            // dropped, so no step runs against a dead link.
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
                // Each new connection starts with no recorded successful start. The background
                // upload map is reloaded from file, or started empty when the file holds nothing.
                isStartSucc = false;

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


                AnalyticsUtil.machineEntrySuccess(mContext,
                        machineEntryType, "", AppConfig.LOCATION_ULN, "");
            } else if ("com.ubix.kiosoft.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect right after the GP reply, while the user is being asked, is shown
                // as inactivity. The flag is then cleared so the next disconnect is not reported
                // the same way.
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
                // The rating dialog is offered only after a start on this connection, and only
                // when the stored success count is a positive multiple of 32 (32, 64, 96, …) with
                // a network available. A portal version number below 2300 gets the older dialog.
                if (isStartSucc) {
                    if (currentCount >= 32 && currentCount % 32 == 0 && Utils.isNetworkAvailable(mContext)) {
                        isStartSucc = false;
                        if (2300 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                            showRatingDialog();
                        } else {
                            showRatingDialogNew();
                        }
                    }
                }

                // Set while the link is still being established. Clearing it after VI is sent
                // means later drops do not show the unexpected-disconnect dialog here.
                if (startConnctBTSuccess) {
                    startConnctBTSuccess = false;
                    CommonDialog.openSingleDialog(mContext,
                            getString(R.string.err_unexpected_disconnect_title),
                            getString(R.string.err_unexpected_disconnect_msg));
                }
            } else if ("com.ubix.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT".equals(action)) {
                // The bottom and price dialogs belong to the dropped session, so they are closed
                // before the error dialog opens. currentProcess goes back to 0 at the end.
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
                currentProcess = 0;
            } else if ("com.ubix.kiosoft.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Service发现
                LogUtils.d(TAG, "onReceive: SERVICES_DISCOVERED");
                // Scanning is stopped first so the scan does not keep running while the exchange
                // proceeds.
                mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
                mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                // Without a usable value token there is nothing to send with VI. The link is
                // dropped once the user dismisses the dialog.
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
                    // aaa holds the whole seconds from scanStartTime to service discovery. It is
                    // only logged, after the CO reply.
                    scanEndTime = System.currentTimeMillis();
                    aaa = (scanEndTime - scanStartTime) / 1000;

                    // VI is the first command of the exchange, and its reply is handled as step 1.
                    if (mBluetoothLeService.sendData(sendVI(), "VI")) {
                        startConnctBTSuccess = false;
                        currentProcess = 1;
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
                // The reader does not expose the expected service. The dialog shows the UUID that
                // was looked for, and dismissing it ends the link.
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
                // The service was found but not the expected characteristic. The link ends on
                // dismiss, as for the service error.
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
                // Any incoming data counts as activity, so a later disconnect is not reported as
                // inactivity.
                LogUtils.d(TAG, "onReceive: DATA_AVAILABLE,currentProcess==" + currentProcess);
                isTimeOut = false;
            } else if ("com.ubix.kiosoft.ACTION_DATA_RETURNED".equals(action)) {
                LogUtils.d(TAG, "onReceive: DATA_RETURNED");
                // Notifications may split one packet across several broadcasts, so fragments are
                // appended until the length check below passes.
                responseBuf.append(intent.getStringExtra("com.ubix.kiosoft.EXTRA_DATA"));
                responseBuf1.append(intent.getStringExtra("com.ubix.kiosoft.EXTRA_DATA"));
                LogUtils.i(TAG, "onReceive: responseBuf.toString()==" + responseBuf.toString());

                // The packet is complete when its byte count equals the length the packet declares
                // plus 5. For example, a declared length of 10 needs 15 bytes. Until then nothing
                // is parsed and the buffers keep growing.
                String tmp = responseBuf.toString().replace(" ", "");
                byte[] tmpByte = Utils.hexStringToByteArray(tmp);
                byte[] machineByte = new byte[2];
                byte[] muStatus = new byte[1];
                byte[] autoTopOff = new byte[1];

                LogUtils.i(TAG, "onReceive: tmpByte==" + Arrays.toString(tmpByte));
                // 收到完整的数据包后再处理
                if ((tmpByte.length - 5) == Utils.getLengthFromToken(tmpByte)) {

                    // Emptied before parsing so the next reply starts from a clean buffer even if
                    // handling below returns early.
                    responseBuf.setLength(0);
                    if (currentProcess != 5) {
                        responseBuf1.setLength(0);
                    }

                    // A packet carrying an error code ends the exchange here, whatever the current
                    // step.
                    if (!Utils.checkErrorcode(mContext, tmpByte)) {
                        disconnectBt();
                    } else {
                        byte[] vendorIdBytes = new byte[4];
                        Utils.printByteAsHex(tmpByte, "Packet from Device");
                        switch (currentProcess) {
                            case 1:// 发送VI的反馈
                                LogUtils.d(TAG, "Check Vendor Id");
                                // Bytes 6 to 9 of the value token form the vendor id sent with
                                // every GP request. mToken must hold at least 10 bytes here.
                                for (int i = 0; i < 4; i++) {
                                    if (mToken == null) {
                                        vendorIdBytes[i] = (byte) 0x00;
                                    } else {
                                        vendorIdBytes[i] = mToken[i + 6];
                                    }
                                }
                                gpData = new byte[4];
                                gpData = vendorIdBytes;

                                LogUtils.w(TAG, "tmpByte.length==" + tmpByte.length);
                                // Byte 9 of the VI reply is the machine type. A shorter reply
                                // leaves a single zero byte, which never equals pulsesCode.
                                machineType = new byte[1];
                                if (tmpByte.length >= 10) {
                                    System.arraycopy(tmpByte, 9, machineType, 0, 1);
                                }

                                if (mBluetoothLeService.sendData(vendorIdBytes, "GP")) {
                                    // The one-minute deadline only limits the cycle-card
                                    // re-polling in step 2.
                                    long l = System.currentTimeMillis();
                                    // 现在时间加上1分钟就是超时时间，下面的postDelayed如果超过这个时间就不再发送
                                    timeout = l + 60000;
                                    currentProcess = 2;
                                } else {
                                    LogUtils.w(TAG, "CHECK_VENDOR_ID");
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_connect_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }
                                if (!TextUtils.isEmpty(srcTemp) && !srcTemp.equals(AppConfig.SRC)) {
                                    LogUtils.e("接口", "getLocation 发送 VI 成功");
                                    requestLocationInfo(srcTemp);
                                }
                                break;
                            case 2:// 发送GP的反馈
                                // From here until the user acts, a disconnect is reported as
                                // inactivity.
                                isTimeOut = true;
                                mVendPrice = new byte[2];
                                // GP reply layout: bytes 6 and 7 are the vend price and byte 8 is
                                // the machine status flags.
                                System.arraycopy(tmpByte, 6, mVendPrice, 0, 2);
                                System.arraycopy(tmpByte, 8, muStatus, 0, 1);// 机器状态信息

                                byte b = muStatus[0];

                                Utils.printByteAsHex(mVendPrice, "GET_PRICE,Vendor Price");
                                String price = Utils.getPriceFromValue(tmpByte);
                                // 将投币价格保存全局变量中
                                pulseMoney = price;
                                Utils.printByteAsHex(mVendPrice);

                                LogUtils.w(TAG, "mVendPrice " + Utils.byteToHexString(mVendPrice));

                                // Bit 1 (mask 2) of the status byte marks a cycle card that is
                                // still waiting. It is tested directly below.
                                LogUtils.w(TAG, "b & 2 =  " + (b & 2));

                                // The single status byte is written out as an 8-character binary
                                // string, most significant bit first. For example, 0x2C is 44,
                                // which gives "101100" and is padded to "00101100".
                                String hString = Utils.byteToHexString(muStatus);
                                int statusInt = Integer.parseInt(hString, 16);
                                String tmp1 = Integer.toBinaryString(statusInt);

                                // 补齐为8位二进制串
                                String tmp2 = "";
                                // toBinaryString drops leading zeros, so the string is padded on
                                // the left to exactly 8 characters. The fixed substring positions
                                // below depend on that.
                                for (int n = 0; n < 8 - tmp1.length(); n++) {
                                    tmp2 += "0";
                                }
                                tmp2 += tmp1;

                                // Index 5 is bit 2 (mask 0x04) and index 4 is bit 3 (mask 0x08).
                                // For 0x2C both are set.
                                startButtonEnable = "1".equals(tmp2.substring(5, 6));
                                startButtonPressed = "1".equals(tmp2.substring(4, 5));

                                // Index 3 is bit 4 (mask 0x10) and index 2 is bit 5 (mask 0x20).
                                // For 0x2C top-off is off and super cycle is on.
                                canDoTopOff = "1".equals(tmp2.substring(3, 4));
                                canDoSuperCycle = "1".equals(tmp2.substring(2, 3));

                                // Bytes 9 and 10 (machine) and byte 11 (auto top-off minutes) are
                                // read only when one of the two flags is set. Otherwise autoTopOff
                                // stays 0, so topOffTime becomes "0".
                                if (canDoTopOff || canDoSuperCycle) {
                                    System.arraycopy(tmpByte, 9, machineByte, 0, 2);
                                    System.arraycopy(tmpByte, 11, autoTopOff, 0, 1);
                                }

                                topOffMoneyNeeded = price;
                                topOffTime = String.valueOf(autoTopOff[0]);

                                LogUtils.e(TAG, "onReceive: canDoTopOff==" + canDoTopOff + "   canDoSuperCycle==" + canDoSuperCycle);

                                final byte[] vendorIdBytes1 = vendorIdBytes;
                                // Cycle card still pending: the dialog is opened once and GP is
                                // re-sent every 2 seconds, and each reply schedules the next poll.
                                // That makes about 30 polls before the one-minute deadline ends
                                // the link and closes the selection dialog.
                                if (Arrays.equals(magTagCode, mVendPrice) && (b & 2) != 0) {// Cycle卡
                                    if (cycleDialog == null || !cycleDialog.isShowing()) {
                                        openCycleDialog(mContext, vendorIdBytes);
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
                                    openConfirmCycleDialog(vendorIdBytes);
                                } else if (Arrays.equals(pulsesCode, machineType)) {// 投币
                                    LogUtils.w(TAG, "AppConfig.ACNT_BALANCE==" + AppConfig.ACNT_BALANCE);
                                    LogUtils.w(TAG, "pulseMoney==" + pulseMoney);
                                    // The pulse price from GP must be covered by the stored
                                    // balance before any dialog is shown. A room already in
                                    // add-time mode goes to the top-off dialog instead.
                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,
                                            pulseMoney)) {
                                        if (listRoomStatus != null && listRoomStatus.isAddTime()) {
                                            openTopOffDialog();
                                            return;
                                        }
                                        // The label shown is the last three characters of the
                                        // device name, for example "ABC123" gives "123"; a name of
                                        // three characters or fewer is used whole. A stack label,
                                        // or failing that a typed label id, takes precedence.
                                        String labelID = mDeviceName.length() > 3 ? mDeviceName.substring(mDeviceName.length() - 3) : mDeviceName;

                                        MainActivityV2.this.labelID = labelID;

                                        if (isStack) {
                                            MainActivityV2.this.labelID = stackLable;
                                        } else if (!TextUtils.isEmpty(inputLabelId)) {
                                            MainActivityV2.this.labelID = inputLabelId;
                                        }

                                        openPulseDialog(mContext, MainActivityV2.this.labelID);
                                    } else {// 余额不足
                                        // Cleared before disconnecting so the disconnect broadcast
                                        // does not also show the inactivity dialog.
                                        isTimeOut = false;
                                        CommonDialog.openSingleDialog(mContext,
                                                "Insufficient funds",
                                                "Please refill your account");
                                        disconnectBt();
                                    }
                                } else {
                                    // Every other machine is priced with the GP price, with the
                                    // same balance, top-off and label rules as the pulse path.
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
                            case 3:

                                isTimeOut = false;
                                LogUtils.d(TAG, "Start Cycle Extend");
                                byte[] packVerify = Utils.packVerify(tmpByte);
                                // The reader reports a different price than the one confirmed. The
                                // new price bytes overwrite mVendPrice, which step 2 must have
                                // created, and the price dialog is shown again.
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
                                    // The verified packet yields the new value token. mToken and
                                    // the displayed balance are rebuilt from it so they match what
                                    // the reader now holds.
                                    ConfigManager.saveValueToken(Utils.getMyTFromTs(packVerify));
                                    mToken = Utils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                                    String balance = Utils.getBalanceFromValue(mToken, false);
                                    ConfigManager.saveAcntBalance(balance);
                                    LogUtils.d(TAG, "acntBal===" + balance + "  AppConfig.ACNT_BALANCE===" + AppConfig.ACNT_BALANCE);
                                    LogUtils.e(TAG, "acntBal===  " + AppConfig.ACNT_BALANCE);
                                    setBalanceContent();

                                    String Token = Utils.byteToHexString(packVerify);
                                    // The token is queued for upload before any network call, so
                                    // it is kept when the device is offline.
                                    ConfigManager.saveTokenList(Token);
                                    LogUtils.e(TAG, "onReceive: 准备上传的Token已保存");
                                    savedToken = Token;
                                    LogUtils.e(TAG, "onReceive: tmpByte[5]==" + tmpByte[5]);
                                    // canUpdate is true only when the packet has more than 6 bytes
                                    // and byte 5 is not 0x11.
                                    if (tmpByte.length > 6 && tmpByte[5] != 0x11) {
                                        canUpdate = true;
                                    } else {
                                        canUpdate = false;
                                    }
                                    // Online, the token is verified with the server and GV is not
                                    // sent from this branch. Offline, the token is stored for
                                    // later upload and the exchange goes straight on to GV.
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
                                            currentProcess = 5;
                                        } else {
                                            CommonDialog.openSingleDialog(mContext,
                                                    getString(R.string.err_cannot_get_information_title),
                                                    getString(R.string.err_cannot_connect_msg));
                                            disconnectBt();
                                        }
                                    }
                                }
                                break;
                            case 4:

                                isTimeOut = false;
                                LogUtils.i(TAG, "onReceive: END_CYCLE");

                                // After the end-cycle reply the exchange continues with firmware
                                // and room details (GV), just as after a start.
                                if (mBluetoothLeService.sendData(null, "GV")) {
                                    currentProcess = 5;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }
                                break;
                            case 5:
                                int size;
                                int iCount; // 计数
                                byte nLength = 0; // 长度

                                LogUtils.i(TAG, "onReceive: GET_FIRMWARES_VERSION");
                                // A fresh status object per start, filled in by steps 5 to 8 and
                                // then recorded in the default branch.
                                mStatus = new RoomStatus();

                                // A room already in add-time mode cannot also start a super cycle.
                                // Its one-minute countdown is cancelled and the flag is dropped
                                // for this start.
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
                                mStatus.setTopffTime(topOffTime);

                                // 逐项解析: [类型][长度][内容...]
                                for (iCount = 0, size = 7; tmpByte.length > 6 && iCount < tmpByte[6]; iCount++) {
                                    // Byte 6 holds the item count, and items start at index 7 as
                                    // [type][length][content…]. For example, with bytes 6 to 13
                                    // holding 2, 1, 3, 'A', 'B', 'C', 3, 2, the first item is type
                                    // 1 with 3 bytes at 9..11, and the next starts at 7 + 2 + 3 =
                                    // 12. A negative length, or content running past the end,
                                    // stops the parse and keeps what was read so far.
                                    size += nLength;
                                    if (size + 1 >= tmpByte.length) {
                                        break;
                                    }
                                    nLength = tmpByte[size + 1];
                                    if (nLength < 0 || size + 1 + nLength >= tmpByte.length) {
                                        break;
                                    }
                                    LogUtils.i(TAG, "onReceive: position==" + size + "  subCount==" + nLength);
                                    // The type byte is compared as its signed decimal text, so
                                    // "14" means a byte value of 14. Zero bytes inside content are
                                    // skipped when building strings.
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
                                        ConfigManager.saveUsedRoomId(readerRoomId);

                                        // 执行获取房间信息
                                        updateHomeInfo(60000);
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

                                    // Steps over the type and length bytes. The content length is
                                    // added at the top of the next pass.
                                    size += 1 + 1;
                                }

                                // 获取剩余时间
                                if (mBluetoothLeService.sendData(new byte[]{0x00}, "GI")) {
                                    // GI with index 0x00 asks for the remaining time, and its
                                    // reply is handled as step 6.
                                    currentProcess = 6;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }

                                break;
                            case 6:
                                // A GI reply is used only if byte 5 is 0 and byte 6 echoes the
                                // requested index. Otherwise the field keeps its default and the
                                // exchange still continues.
                                if (tmpByte.length >= 8 && tmpByte[5] == 0x00 && tmpByte[6] == 0x00) {
                                    // Byte 7 is minutes, stored in milliseconds. For example, 45
                                    // gives 2,700,000.
                                    long ti = Long.parseLong(String.valueOf(tmpByte[7])) * 1000 * 60;
                                    mStatus.setRemainingTime(ti);
                                    LogUtils.i(TAG, "mStatus :剩余时间 " + mStatus.getRemainingTime() / 60 / 1000);
                                }
                                if (mBluetoothLeService.sendData(new byte[]{0x01}, "GI")) {
                                    currentProcess = 7;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }

                                break;
                            case 7:
                                if (tmpByte.length >= 8 && tmpByte[5] == 0x00 && tmpByte[6] == 0x01) {
                                    // Byte 7: 0 becomes "Dryer" and 1 becomes "Washer"; any other
                                    // value is kept as its number text.
                                    mStatus.setMachineType(String.valueOf(Integer.parseInt(String.valueOf(tmpByte[7]))));
                                    // 0：烘干机   1：洗衣机
                                    if ("0".equals(mStatus.getMachineType())) {
                                        mStatus.setMachineType("Dryer");
                                    } else if ("1".equals(mStatus.getMachineType())) {
                                        mStatus.setMachineType("Washer");
                                    }
                                }
                                if (mBluetoothLeService.sendData(new byte[]{0x02}, "GI")) {
                                    currentProcess = 8;
                                } else {
                                    CommonDialog.openSingleDialog(mContext,
                                            getString(R.string.err_cannot_get_information_title),
                                            getString(R.string.err_cannot_connect_msg));
                                    disconnectBt();
                                }

                                break;
                            case 9:
                                // The coin collect result is reported only when online and the CO
                                // reply's byte 5 is 0.
                                if (Utils.isNetworkAvailable(mContext) && tmpByte.length >= 6
                                        && tmpByte[5] == 0) {
                                    requsetCoinCollectResult(tmpByte);
                                }
                                // With sendGR set, an 8-byte zeroed GR request follows and the
                                // link stays open for step 11. Otherwise the exchange ends here.
                                if (sendGR) {
                                    byte[] bb = new byte[8];
                                    mBluetoothLeService.sendData(bb, "GR");
                                    currentProcess = 11;
                                    break;
                                } else {
                                    scanUpTime = System.currentTimeMillis();
                                    // bbb holds the whole seconds from service discovery to this
                                    // reply.
                                    bbb = (scanUpTime - scanEndTime) / 1000;

                                    LogUtils.i("TimeLog", "getToken时间 " + ccc + "秒," +
                                            "扫描时间: " + aaa + "秒," +
                                            "启动时间: " + bbb + "秒");

                                    disconnectBt();
                                    break;
                                }

                            case 11:
                                dealErrorReportResult(tmpByte);
                                disconnectBt();
                                break;
                            // Step 8 must stay directly above default. It records the machine
                            // status and then falls through into the start-success handling.
                            case 8:
                                LogUtils.i(TAG, "onReceive: GET_INFORMATION_MACHINE_STATUS");

                                if (tmpByte.length >= 8 && tmpByte[5] == 0x00 && tmpByte[6] == 0x02) {
                                    mStatus.setMachineStatus(String.valueOf(Integer.parseInt(String.valueOf(tmpByte[7]))));
                                }
                                // 继续执行启动成功后的处理

                            default:

                                // A remaining time of 0 is reported as a new start and no
                                // countdown is created. Only running machines are merged into the
                                // countdown data.
                                if (mStatus == null || mStatus.getRemainingTime() == 0) {
                                    newOrAdd = "new start";
                                    AnalyticsUtil.startWash(mContext,
                                            mStatus.getMachineType(), "",
                                            mStatus.getMachineId(), AppConfig.LOCATION_ULN,
                                            Utils.formatMoney(AppConfig.ACNT_BALANCE).substring(1),
                                            startMachineMoney, newOrAdd, readerRoomId);
                                } else {

                                    LogUtils.i(TAG, "onReceive: mStatus==" + mStatus.toString());

                                    if (CountDownActivity.statusMap != null) {
                                        if (mStatus != null) {

                                            // A start counts as "add time" when any entry in
                                            // allList with the same label id and serial is not
                                            // over.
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

                                        mStatus.setOver(false);
                                        if (CountDownActivity.parentList != null) {
                                            if (!CountDownActivity.parentList.contains(mStatus.getRoomName()))
                                                CountDownActivity.parentList.add(mStatus.getRoomName());
                                        }

                                        // 记录相同的洗衣设备
                                        boolean re = false;
                                        // Machines are grouped by room name in statusMap. Within a
                                        // room, serial number plus label id identify a machine. A
                                        // match updates the existing entry in place, and anything
                                        // else is appended.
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
                                                        // Add time is disabled once remaining time plus the
                                                        // top-off minutes reaches 90 minutes. For example,
                                                        // 80 remaining plus a top-off of 15 gives 95, so it
                                                        // is disabled.
                                                        if (mStatus.getRemainingTime() + (Integer.parseInt(topOffTime) * 60 * 1000) >= 90 * 60 * 1000) {
                                                            CountDownActivity.childrenList.get(i).setAddTime(false);
                                                        }
                                                        re = true;
                                                    }
                                                }
                                                if (!re) {
                                                    CountDownActivity.childrenList.add(mStatus);
                                                }
                                            } else {
                                                // The room is new, but the machine may already be
                                                // listed under another room. In that case the entry
                                                // there is updated and this room gets no list,
                                                // because only a non-empty childrenList is stored
                                                // below.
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
                                                            re = true;
                                                        }
                                                    }
                                                }

                                                if (!re) {
                                                    CountDownActivity.childrenList.add(mStatus);
                                                }
                                            }
                                        }

                                        if (CountDownActivity.childrenList != null && CountDownActivity.childrenList.size() > 0) {
                                            CountDownActivity.statusMap.put(mStatus.getRoomName(), CountDownActivity.childrenList);
                                        }


                                        // Timers are keyed by "roomName,labelId". An existing
                                        // timer for the machine is cancelled and replaced so only
                                        // one countdown per machine runs, ticking once a minute.
                                        if (re) {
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

                                // Stored as the status map JSON, the separator "/=0=/", and the
                                // save time in epoch milliseconds.
                                ConfigManager.saveCycleStatus(gson.toJson(CountDownActivity.statusMap) + "/=0=/" + new Date().getTime());
                                LogUtils.d("CountDownActivity存储数据 ", gson.toJson(CountDownActivity.statusMap));

                                CountDownActivity.cleanDataDownTime.cancel();

                                updateCycleStatus();
                                LogUtils.d(TAG, "default");
                                Toast.makeText(MainActivityV2.this, "Started Successfully", Toast.LENGTH_LONG).show();

                                // A stored count of -1 is left as is. Otherwise the count goes up
                                // by one and feeds the rating check on disconnect.
                                currentCount = ConfigManager.getSuccTimes();
                                LogUtils.e(TAG, "== " + currentCount);
                                isStartSucc = true;
                                if (currentCount != -1) {
                                    currentCount += 1;
                                    ConfigManager.saveSuccTimes(currentCount);
                                    LogUtils.e(TAG, "== " + currentCount);
                                }

                                // The referral mark is requested only for a referred account whose
                                // referred amount is still "0", and only with a network available.
                                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED)
                                        && Utils.isNetworkAvailable(mContext)) {
                                    requsetReferredMark();
                                }

                                // 记录启动成功次数
                                ConfigManager.saveSuccTimes4Normal(ConfigManager.getSuccTimes4Normal() + 1);

                                // The CO request is framed as a whole packet and then cut into
                                // 20-byte writes, the default BLE ATT payload size. For example,
                                // 45 bytes go out as 20, 20 and 5. The reply is handled as step 9.
                                byte[] value = buildCheckValue("12345678".getBytes(), true);
                                byte[] data = buildRequestData("12345678".getBytes(),
                                        true, value);
                                byte[] sendBytes = Utils.packetFormater(data);
                                byte[][] morePacket = Utils.devideBytes(sendBytes, 20);

                                LogUtils.i(TAG, "onReceive: ###################################发CO命令");
                                if (mBluetoothLeService.sendData(morePacket)) {
                                    currentProcess = 9;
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

}
