package com.sytavo.cscswlaundry.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogToFile;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import retrofit2.Callback;

/**
 * Screen that drives a machine start over Bluetooth LE. It shows the top-off, pulse and cycle
 * bottom sheets and builds the byte payloads sent to the machine.
 */
public class MainActivityV2 extends BaseActivity implements Handler.Callback {

    private String TAG = "MainActivityV2";

    /** Dialogs. */
    private Dialog cycleDialogOld;
    private Dialog pulsesDialog;
    private Dialog cycleDialog;
    private Dialog topOffDialog;
    private Dialog priceDialog;

    /** Common Elements. */
    private ProgressDialog progressDialog;

    /** Temporary Variable Elements. */
    private boolean isStack = false;
    private boolean isTimeOut = false;
    private boolean startButtonEnable = false;
    private boolean startButtonPressed = false;
    private boolean canDoTopOff = false;
    private boolean canDoSuperCycle = false;

    private String stackLable = "";
    private String pulseMoney = "";
    private String topOffMoneyNeeded = "";
    private int pulses = 1;

    /** Bluetooth Elements. */
    private BluetoothLeService mBluetoothLeService;
    private byte[] mVendPrice;
    private byte[] mToken;

    private int currentProcess = 0;

    /**
     * Shows the bottom sheet offering a top-off for the current machine. isTimeOut stays true
     * until the user cancels.
     */
    private void openTopOffDialog() {
        isTimeOut = true;
        dismissProgressDialog();

        dismissSelectcycleDialog();
        LogToFile.w(TAG, "openTopOffDialog");
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.bottomsheet_topoff, null);
        TextView tvTopOffInst = (TextView) view.findViewById(R.id.tv_inst);
        TextView tvTopOffTime = (TextView) view.findViewById(R.id.bottomsheet_topoff_time);
        final TextView bottomsheet_topoff_money = (TextView) view.findViewById(R.id.bottomsheet_topoff_money);
        tvTopOffInst.setText(getString(R.string.bottomsheet_topoff_1));
        // Top-off time must parse as an integer, or this throws NumberFormatException. Zero or
        // negative values display "extra" in place of minutes.
        if (Integer.parseInt(listRoomStatus.getTopffTime()) <= 0) {
            tvTopOffTime.setText("extra");
            tvTopOffTime.setTextColor(getResources().getColor(R.color.col11));
        } else {
            tvTopOffTime.setText(listRoomStatus.getTopffTime());
        }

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
        // The height is fixed at 400dp regardless of screen height. Only the width follows the
        // display.
        height = (int) Utils.dp2px(400, this);
        lp.height = height;
        topOffDialog.getWindow().setAttributes(lp);

