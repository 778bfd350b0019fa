package com.sytavo.cscswlaundry.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.ui.home.FeedbackActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.AnyOrientationCaptureActivity;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;

public class MainActivityV2 extends BaseActivity implements Handler.Callback{

    @BindView(R.id.ll_scan_code)
    LinearLayout ll_scan_code;
    @BindView(R.id.ll_enter_number)
    LinearLayout ll_enter_number;

    private ProgressDialog pdialog;
    private int status;

    private BluetoothLeService mBluetoothLeService;
    private Dialog priceDialog;
    private ProgressDialog progressDialog;
    private Dialog cycleDialogOld;
    private byte[] gpData;

    private  String TAG  = "MainActivityV2";
    @BindView(R.id.card_4)
    CardView card_4;

    private boolean mProgressed = false;
    private boolean isTimeOut = false;
    private boolean startButtonEnable = false;
    private boolean startButtonPressed = false;
    private boolean startConnctBTSuccess = false;
    /**
     * This keeps its default until the first successful SE send sets the amount shown in the price
     * sheet.
     */
    private String startMachineMoney = "$0.00";
    private byte[] mVendPrice;
    private byte[] mToken;
    private String inputLabelId = "";
    private String inputMachineNum = "";
    private String  mDeviceName = "";
    /**
     * Starts at 0. It is set to 2 after a GP send and to 3 after an SE send.
     */
    private int currentProcess = 0;
    /**
     * This handler is bound to the main looper with this activity as callback, so handleMessage
     * always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);


    /**
     * Clears mProgressed before each scan. The scanner may rotate with the device and runs without
     * a beep. A failure to start the scan is ignored without notice.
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
     * A null balance or an unparsable one shows a toast and returns false. A balance of zero or
     * below returns false with no toast.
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
     * Only message codes 1, 3, 4 and 5 are cleared. Anything queued with code 2 still runs.
     */
    public void handlerRemoveMessage(){
        mHandler.removeMessages(1);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
    }

