package com.sytavo.cscswlaundry.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.CoinCollectionResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.AutoRefillResponse;
import com.sytavo.cscswlaundry.responseModels.NewMessageResponse;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.responseModels.WashboardKeyResponse;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityV2 extends BaseActivity
        implements Handler.Callback {

    private String TAG = "MainActivityV2";

    private BluetoothLeService mBluetoothLeService;
    private boolean startGetAutoRefill = false;

    private int machineNotFoundType = 1;

    @BindView(R.id.smartRrefreshLayout)
    SmartRefreshLayout smartRrefreshLayout;

    private BluetoothAdapter.LeScanCallback mLeScanCallback4Check;
    private ScanCallback mScanCallback4Check;

    private BluetoothAdapter.LeScanCallback mLeScanCallback4SRC;
    private ScanCallback mScanCallback4SRC;

    private BluetoothAdapter.LeScanCallback mLeScanBTCallback;
    private ScanCallback mScanBTCallback;

    private void updataUserSRC(String scanResult) {
        LogUtils.e("接口", "uploadUserInfo 更新用户 SRC");
        WbApiModule.uploadUserInfo(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                // A non-200 reply does nothing here; only a network failure stops the spinner and
                // marks the refresh as failed.
                if (response.code() == 200) {
                    refreshUserInfo();
                }

            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
            }
        }, scanResult);
    }


    private String machineEntryType = "";

    // 自动充值接口
    public void requstAutoRefill() {
        // Guards against a second auto-refill request while one is in flight. Both callbacks clear
        // the flag, so a later call can go through.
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
                    if (code == 200) {
                        String amount = response.body().getRefillAmount();
                        String balance = response.body().getAcntBalance();
                        String order_id = response.body().getOrder_id();
                        String transaction_status = response.body().getTransaction_status();

                        // The new balance is stored and shown before the dialog opens. Account
                        // info and token are only fetched once the user dismisses it.
                        AppConfig.ACNT_BALANCE = response.body().getAcntBalance();
                        ConfigManager.saveAcntBalance(AppConfig.ACNT_BALANCE);
                        LogUtils.e(TAG, "requstAutoRefill :" + AppConfig.ACNT_BALANCE);
                        setBalanceContent();
                        // substring(1) drops the first character of each formatted amount before
                        // it is sent to analytics.
                        AnalyticsUtil.autoRefillSuccess(mContext, Utils.formatMoney(amount).substring(1), Utils.formatMoney(balance).substring(1), "cc",order_id,transaction_status);

                        String message = "Your account has been auto-refilled for "
                                + Utils.formatMoney(amount) + ". Updated balance " + Utils.formatMoney(balance);

                        CommonDialog.openSingleDialog(mContext, "", message, "", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                LogUtils.e("接口", "getAccountInfoMethod  自动充值成功 后 获取");
                                getAccountInfoMethod(false);

                                LogUtils.e("接口", "getToken  自动充值成功 后 获取");
                                requsetToken(1);
                            }
                        });
                    } else if (code == 202) {
                        try {
                            // A 202 reply is reported to analytics only. Any exception while
                            // reading the body is swallowed, so the user sees nothing.
                            String err_msg = response.body().getStatus() + ":" + response.body().getMessage();
                            AnalyticsUtil.autoRefillFailed(mContext, AppConfig.AUTO_REFILL_AMOUNT, Utils.formatMoney(AppConfig.ACNT_BALANCE).substring(1), err_msg, "cc", response.body().getOrder_id(), response.body().getTransaction_status());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {

                            // getString throws if "message" is missing; the catch then skips the
                            // analytics event. transaction_status and order_id are optional and
                            // default to "".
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

    public void requestAnnoncement() {
        WbApiModule.getNewMessage(new Callback<NewMessageResponse>() {
            @Override
            public void onResponse(Call<NewMessageResponse> call, Response<NewMessageResponse> response) {
                NewMessageResponse body = response.body();
                if (body != null) {
                    ArrayList<NewMessageResponse.MsgsBean> msgs = body.getMsgs();
                    if (body.getStatus() == 200 && msgs.size() > 0) {
                        // A one-element array so the click listener can change it. It holds the
                        // 1-based number of the message on screen.
                        final int[] index = {1};
                        final String title = msgs.get(0).getTitle();
                        final String mContent = msgs.get(0).getBody();
                        // Stores the first message's datetime; it is passed as the update time on
                        // the next announcement request.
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
                        // The "n of m" counter is hidden when there is just one message.
                        if (msgs.size() == 1) {
                            tv_message_number.setVisibility(View.GONE);
                        } else {
                            tv_message_number.setVisibility(View.VISIBLE);
                        }
                        final AlertDialog dialog = builder.create();
                        // The dialog can't be cancelled, so the OK button is the only way to step
                        // through and close it.
                        dialog.setCancelable(false);

                        if(!isFinishing()) {
                            dialog.show();
                        }else {
                            LogUtils.e(TAG, "showSingleDialog: main activity 死掉了");
                        }

                        tv_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                index[0]++;
                                // Shows the next message while one remains; after the last one,
                                // the next tap closes the dialog.
                                if (msgs.size() >= index[0]) {
                                    item_title.setText(msgs.get(index[0] - 1).getTitle());
                                    // Scrolls back to the top so a long previous message doesn't
                                    // leave the new one scrolled down.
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
        LogUtils.e("接口", "getReferring   获取邀请奖励");
        WbApiModule.getReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Ends the pull-to-refresh as soon as any reply arrives, whatever its code.
                smartRrefreshLayout.finishRefresh();
                try {
                    JSONObject jsonObject;
                    if (response.code() == 200) {
                        jsonObject = new JSONObject(response.body().string());
                    } else {
                        jsonObject = new JSONObject(response.errorBody().string());
                    }
                    // The error body of a non-200 reply is parsed too, so the bonus dialog depends
                    // only on the "success" flag, not on the HTTP code.
                    if ("true".equals(jsonObject.optString("success"))) {
                        String referAmount = jsonObject.optString("amount");
                        LogUtils.i(TAG, "onResponse: referAmount==" + referAmount);
                        if (!TextUtils.isEmpty(referAmount)) {
                            if (referAmount.length() == 1) {
                                // The amount arrives as a whole number of cents: "5" becomes
                                // "0.05" and "25" becomes "0.25".
                                referAmount = "0.0" + referAmount;
                            } else if (referAmount.length() == 2) {
                                referAmount = "0." + referAmount;
                            } else {
                                // Longer values get a point before the last two digits, so "1250"
                                // becomes "12.50". An empty amount is left empty and the dialog
                                // still shows.
                                referAmount = referAmount.substring(0, referAmount.length() - 2) + "." + referAmount.substring(referAmount.length() - 2);
                            }
                        }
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
        LogUtils.e("接口", "updateReferring 更新奖励金额");
        WbApiModule.updateReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                // Starts as an empty object so that if parsing fails, optString returns "" and no
                // account refresh happens.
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

    private void requsetReferredMark() {
        WbApiModule.setReferredMark(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Same empty-object default as above: a reply that can't be parsed never marks the
                // user as referred.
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
     * Expects at least 7 bytes, or the array size computed below goes negative and throws. For a
     * 20-byte frame, 15 bytes remain after the first cut and 13 after the second; those 13 are
     * sent as hex.
     */
    private void requsetCoinCollectResult(byte[] receive) {
        // Drop the first 3 and the last 2 bytes, then the next 2 bytes
        int i = receive.length - 5;
        byte[] receive1 = new byte[i];
        System.arraycopy(receive, 3, receive1, 0, i);

        int i2 = receive1.length - 2;
        byte[] receive2 = new byte[i2];
        System.arraycopy(receive1, 2, receive2, 0, i2);

        String trim = Utils.byteToHexString(receive2);

        LogUtils.e("接口", "doCoinCollection 启动机器之后");
        WbApiModule.doCoinCollection(new Callback<CoinCollectionResponse>() {
            @Override
            public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {

            }

            @Override
            public void onFailure(Call<CoinCollectionResponse> call, Throwable t) {

            }
        }, trim);

    }

    private void requsetErrorReport(String errorText) {
        LogUtils.e("接口", "doErrorRepoet 上传错误信息");
        WbApiModule.doErrorRepoet(new Callback<CoinCollectionResponse>() {
            @Override
            public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {
                if (response.code() == 200) {

                    // The stored report is kept until the server accepts it with 200; any other
                    // code or a network failure writes it back under "error_report".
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

    private void requestNewApiKey(int type, boolean getUserInfoProcess, String src) {
        LogUtils.e("接口", "get new api key, type = " + type);
        WbApiModule.getNewApiKey(new Callback<WashboardKeyResponse>() {
            @Override
            public void onResponse(Call<WashboardKeyResponse> call, Response<WashboardKeyResponse> response) {
                String error = Utils.getErrorFromResponse(response);
                int code = response.code();
                if (code == 200) {
                    // The new key is saved before the follow-up call, so that call uses it.
                    AppConfig.WASHBOARD_KEY = response.body().getApi_key();
                    ConfigManager.saveWashboardConfig();
                    // Type picks what to retry after the key arrives: 1 token, 2 token check, 3
                    // account info, 4 location for the scanned src. Any other type only saves the
                    // key.
                    if (type == 1) {
                        requsetToken(1);
                    } else if (type == 2) {
                        requestverifyToken();
                    } else if (type == 3) {
                        getAccountInfoMethod(getUserInfoProcess);
                    } else if (type == 4) { // 扫描到的 src
                        requestLocationInfo(src);
                    }
                } else {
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

    private void startScanSrc() {
        if (mBluetoothLeService != null) {
            progressBarOn();
            mBluetoothLeService.startScan(mScanCallback4SRC, mLeScanCallback4SRC);
            // The SRC scan runs for 5 s; the SCAN_SRC message then stops it and falls back to a
            // stored value.
            mHandler.sendEmptyMessageDelayed(SCAN_SRC, 5000);
        } else {
            progressBarOff();
            smartRrefreshLayout.finishRefresh(false);
        }
    }

    /**
     * Bound to the main looper, so timeouts run on the UI thread where dialogs and views can be
     * touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    private static final int SCAN_SRC = 4;
    private static final int TIMEOUT_MACHINE_ENTRY_ATTEMPT = 3;
    private static final int TIMEOUT_SEARCHING_FOR_MACHINE = 1;
    private static final int TIMEOUT_SEARCHING_FOR_GT_CODE = 5;
    private long getTokenTime = 0L;
    private long scanStartTime = 0L;

    private void scanBlueToothDevice() {
        scanStartTime = System.currentTimeMillis();
        // Seconds elapsed between the last token fetch and the start of this scan.
        ccc = (scanStartTime - getTokenTime) / 1000;
        // Stops any scan still running with these callbacks before a new one starts.
        mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
        AnalyticsUtil.machineEntryAttempt(mContext, machineEntryType, "", AppConfig.LOCATION_ULN, "");
        // Two timeouts: at 10 s the check scan stops and the entry attempt is uploaded; at 20 s
        // the machine scan stops and "not found" is shown.
        mHandler.sendEmptyMessageDelayed(TIMEOUT_SEARCHING_FOR_MACHINE, 20000);
        mHandler.sendEmptyMessageDelayed(TIMEOUT_MACHINE_ENTRY_ATTEMPT, 10000);
        mScanning = true;
        if (mBluetoothLeService != null) {
            LogUtils.i(TAG, "run: 开始扫描");
            mBluetoothLeService.startScan(mScanBTCallback, mLeScanBTCallback);
            mBluetoothLeService.startScan(mScanCallback4Check, mLeScanCallback4Check);
        }
    }

    private boolean mScanning;
    private ProgressDialog pdialog;
    private int status;
    private long ccc = 0;
    static String srcTemp = "";

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case SCAN_SRC:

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
            case TIMEOUT_SEARCHING_FOR_MACHINE:
                mScanning = false;
                dismissProgressDialog();
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.stopScan(mScanBTCallback, mLeScanBTCallback);
                }
                // Type 1 just asks for another scan; any other value points the user at the
                // machine number they typed.
                if (machineNotFoundType == 1) {
                    CommonDialog.openSingleDialog(mContext, "Machine not found", "Please scan again");
                } else {
                    CommonDialog.openSingleDialog(mContext, "Machine not found", "Check the Machine Number and try again");
                }
                return true;
            case TIMEOUT_MACHINE_ENTRY_ATTEMPT:
                mScanning = false;
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.stopScan(mScanCallback4Check, mLeScanCallback4Check);
                }


                uploadCheckMachine();

                return true;
            case TIMEOUT_SEARCHING_FOR_GT_CODE:
                // Advances the progress bar once a second while status is at most 5; starting from
                // 0 that is six steps, and then it stops scheduling itself.
                if (status <= 5) {
                    pdialog.setProgress(status);
                    status++;
                    mHandler.sendEmptyMessageDelayed(TIMEOUT_SEARCHING_FOR_GT_CODE, 1000);
                }
                return true;

        }

        // Any message code not handled above is passed on as unhandled.
        return false;
    }
}
