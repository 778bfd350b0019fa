/*
 * Searches laundry locations by zip code as the user types, and saves the one they tap. The
 * ZipCodeText watcher formats the input and calls getzipCode, whose callback refills the shared
 * list behind zipCodeAdapter. A tap runs updateUserSRC, then getLocationInfo, then
 * getMachineStatusInfo when it applies, then startUpdateTime, each started from the previous
 * step's success. A loading dialog stays up through that chain until a failure branch or the final
 * timer dismisses it. selectSrc and intent carry the tapped item's data into the later callbacks,
 * and lastCall with lastNum let a new search cancel the previous one.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.adapters.ZipCodeAdapter;
import com.sytavo.cscswlaundry.callbacks.CommonItemClickCallBack;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.interfaces.ApiInterface;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.models.ZipCodeResponse;
import com.sytavo.cscswlaundry.modules.RetrofitModule;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.LocationUtils;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 选择分店界面 可根据 zipCode号搜索  zipCode前五位  检索详情
 */
public class SelectLocationActivity extends NewBaseAcivity {


    private String TAG = "SelectLocationActivity";

    @BindView(R.id.slo_et_zipCode)
    PhoneEditextView sloEtZipCode;
    @BindView(R.id.slo_recycleView)
    RecyclerView sloRecycleView;

    /**
     * Backs zipCodeAdapter by reference, so results are written into it with clear and add
     * followed by notifyDataSetChanged rather than by assigning a new list.
     */
    private List<ZipCodeResponse.ZipCodeBean> list = new ArrayList<>();

    private ZipCodeAdapter zipCodeAdapter;
    /**
     * Src of the tapped location; read in updateUserSRC's success callback to save it and load
     * that location's details.
     */
    private String selectSrc;
    /**
     * Result intent returned with code 100; holds the tapped item's locationName extra and is
     * created in onCreate before any item can be tapped.
     */
    Intent intent;
    private boolean fromHome;

    /**
     * Zip code of the latest search that cancelled its predecessor; a repeat search for the same
     * code does not cancel the earlier call.
     */
    private String lastNum = "";
    // Set when a 403 made getzipCode renew the API key; each change of the input clears it, so a
    // search renews the key at most once.
    private boolean keyRenewed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        ButterKnife.bind(this);
        setTitleWithLeft("Cancel", "Laundry Location");
        tv_leftText.setContentDescription("Cancel button");
        fromHome = getIntent().getBooleanExtra("fromHome", false);


        // Tracking event 1 is sent when the current src is HARDCODE_SRC, otherwise 2, together
        // with whether the screen was opened from home.
        if (AppConfig.SRC.equals(AppConfig.HARDCODE_SRC)) {
            AnalyticsUtil.commonTrack(this, 1, fromHome);
        } else {
            AnalyticsUtil.commonTrack(this, 2, fromHome);
        }

        sloEtZipCode.addTextChangedListener(new ZipCodeText());
        sloEtZipCode.setFocusable(true);
        sloEtZipCode.setFocusableInTouchMode(true);
        sloEtZipCode.requestFocus();

        zipCodeAdapter = new ZipCodeAdapter(SelectLocationActivity.this, list);
        sloRecycleView.setLayoutManager(new LinearLayoutManager(SelectLocationActivity.this));

        sloRecycleView.setAdapter(zipCodeAdapter);

        intent = new Intent();

        zipCodeAdapter.setCommonItemClickCallBack(new CommonItemClickCallBack() {
            @Override
            public void onItemClickCallBack(View view, int position) {
                NewAppUtils.hideSoftKeyboard(SelectLocationActivity.this, sloEtZipCode);
                selectSrc = list.get(position).getSrc();
                intent.putExtra("locationName", list.get(position).getLocation_name());
                updateUserSRC(list.get(position).getSrc());
            }
        });