        // Buttons become clickable only after a short delay.
        Button btn_cancel = (Button) view.findViewById(R.id.btn_bottomsheet_cancel);
        // Both buttons stay disabled for 2000 ms after the sheet opens.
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
                isTimeOut = false;
                // Cancelling clears both the top-off and super-cycle permissions, so neither
                // carries into the next attempt.
                canDoTopOff = false;
                canDoSuperCycle = false;
                dismissBottomDialog();
                disconnectBt();
            }
        });

        Button btn_ok = (Button) view.findViewById(R.id.btn_bottomsheet_ok);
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
                // Starting the machine is blocked from here on, and every failure branch below
                // restores it with isTouchStartMachine(true).
                isTouchStartMachine(false);
                dismissBottomDialog();
                // The payload is the vend price bytes followed directly by the token. Both arrays
                // must already be set before OK is tapped.
                byte[] data = new byte[mVendPrice.length + mToken.length];
                System.arraycopy(mVendPrice, 0, data, 0, mVendPrice.length);
                System.arraycopy(mToken, 0, data, mVendPrice.length, mToken.length);

                dismissPriceDialog();
                if (mBluetoothLeService.isEnable()) {
                    if (mBluetoothLeService.sendData(data, "SE")) {
                        // This copies the formatted text shown in the dialog, so startMachineMoney
                        // holds a display string like its "$0.00" default, not a raw amount.
                        startMachineMoney = bottomsheet_topoff_money.getText().toString();
                        // currentProcess only moves to 3 after sendData reports success. Every
                        // failure path leaves it unchanged.
                        currentProcess = 3;
                        // The "popup" message appears only when the start button is enabled and
                        // not yet pressed. All other cases show "popup2".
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
     * Shows the pulse picker. The count restarts at 1 on every opening, and the price shown is
     * pulseMoney times the count.
     */
    public void openPulseDialog(final Context context, String machineID) {
        dismissProgressDialog();
        pulses = 1;
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bottomsheet_pulses, null);
        final TextView bottomsheet_pulse_money = (TextView) view.findViewById(R.id.bottomsheet_pulse_money);

        final TextView bottomsheet_pulse_labelid = (TextView) view.findViewById(R.id.bottomsheet_pulse_labelid);
        // Stacked machines are labelled with stackLable in place of the passed machine ID.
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
        // This sheet takes half the screen height, unlike the fixed 400dp top-off sheet.
        lp.height = height / 2;
        pulsesDialog.getWindow().setAttributes(lp);

        ImageView btn_add = (ImageView) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The count is capped at 30. Further taps only refresh the price.
                if (pulses < 30) {
                    pulses = pulses + 1;
                }
                // pulseMoney must be an integer string, for example "25" with 3 pulses shows the
                // formatted value of 75.
                bottomsheet_pulse_money.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(pulseMoney) * pulses)));

            }
        });

        ImageView btn_minus = (ImageView) view.findViewById(R.id.btn_minus);
        btn_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The count never drops below 1, so the charge is never zero.
                if (pulses > 1) {
                    pulses = pulses - 1;
                }
                bottomsheet_pulse_money.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(pulseMoney) * pulses)));

            }
        });

        Button btn_cancel = (Button) view.findViewById(R.id.btn_pulse_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTimeOut = false;
                disconnectBt();
                dismissPulsesPriceDialog();
            }
        });

        Button btn_ok = (Button) view.findViewById(R.id.btn_pulse_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTouchStartMachine(false);
                // The charge is the unit pulse price times the pulse count, sent as big-endian
                // hex. For example, a unit price of 25 and 3 pulses gives 75, which is "4b",
                // padded to "004b" and sent as the two bytes 0x00 0x4B.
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
                byte[] byteTag = Utils.hexStringToByteArray(priceHex);
                byte[] data = new byte[byteTag.length + mToken.length];
                System.arraycopy(byteTag, 0, data, 0, byteTag.length);
                System.arraycopy(mToken, 0, data, byteTag.length, mToken.length);

                // The balance is checked before anything is sent. If it is too low, the session is
                // closed and the sheet dismissed with no data written.
                if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, String.valueOf(Integer.parseInt(pulseMoney) * pulses))) {

                    if (mBluetoothLeService.sendData(data, "SE")) {
                        startMachineMoney = bottomsheet_pulse_money.getText().toString();
                        currentProcess = 3;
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
     * Shows the cycle selection sheet. Cancelling clears isTimeOut and disconnects Bluetooth.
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

        Button btn_cancel = (Button) view.findViewById(R.id.btn_cycle_cancel);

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
     * This helper and the other dismiss helpers are no-ops when the dialog was never created or is
     * already hidden.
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
     * cycleDialogOld is dismissed without the isShowing check the other dialogs get.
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

    private String startMachineMoney = "$0.00";

    /**
     * Builds the vendor id followed by "TTI" and a trailing 0x01 byte.
     */
    private byte[] sendVI() {
        // The buffer holds the vendor id, 3 bytes for "TTI" and 1 flag byte. An id "AB" gives 6
        // bytes: 'A' 'B' 'T' 'I' 'I' 0x01 with the tag in the middle.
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
        byte[] byteCO = "CO".getBytes();
        byte[] dataCheckValue = new byte[byteCO.length + transID.length + 1];
        System.arraycopy(byteCO, 0, dataCheckValue, 0, byteCO.length);
        System.arraycopy(transID, 0, dataCheckValue, byteCO.length, transID.length);
        // The flag byte is 0x01 while more values follow and 0x00 for the last one.
        dataCheckValue[dataCheckValue.length - 1] = !isLastValue ? (byte) 0x01 : (byte) 0x00;
        byte[] dst = null;
        try {
            // Any exception from encryption makes this return null, so callers must null-check the
            // result.
            dst = mEncrypt.encryptData(dataCheckValue);
        } catch (Exception e) {
            e.printStackTrace();
            return dst;
        }
        return dst;
    }

    /**
     * Builds the unencrypted "CO" + transID + flag byte + vendID. Here the flag sits before vendID
     * rather than at the end.
     */
    private byte[] buildRequestData(byte[] transID, boolean isLastValue, byte[] vendID) {
        byte[] byteCO = "CO".getBytes();
        byte[] dataCheckValue = new byte[byteCO.length + transID.length + vendID.length + 1];
        System.arraycopy(byteCO, 0, dataCheckValue, 0, byteCO.length);
        System.arraycopy(transID, 0, dataCheckValue, byteCO.length, transID.length);
        // The flag uses the same rule as in buildCheckValue: 0x01 unless this is the last value.
        dataCheckValue[byteCO.length + transID.length] = !isLastValue ? (byte) 0x01 : (byte) 0x00;
        System.arraycopy(vendID, 0, dataCheckValue, byteCO.length + transID.length + 1, vendID.length);
        return dataCheckValue;
    }

    private void dealErrorReportResult(byte[] res) {
        // Skip the first 6 bytes and drop the last 2.
        byte[] inputByteResult = new byte[res.length - 6];
        System.arraycopy(res, 6, inputByteResult, 0, inputByteResult.length);
        byte[] resultByte = new byte[inputByteResult.length - 2];
        System.arraycopy(inputByteResult, 0, resultByte, 0, resultByte.length);
        // Java bytes are signed, so a first byte of 0x80 or above counts as negative and is not
        // reported.
        if (resultByte[0] > 0x00) {
            requsetErrorReport(Utils.byteToHexString(resultByte));
        }
    }

}
