/*
 * Lets a signed-in user delete their account. The screen shows warning text with bold black
 * ranges, a privacy-policy link, an optional reason field, and keep or delete buttons bound by
 * ButterKnife. Pressing delete logs an analytics event and opens a confirmation dialog; only its
 * yes button calls deleteAccountApi, which posts the stored user token and the trimmed reason. The
 * response code decides the outcome: success and an expired session both end in the inherited
 * logout, while refusals open a failure dialog offering customer care or a fresh copy of this
 * screen. Analytics events are sent at each choice along the way.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.ui.CommWebActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.title_left_text)
    TextView titleLeftText;
    @BindView(R.id.title_image_back)
    ImageView titleImageBack;
    @BindView(R.id.title_text_title)
    TextView titleTextTitle;
    @BindView(R.id.title_right_text)
    TextView titleRightText;
    @BindView(R.id.title_right_image)
    ImageView titleRightImage;
    @BindView(R.id.text_1)
    TextView Text_1;
    @BindView(R.id.text_4)
    TextView text_4;
    @BindView(R.id.text_5)
    TextView Text_5;
    @BindView(R.id.optional_edt)
    EditText optionalEdt;
    @BindView(R.id.delete_account_tv)
    TextView deleteAccountTv;
    @BindView(R.id.keep_account_tv)
    TextView keepAccountTv;

    /**
     * Holds this activity so the dialogs built in showDeleteDialog and showFailureDialog have a
     * context; it is set in onCreate before any of them can open.
     */
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);
        mContext = this;

        // Binding must come after setContentView because it looks up views in the layout just set;
        // the DeleteAccountActivity_ViewBinding class fills the annotated fields.
        ButterKnife.bind(this);



        titleLeftText.setVisibility(View.GONE);
        titleImageBack.setVisibility(View.VISIBLE);
        titleTextTitle.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.GONE);
        titleRightImage.setVisibility(View.GONE);

        titleTextTitle.setText(getString(R.string.delete_csc_pay_account));

        // Characters 32 up to but not including 101 of R.string.text are made black and bold; the
        // offsets are fixed, so the string must stay at least 101 characters long or setSpan
        // throws IndexOutOfBoundsException.
        Spannable spannable = new SpannableString(getString(R.string.text));
        spannable.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                32,
                101,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                32,
                101,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Text_1.setText(spannable);

        String stringSpanned = "Account deletion is immediate and final. There will be no way to restore your account.";

        Spannable warningSpannable = new SpannableString(stringSpanned);
        // Offsets 20 to 40 cover exactly "immediate and final.": index 20 is the i of immediate
        // and index 39 is the closing period, since the end is exclusive.
        warningSpannable.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                20,
                40,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningSpannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                20,
                40,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Text_5.setText(warningSpannable);




        // Part of text_4 opens the privacy policy page
        SpannableString stringSpannable = new SpannableString(getString(R.string.text_4));
        // Characters 69 to 83 of R.string.text_4 become a link that opens the privacy policy in
        // CommWebActivity, passing the page title and address as extras; rewording the string
        // means moving these offsets.
        stringSpannable.setSpan
        (
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent webIntent = new Intent(DeleteAccountActivity.this, CommWebActivity.class);
                        webIntent.putExtra("title", "Privacy Policy");
                        webIntent.putExtra("openUrl","https://www.vendor-site.example/privacy-policy/");
                        startActivity(webIntent);
                    }
                }
                , 69, 83, 0
        );
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not respond.
        text_4.setMovementMethod(LinkMovementMethod.getInstance());
        text_4.setText(stringSpannable, TextView.BufferType.SPANNABLE);




        text_4.setSelected(true);

        titleImageBack.setOnClickListener(this);
        keepAccountTv.setOnClickListener(this);
        deleteAccountTv.setOnClickListener(this);

        AnalyticsUtil.screen(this, "Viewed Delete PayInnov Mobile Account Screen", null);

    }




    /**
     * Back and keep both just finish the screen, with keep also logging an analytics event; delete
     * logs its own event and only opens the confirmation dialog, so no request is sent yet.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.title_image_back){
            finish();
        }
        else if(view.getId() == R.id.keep_account_tv){
            AnalyticsUtil.deleteMyCSCLaundryAccountEvents(this,"Keep my Account");
            finish();
        }
        else if(view.getId() == R.id.delete_account_tv){
            AnalyticsUtil.deleteMyCSCLaundryAccountEvents(this,"Delete my Account");
            showDeleteDialog();
        }
    }

    /**
     * Wraps text in an HTML font tag with an unquoted color attribute; for example, ("Hi",
     * "#FF0000") gives <font color=#FF0000>Hi</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Builds the confirmation dialog; it cannot be cancelled by back or an outside tap, so the
     * close icon, yes and go back are the only ways out.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.delete_confirm_dialog);
        dialog.setCancelable(false);


        Button yes_btn = dialog.findViewById(R.id.yes_btn);
        Button goback_btn= dialog.findViewById(R.id.go_back_btn);
        ImageView close_img = dialog.findViewById(R.id.close_img);

        dialog.show();

        // The window is made transparent so the layout's own background shows, and it is stretched
        // to full width with a height that fits its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the request starts so the loading dialog from deleteAccountApi
                // is the only one showing.
                dialog.dismiss();
                deleteAccountApi();
            }
        });

        goback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AnalyticsUtil.deleteMyCSCLaundryAccountEvents(DeleteAccountActivity.this,"Go Back Don’t Delete");
            }
        });




    }

    /**
     * Sends the delete request with the stored token and the reason text; an empty field sends an
     * empty reason rather than leaving the key out.
     */
    private void deleteAccountApi() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppConfig.USER_TOKEN);
        params.put("reason", optionalEdt.getText().toString().trim());

        // Only the key names are logged, not the token or reason.
        Log.d("params are....", params.keySet().toString());

        LoadingDialog.show(this,"Deleting Account");
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadingDialog.dismiss();
                Utils.getErrorFromResponse(response);
                // Each status has its own outcome: 200 records success with the reason and logs
                // out, 400 and 500 open the failure dialog, 401 logs out with the session-expired
                // message, and any other code only closes the loading dialog.
                if (response.code() == 200) {
                    AnalyticsUtil.trackDeleteAccountSuccess(DeleteAccountActivity.this,optionalEdt.getText().toString().trim());
                    logout("DeleteAccount_Logout");
                } else if (response.code() == 400) {
                    showFailureDialog();
                } else if (response.code() == 401) {
                    logout(getString(R.string.err_session_expired_msg));
                } else if (response.code() == 500) {
                    showFailureDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadingDialog.dismiss();
                CommonDialog.openSingleDialog(DeleteAccountActivity.this, "No Internet Connection",
                        "Make sure your device is connected to the internet");
            }
        };
        WbApiModule.deleteAccount(callback, params);
    }

    /**
     * Shows the failure dialog and records the failure in analytics as soon as it opens, whichever
     * button is then pressed.
     */
    private void showFailureDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.delete_failure_dialog);
        dialog.setCancelable(false);


        Button contact_us_btn = dialog.findViewById(R.id.contact_us_btn);
        Button close_btn= dialog.findViewById(R.id.close_btn);
        ImageView close_img = dialog.findViewById(R.id.close_img);

        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        AnalyticsUtil.trackDeleteFailure(this);

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Contact us closes the dialog, logs an event and opens the customer care help article in
        // CommWebActivity under the help title.
        contact_us_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AnalyticsUtil.deleteMyCSCLaundryAccountEvents(DeleteAccountActivity.this,"Contact Us");
                Intent webIntent = new Intent(DeleteAccountActivity.this, CommWebActivity.class);
                webIntent.putExtra("title", getText(R.string.title_help));
                webIntent.putExtra("openUrl","https://help.vendor-support.example/hc/en-us/articles/360037987974-How-do-I-contact-Customer-Care-%22");
                startActivity(webIntent);
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Starts a new copy of this screen and finishes the current one, so the user
                // returns to an empty reason field.
                Intent intent = new Intent(mContext, DeleteAccountActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
