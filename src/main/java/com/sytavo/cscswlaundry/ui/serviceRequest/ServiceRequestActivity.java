/*
 * Collects a machine number, a problem picked in the spinner and a description, and adds the
 * location, the room SRC and the current time. It then sends them with sendProblem or appends them
 * to the stored queue. An empty machine number stops at a dialog. Sending or queueing clears the
 * two text inputs; a non-200 reply keeps them and shows the server's error.
 */
package com.sytavo.cscswlaundry.ui.serviceRequest;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.SendProblemResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a machine problem. The request's fields are f0 location id, f1 room SRC, f2 machine
 * number, f3 problem, f4 description and f5 time of the request. Offline or when the request
 * fails, it is queued as "f0:::f1:::f2:::f3:::f4:::f5/=0=/" in the stored service requests, which
 * BaseActivity sends later.
 */
public class ServiceRequestActivity extends BaseActivity {
    private EditText machineInput;
    private Spinner problemSpinner;
    private EditText descriptionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_service_request);
        mTitle.setText(getText(R.string.title_service_request));
        mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);
        machineInput = findViewById(R.id.service_request_machine);
        problemSpinner = findViewById(R.id.service_request_problem);
        descriptionInput = findViewById(R.id.service_request_description);
        findViewById(R.id.service_request_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String machine = machineInput.getText().toString().trim();
        if (machine.isEmpty()) {
            CommonDialog.openSingleDialog(this, "", getString(R.string.service_request_no_machine));
            return;
        }
        // The array order is the queue's f0 to f5 order. The time uses a fixed US locale, so its
        // digits and 24-hour format don't change with the device's language.
        final String[] fields = {AppConfig.LOCATION_ID, ConfigManager.getSRC(), machine,
                problemSpinner.getSelectedItem().toString(), descriptionInput.getText().toString().trim(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())};
        // With no network the call is skipped and the request goes straight to the queue.
        if (!isNetworkAvailable()) {
            queue(fields);
            return;
        }
        progressBarOn();
        // sendProblem takes the time first, then f0 to f4 in order.
        WbApiModule.sendProblem(new Callback<SendProblemResponse>() {
            @Override
            public void onResponse(Call<SendProblemResponse> call, Response<SendProblemResponse> response) {
                progressBarOff();
                if (response.code() == 200) {
                    clear();
                    CommonDialog.openSingleDialog(mContext, "", getString(R.string.service_request_sent));
                } else {
                    CommonDialog.openSingleDialog(mContext, "", Utils.getErrorFromResponse(response));
                }
            }

            @Override
            public void onFailure(Call<SendProblemResponse> call, Throwable t) {
                progressBarOff();
                // A transport failure queues the same array, so the entry keeps the time of the
                // original attempt; an HTTP error reply is not queued.
                queue(fields);
            }
        }, fields[5], fields[0], fields[1], fields[2], fields[3], fields[4]);
    }

    private void queue(String[] fields) {
        // Appends one entry to the stored string. For example, {"12","R1","7","No spin","",T} adds
        // "12:::R1:::7:::No spin::::::T/=0=/", because the empty description still sits between
        // two separators.
        ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService() + TextUtils.join(":::", fields) + "/=0=/");
        clear();
        CommonDialog.openSingleDialog(mContext, "No Internet Connection", getString(R.string.service_request_saved));
    }

    /**
     * Only the typed fields reset; the spinner keeps its selection.
     */
    private void clear() {
        machineInput.setText("");
        descriptionInput.setText("");
    }
}