    private void showRatingDialog(){
        final AlertDialog mDialog;
        final View view;
        view =  LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
        builder.setView(view)
                .setCancelable(false)
                .create();
        // The dialog returned by show() is the one the buttons dismiss, and the dialog from
        // create() above is not kept.
        mDialog = builder.show();
        TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(String.format(getString(R.string.rating_dialog_title, getString(R.string.app_name))));
        view.findViewById(R.id.btn_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is stored after the user chooses to rate, and "remind me later" stores 0
                // instead.
                ConfigManager.saveSuccTimes(-1);
                mDialog.dismiss();
                AnalyticsUtil.addReview(mContext);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // If no app handles the market: scheme, starting the activity throws, and the
                    // same details page is opened as an https link.
                    intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Uri intente = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, intente);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.btn_remind_me_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Remind me later" re-arms the prompt and resets the success count to 0.
                ConfigManager.saveNeedShowDialog(true);
                ConfigManager.saveSuccTimes(0);
                mDialog.dismiss();
            }
        });
    }

    private void showRatingDialogNew(){
        CommonDialog.openDialog(MainActivityV2.this, getString(R.string.dig_btn_home_yes1), "", getString(R.string.dig_btn_home_no1), "", String.format(getString(R.string.dig_msg_home_1), getString(R.string.app_name)), -1, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigManager.saveNeedShowDialog(true);
                // The extra neutral button, which stores -1, is offered only once the success
                // count is above 32. Below that, the second dialog has just two buttons.
                if(ConfigManager.getSuccTimes() > 32){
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
                                        Uri intente = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, intente);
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
                                        Uri intente = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, intente);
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
                // The negative answer also re-arms the prompt, then offers the feedback screen.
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

    private void openProgressDialogGetToken(String arg0) {
        status = 0;
        // Resets status even when the dialog is already up. A failure to show is only logged.
        if (!pdialog.isShowing()) {
            try {
                pdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openProgressDialog(String msg){
        // A call while the dialog is already showing does nothing, so the message shown stays the
        // earlier one.
        if (!progressDialog.isShowing()){
            progressDialog.setMessage(msg);
            progressDialog.show();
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
    private void isTouchStartMachine(Boolean flag) {
        ll_scan_code.setClickable(flag);
        ll_enter_number.setClickable(flag);
        card_4.setClickable(flag);
    }


    /**
     * Clears the previous machine number first, so an earlier entry cannot carry over when this
     * dialog is reopened after an invalid entry.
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
                // Cancelling entry also drops any Bluetooth link left open.
                mBluetoothLeService.disconnect();
            }
        });
        final EditText input = view.findViewById(R.id.item_input_vendorid);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();

        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String deviceName = input.getText().toString();
                LogUtils.e(TAG, "deviceName: " + deviceName);
                // 不足3位时前面补0
                if (deviceName.length() != 3 && deviceName.length() > 0) {
                    // The loop bound is re-read as deviceName grows, so it adds zeros until the
                    // length reaches 3. For example "5" becomes "05" and then "005", and "12"
                    // becomes "012". Input of 4 or more digits is left as typed and is then caught
                    // by the range check.
                    for (int i = 0; i <= 3 - deviceName.length(); i++) {
                        deviceName = "0" + deviceName;
                    }
                }
                inputLabelId = deviceName;
                inputMachineNum = deviceName;
                if (!"".equals(deviceName))
                    mDeviceName = deviceName;

                // Each invalid entry reopens this input dialog when the error dialog is dismissed,
                // so the user stays in the entry loop until a valid number is given or they
                // cancel.
                if ("".equals(mDeviceName)) {
                    CommonDialog.openSingleDialog(mContext, "Machine Number Invalid", "Enter the number found on the machine.", null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            openInputVendor();
                        }
                    });
                } else {
                    // The "." test runs first so decimal input is rejected before Integer.parseInt
                    // sees it. Whole numbers above 255 are also rejected, so accepted numbers fall
                    // in 0..255.
                    if (mDeviceName.contains(".") || Integer.parseInt(mDeviceName) > 255) {
                        CommonDialog.openSingleDialog(mContext, "Invalid machine number", "Check the Machine Number and try again", null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openInputVendor();
                            }
                        });
                        ((InputMethodManager) MainActivityV2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//关闭软键盘
                        return;
                    }
                    // With a network, a token is requested first. Without one, the path depends on
                    // AppConfig.OFFLINE.
                    if (isNetworkAvailable()) {
                        LogUtils.e("接口", "getToken  输入 machine ID 启动机器");
                        requsetToken(3);
                    } else {
                        // When OFFLINE is "0" the start is refused. Any other value connects to
                        // the machine over Bluetooth without a token.
                        if ("0".equals(AppConfig.OFFLINE)){
                            CommonDialog.openSingleDialog(mContext, "No Internet Connection", "Make sure your device is connected to the internet");
                        }else {
                            openProgressDialog(getString(R.string.washboard_process_popup));
                            // Set before the scan starts, so the flag is already in place when the
                            // scan begins.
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
        // Opens the keyboard with the dialog, so the user can type the number without tapping the
        // field first.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//软键盘默认显示
        dialog.show();
    }

    private void dismissProgressDialogGetToken() {
        // Once the activity is finishing, the dialog is left alone rather than dismissed.
        if (isFinishing()) {
            return; //不做处理
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.setProgress(0);
            pdialog.dismiss();
        }
    }

    private void openPriceDialog(String money, String machineId){
        // The cycle sheet and progress dialog are closed first, so the price sheet is the only one
        // on screen.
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
                // Cancel clears the timeout flag, disconnects, then closes the sheet. The OK path
                // closes the sheet before sending.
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
                // Scan, number entry and card_4 are disabled before sending, so a second start
                // cannot begin while this one is in flight. Every failure branch below turns them
                // back on.
                isTouchStartMachine(false);
                // The frame is the vend price bytes followed by the token bytes, sent as "SE".
                // Both arrays must be set before this sheet's OK is pressed, or .length fails.
                byte[] sdata = new byte[mVendPrice.length + mToken.length];
                System.arraycopy(mVendPrice, 0, sdata, 0, mVendPrice.length);
                System.arraycopy(mToken, 0, sdata, mVendPrice.length, mToken.length);
                dismissPriceDialog();
                if (mBluetoothLeService.isEnable()) {
                    if(mBluetoothLeService.sendData(sdata, "SE")) {
                        // The amount is recorded only after a successful send, so a failed send
                        // keeps the earlier value.
                        startMachineMoney = tv_money.getText().toString();//点击OK获取当前交易金额
                        // currentProcess moves to 3 only once the SE frame is accepted for
                        // sending. The GP step sets it to 2.
                        currentProcess=3;
                        // The popup2 message is used in every case except when the start button is
                        // enabled but not yet pressed.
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
        // Full screen width, and a fixed height of 400dp converted to pixels for this display.
        params.height = (int) Utils.dp2px(400, this);//设置控件高400dp
        priceDialog.getWindow().setAttributes(params);//设置控件LayoutParams
        priceDialog.show();
    }
    // 弹出港标选择列表弹框
    private void openConfirmCycleDialog(byte[] e) {
        dismissProgressDialog();
        RelativeLayout bottomView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_cycle_old, null);
        cycleDialogOld = new Dialog(mContext, R.style.dialog2);
        cycleDialogOld.setCancelable(false);

        Window window = cycleDialogOld.getWindow();

        // The dialog is shown before its content and window attributes are set, and the attributes
        // are applied afterwards.
        cycleDialogOld.show();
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
        // The sheet spans the full width and half the screen height. For example, a 1080x2340
        // display gives 1080x1170 pixels.
        layoutParams.height = height / 2;//高度为屏幕高度的一半
        cycleDialogOld.getWindow().setAttributes(layoutParams);//设置控件LayoutParams

        //bottomSheetDialgo cancel事件
        Button cancel = bottomView.findViewById(R.id.btn_bottomsheetcycle_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the price sheet's cancel: clear the timeout flag, disconnect, then
                // close.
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

                // currentProcess becomes 2 only if the GP frame is accepted. On failure the
                // Bluetooth link is dropped. The sheet closes either way.
                if (mBluetoothLeService.sendData(gpData, "GP")){
                    currentProcess=2;
                }else{
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
                    disconnectBt();
                }
                cycleDialogOld.dismiss();
            }
        });
    }


}