        // Delayed by 300 ms so the keyboard is shown after the field has taken focus.
        sloEtZipCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                //弹出键盘
                NewAppUtils.showSoftKeyboard(SelectLocationActivity.this, sloEtZipCode);
            }
        }, 300);

        // Built here, after the watcher is attached but before any input can arrive, since
        // getzipCode needs it.
        retrofit = RetrofitModule.getRetrofitModule(AppConfig.WASHBOARD_URL);
    }

    private Retrofit retrofit;
    /**
     * Most recent search call, cancelled when the input changes to a different code or shrinks to
     * one character.
     */
    Call<ZipCodeResponse> lastCall;

    /**
     * Starts an asynchronous search for zipCode and registers it as the latest call; the callback
     * replaces the list contents and redraws the adapter.
     */
    public void getzipCode(String zipCode) {
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ZipCodeResponse> call = apiService.getZipCode(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN, zipCode);
        call.enqueue(new Callback<ZipCodeResponse>() {
            @Override
            public void onResponse(
                    @NonNull Call<ZipCodeResponse> call, @NonNull Response<ZipCodeResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    ZipCodeResponse mZipCodeResponse = response.body();
                    if (mZipCodeResponse.getLocations() != null && mZipCodeResponse.getLocations().size() > 0) {
                        list.clear();
                        List<ZipCodeResponse.ZipCodeBean> locations = response.body().getLocations();
                        //特殊处理 刨除 HARDCODE_SRC 的分店
                        for (ZipCodeResponse.ZipCodeBean bean : locations) {
                            // Results whose src is HARDCODE_SRC are never listed.
                            if (!bean.getSrc().equals(AppConfig.HARDCODE_SRC)) {
                                list.add(bean);
                            }
                        }
                    } else {
                        list.clear();
                    }
                } else if (response.code() == 403 && !keyRenewed) {
                    keyRenewed = true;
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            getzipCode(textStr);
                        }

                        @Override
                        public void onFail() {
                            // Without a new key the search ends here.
                        }
                    });
                } else {
                    list.clear();
                }
                // Runs for every response, including the 403 branch, where the list is left
                // unchanged.
                zipCodeAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(@NonNull Call<ZipCodeResponse> call, @NonNull Throwable t) {
                // Calls cancelled by a newer search also end here, and they show no dialog.
                if (!call.isCanceled()) {
                    CommonDialog.openSingleDialog(SelectLocationActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
                }
            }
        });
        // The new call is enqueued before the previous one is cancelled; a retry with the same
        // code leaves the earlier call running.
        if (!zipCode.equals(lastNum)) {
            lastNum = zipCode;
            if (lastCall != null) {
                lastCall.cancel();
                LogUtils.e(TAG, "" + lastCall.isExecuted() + lastCall.isCanceled());
            }
        }
        lastCall = call;
    }


    /**
     * Current input with dashes removed, as read after any reformatting in onTextChanged.
     */
    private String textStr;

    class ZipCodeText implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /**
         * Formats input as a ZIP+4 style value: typing a sixth digit turns 123456 into 12345-6,
         * and deleting back to six characters turns 12345- into 12345. It then searches when two
         * or more characters remain, clears the results at one character, and does nothing when
         * the field is empty.
         */
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            int length = text.toString().length();
            if (count == 0) {
                if (length == 6) {
                    setTextStr(text.subSequence(0, 5).toString());
                }
            } else if (length == 6) {
                setTextStr(text.subSequence(0, 5) + "-" + text.subSequence(5, length));
            }
            textStr = getTextStr(sloEtZipCode);
            keyRenewed = false;
            if (!TextUtils.isEmpty(textStr)) {
                LogUtils.e(TAG, "" + textStr);
                //搜索网络请求
                if (textStr.length() > 1) {
                    getzipCode(textStr);
                } else {
                    if (lastCall != null) {
                        lastCall.cancel();
                    }
                    list.clear();
                    zipCodeAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        /**
         * The listener is detached while the text is replaced so setText does not re-enter
         * onTextChanged; the cursor is then moved to the end of the new text.
         */
        public void setTextStr(String textStr) {
            sloEtZipCode.removeTextChangedListener(this);
            sloEtZipCode.setText(textStr);
            sloEtZipCode.setSelection(textStr.length());
            sloEtZipCode.addTextChangedListener(this);
        }

        public String getTextStr(PhoneEditextView et) {
            // Strips every dash, so 12345-6 is searched as 123456.
            return et.getText().toString().replace("-", "");
        }

    }

    /**
     * Uploads the chosen src; the loading dialog shown here stays open on success until
     * startUpdateTime closes it.
     */
    public void updateUserSRC(String src) {
        LoadingDialog.show(this, true);
        WbApiModule.uploadUserInfo(new Callback<NormalResponse>() {
            @Override
            public void onResponse(
                    @NonNull Call<NormalResponse> call, @NonNull Response<NormalResponse> response) {

                if (response.code() == 200) {
                    // Result 100 is set as soon as the upload succeeds, before location details
                    // load, so later failures still return the tapped locationName.
                    setResult(100, intent);
                    ConfigManager.saveSrc(selectSrc);
                    getLocationInfo(selectSrc);
                } else {
                    CommonDialog.openSingleDialog(SelectLocationActivity.this, "", "Laundry location update failed, please try again.");
                    LoadingDialog.dismiss();
                }

            }

            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(SelectLocationActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        }, src);
    }

    /**
     * Loads details for src. A location with exactly one room also fetches that room's machine
     * status, while any other room count, zero included, goes straight to the success display.
     */
    public void getLocationInfo(String src) {
        WbApiModule.getLocation(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                if (response.code() == 200) {
                    LocationUtils.saveLocationInfo(response.body());
                    List<LocationResponse.Room> roomList = response.body().rooms;
                    if (roomList.size() == 1) {
                        getMachineStatusInfo(roomList.get(0).roomIdTrue);
                    } else {
                        startUpdateTime();
                    }
                    // Runs right after the follow-up request is started, not after it completes.
                    ConfigManager.saveLocationInfo();

                } else {
                    CommonDialog.openSingleDialog(SelectLocationActivity.this, "", "Laundry location update failed, please try again.");
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(SelectLocationActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        }, src);
    }


    public void getMachineStatusInfo(String roomIdTrue) {
        WbApiModule.getMachineStatus(new Callback<MachineStatusResponse>() {
            @Override
            public void onResponse(Call<MachineStatusResponse> call, Response<MachineStatusResponse> response) {
                if (response.code() == 200) {
                    MachineStatusResponse mMachineStatusResponse = response.body();
                    // Washer and dryer status are stored as one string separated by a newline.
                    ConfigManager.saveMachineInfo(mMachineStatusResponse.getWasher_status() + "\n" + mMachineStatusResponse.getDryer_status());
                    startUpdateTime();
                } else {
                    CommonDialog.openSingleDialog(SelectLocationActivity.this, "", "Laundry location update failed, please try again.");
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MachineStatusResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(SelectLocationActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
            }
        }, roomIdTrue);
    }

    /**
     * Shows a success message, then after 2000 ms closes the dialog and the screen; the 1000 ms
     * tick does nothing.
     */
    private void startUpdateTime() {
        LoadingDialog.setText("Update\nsuccessful");
        new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
                finish();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses the foreground.
        NewAppUtils.hideSoftKeyboard(this, sloEtZipCode);
    }

}
