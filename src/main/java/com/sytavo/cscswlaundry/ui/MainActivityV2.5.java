package com.sytavo.cscswlaundry.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.AccountInfoResponse;
import com.sytavo.cscswlaundry.models.CheckMachine;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.responseModels.VerifyTokenResponse;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LocationUtils;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityV2 extends BaseActivity implements Handler.Callback{

    private String TAG = MainActivityV2.class.getSimpleName();
    @BindView(R.id.smartRrefreshLayout)
    SmartRefreshLayout smartRrefreshLayout;
    @BindView(R.id.tv_location_info)
    TextView tv_location_info;
    private boolean tokenApiCalled = false;
    private int status;
    private boolean bBleStartCycleProcess = false;
    private boolean canUpdate = false;
    private boolean startGetLocation = false;;
    private String savedToken = "";
    private int currentProcess = 0;

    static String srcTemp = "";

    private HashMap<String,ArrayList<String>> bgUploadMap;

    private HashMap<String,CheckMachine> checkMachineMap = new HashMap<>();

    private BluetoothLeService mBluetoothLeService;



    /**
     * Sets tokenApiCalled while the request is pending; both callbacks clear it. The
     * currentProcess checks tie this request to the Bluetooth sequence: from step 3 the token is
     * sent as "FC" and moves to 4; if token verification fails, the app falls back to "GV" and
     * moves to 5.
     */
    public void requestverifyToken() {
        tokenApiCalled = true;
        WbApiModule.verifyToken(new Callback<VerifyTokenResponse>() {
            @Override
            public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
                tokenApiCalled = false;
                int code = response.code();
                switch (code) {
                    case 200:
                        ConfigManager.removeTokenList();

                        // Only a 200 reaches here, so the body is expected to carry a token.
                        String token = response.body().getToken();

                        // The token goes to the device only in step 3 with a start cycle pending.
                        // A failed send shows an error and disconnects rather than moving to step
                        // 4.
                        if (currentProcess == 3 && bBleStartCycleProcess) {

                            boolean result = mBluetoothLeService.sendDatabyString(token, "FC");
                            if (result) {
                                bBleStartCycleProcess = false;
                                currentProcess = 4;
                            } else {
                                CommonDialog.openSingleDialog(mContext,getString(R.string.err_cannot_connect_title),getString(R.string.err_cannot_connect_msg));
                                disconnectBt();
                            }
                        }
                        // 校验本地保存的后台 token
                        String savedStr = Utils.readStringFromFile();
                        // "{}" is what an emptied map serializes to, so it counts as having no
                        // stored tokens, the same as an empty file.
                        if (TextUtils.isEmpty(savedStr) || savedStr.equals("{}")) {
                            LogUtils.e("接口","校验token完成去获取 getAccountInfoMethod");
                            if ("1".equals(AppConfig.AUTO_REFILL)) {
                                requstAutoRefill();
                            }

                        } else {
                            // The file maps a device name key to the tokens still waiting for
                            // background verification.
                            bgUploadMap = gson.fromJson(savedStr, new TypeToken<HashMap<String,ArrayList<String>>>() {
                            }.getType());
                            if (bgUploadMap != null) {
                                // Removal goes through the iterator so the key set can shrink
                                // during the loop. The file is rewritten after each removal to
                                // match.
                                Iterator<String> iterator = bgUploadMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    ArrayList<String> list = bgUploadMap.get(key);
                                    if (list != null && list.size() > 0) {
                                        for (String str : list) {
                                            // One background request per stored token. A failed
                                            // request leaves its token in the file, so it is sent
                                            // again on the next successful verifyToken.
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
                        // A 401 ends refresh and progress and logs the user out. It does not
                        // continue the Bluetooth sequence.
                        progressBarOff();
                        smartRrefreshLayout.finishRefresh(false);
                        logout(getString(R.string.err_session_expired_msg));
                        break;
                    default:
                        // In step 3, any code other than 200 and 401 saves the pending token and
                        // falls back to "GV". The 403 key renewal below is reached only outside
                        // step 3.
                        if (currentProcess == 3) {
                            saveUpdateToken(canUpdate, savedToken);
                            boolean result = mBluetoothLeService.sendData(null, "GV");

                            if (result) {
                                currentProcess = 5;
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
                tokenApiCalled = false;
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
                t.printStackTrace();

                // A network failure in step 3 takes the same "GV" fallback as an error code.
                if (currentProcess == 3) {
                    saveUpdateToken(canUpdate, savedToken);

                    boolean result = mBluetoothLeService.sendData(null, "GV");

                    if (result) {
                        currentProcess = 5;
                    } else {
                        CommonDialog.openSingleDialog(mContext,getString(R.string.err_cannot_get_information_title),getString(R.string.err_cannot_connect_msg));
                        disconnectBt();
                    }
                }
            }
        });
    }

    /**
     * The full itemToken, with any "UPDATE-" prefix, is the stored entry and is used for removal.
     * Only the stripped value is sent.
     */
    public void verifyTokenBG(final String deviceNamekey, final String itemToken) {
        WbApiModule.verifyTokenBackground(new Callback<VerifyTokenResponse>() {
            @Override
            public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
                int status = response.code();
                if (status == 200) {
                    // The file is re-read on every success because several of these callbacks can
                    // finish in any order. Each one removes only its own token from the latest
                    // saved state.
                    String savedStr = Utils.readStringFromFile();
                    if (!TextUtils.isEmpty(savedStr)) {
                        bgUploadMap = gson.fromJson(savedStr, new TypeToken<HashMap<String,ArrayList<String>>>() {
                        }.getType());
                        if (bgUploadMap != null && bgUploadMap.size() > 0) {
                            ArrayList<String> list = bgUploadMap.get(deviceNamekey);
                            if (list != null && list.size() > 0) {
                                if (list.contains(itemToken)) {
                                    list.remove(itemToken);
                                    if (list != null && list.size() == 0) {
                                        // A device key with no tokens left is dropped, so a fully
                                        // verified map writes out as "{}".
                                        bgUploadMap.remove(deviceNamekey);
                                    }

                                    Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                }
                            }

                            // Only the callback that empties the file moves on to auto refill, or
                            // turns progress off.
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
        WbApiModule.getAccountInfo(new Callback<AccountInfoResponse>() {
            @Override
            public void onResponse(Call<AccountInfoResponse> call, Response<AccountInfoResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    // With serverSRC only the server's src is used. A value equal to HARDCODE_SRC
                    // ends the refresh without a location request, and an empty value leaves
                    // refresh and progress as they are.
                    if (serverSRC) {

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
                        // Card type codes "1" to "4" are mapped to names. Any other value leaves
                        // CARD_TYPE unchanged.
                        if (!TextUtils.isEmpty(accountInfoResponse.getCard_type())) {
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
                        if ("1".equals(AppConfig.REFERRING)) requestReferring();

                        // When auto refill is on, refresh and progress are left for
                        // requstAutoRefill to end.
                        if ("1".equals(AppConfig.AUTO_REFILL)) {
                            requstAutoRefill();
                        } else {
                            smartRrefreshLayout.finishRefresh();
                            progressBarOff();
                        }
                    }
                } else if (status == 403) {
                    requestNewApiKey(3, serverSRC, "");
                }
            }

            @Override
            public void onFailure(Call<AccountInfoResponse> call, Throwable t) {
                smartRrefreshLayout.finishRefresh(false);
                progressBarOff();
            }
        });
    }

    public void requestLocationInfo(String srcStr) {
        // An empty src or HARDCODE_SRC never triggers a location request.
        if (TextUtils.isEmpty(srcStr) || srcStr.equals(AppConfig.HARDCODE_SRC)) {
            progressBarOff();
            return;
        }
        // startGetLocation allows one location request at a time. Later calls are dropped until
        // the request finishes or fails.
        if (startGetLocation) return;
        startGetLocation = true;
        boolean isSuccess = WbApiModule.getLocation(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                srcTemp = "";
                startGetLocation = false;
                int code = response.code();
                Utils.getErrorFromResponse(response);

                switch (code) {
                    case 200:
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
                    case 403:
                        requestNewApiKey(4, false, srcStr);
                        break;
                    // A code other than 200 or 403 falls back to asking the server for the user's
                    // src via getAccountInfoMethod(true).
                    default:
                        LogUtils.e("接口","getAccountInfo 扫描 src 获取 location 失败,获取用户 src");
                        getAccountInfoMethod(true);
                        break;
                }

            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                srcTemp = "";
                startGetLocation = false;
                progressBarOff();
                smartRrefreshLayout.finishRefresh(false);
            }
        }, srcStr);
        // If the request was not started, no callback will clear the flag, so it is cleared here.
        if (!isSuccess) startGetLocation = false;
    }


    public void requsetMachineStatus(final String location_id) {
        WbApiModule.getMachineStatus(new Callback<MachineStatusResponse>() {
            @Override
            public void onResponse(Call<MachineStatusResponse> call, Response<MachineStatusResponse> response) {
                tv_location_info.setVisibility(View.VISIBLE);
                if (response.code() == 200) {
                    MachineStatusResponse  machineStatusResponse = response.body();

                    // The view is hidden when both statuses are empty. The combined text is still
                    // set and cached.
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
                // On failure the last cached status text is shown if there is one.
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
     * Every machine name must be at least 15 characters, since fixed slices are taken. Take
     * "W-1234567ABCDEF001": [2,9) is "1234567" for the src check, [9,15) is "ABCDEF" for the
     * serial number, and [15,) is "001" for the machine number. "XXXXXXX" or "XXX" in those places
     * marks it as not set up.
     */
    private void uploadCheckMachine() {
        StringBuffer problem_label_id = new StringBuffer();
        StringBuffer problem_serial_number = new StringBuffer();
        StringBuffer problem_src = new StringBuffer();
        StringBuffer problem_XXX = new StringBuffer();
        for (String key : checkMachineMap.keySet()) {
            CheckMachine checkMachine = checkMachineMap.get(key);
            if (checkMachine.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX")
                    || checkMachine.getMachineName().substring(15).equalsIgnoreCase("XXX")) {
                checkMachine.setXXXCheck(1);
                problem_XXX.append(checkMachine.getMachineName() + ",");
            } else {
                checkMachine.setXXXCheck(0);
            }

            // Each name is compared with all other entries, so a copy without the current key is
            // used. With a single entry the copy is empty and the three flags below keep their
            // earlier values.
            HashMap<String, CheckMachine> copyMap = new HashMap<>(checkMachineMap);
            copyMap.remove(key);
            for (String str : copyMap.keySet()) {

                // The loop stops at the first match, so the flag ends at 1 and the name is added
                // only once.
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

                // A machine number of "XXX" is never reported as a duplicate.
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

            // The src flag is inverted compared with the others: 0 means some other set-up machine
            // has a different src. Pairs where either side is "XXXXXXX" are skipped.
            for (String str : copyMap.keySet()) {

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


        // Each name was appended with a trailing comma, so the last one is removed. Name order
        // follows HashMap iteration and is not fixed.
        if (problem_label_id.toString().endsWith(",")) {
            problem_label_id.delete(problem_label_id.length() - 1, problem_label_id.length());
        }

        if (problem_serial_number.toString().endsWith(",")) {
            problem_serial_number.delete(problem_serial_number.length() - 1, problem_serial_number.length());
        }

        if (problem_src.toString().endsWith(",")) {
            problem_src.delete(problem_src.length() - 1, problem_src.length());
        }

        if (problem_XXX.toString().endsWith(",")) {
            problem_XXX.delete(problem_XXX.length() - 1, problem_XXX.length());
        }

        LogUtils.w(TAG, "check: problem_label_id==" + problem_label_id);
        LogUtils.w(TAG, "check: problem_serial_number==" + problem_serial_number);
        LogUtils.w(TAG, "check: problem_src==" + problem_src);
        LogUtils.w(TAG, "check: problem_XXX==" + problem_XXX);
        Map<String, String> saveMap = new HashMap<>();
        saveMap.put("location_id", AppConfig.LOCATION_ID);
        saveMap.put("problem_serial_number", problem_serial_number.toString());
        saveMap.put("problem_machine_number", problem_label_id.toString());
        saveMap.put("problem_src", problem_src.toString());
        saveMap.put("problem_not_setup", problem_XXX.toString());
        // Upload happens only when at least one list is non-empty. When nothing is flagged, no
        // request is sent and checkMachineMap keeps its entries.
        if (!TextUtils.isEmpty(problem_serial_number.toString())||
                !TextUtils.isEmpty(problem_label_id.toString())||
                !TextUtils.isEmpty(problem_src.toString())||
                !TextUtils.isEmpty(problem_XXX.toString())){
            LogUtils.e("接口","uploadCheckMachine 上传chenck 设备信息");
            WbApiModule.uploadCheckMachine(new Callback<NormalResponse>() {
                @Override
                public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                    // The map is cleared after any response or failure, so the next check starts
                    // from an empty set.
                    checkMachineMap.clear();
                }

                @Override
                public void onFailure(Call<NormalResponse> call, Throwable t) {
                    checkMachineMap.clear();
                }
            },saveMap);
        }

    }

}
