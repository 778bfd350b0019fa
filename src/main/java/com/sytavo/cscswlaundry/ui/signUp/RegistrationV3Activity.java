/*
 * Hosts one fragment at a time in reg_v3_container: either the registration form or the SMS code
 * page. It receives callbacks from both through their listener interfaces. When the form is
 * submitted successfully, the code page replaces it on the back stack. Continue on the code page
 * opens the main screen, posts FinishPageEvent and closes this activity. The activity also owns
 * the 60-second resend countdown on a TextView that the code page passes in, and a progress view
 * that can be shown or hidden.
 */
package com.sytavo.cscswlaundry.ui.signUp;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.models.FinishPageEvent;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.signUp.V3.RegistrationFormV3Fragment;
import com.sytavo.cscswlaundry.ui.signUp.V3.RegistrationSMSCodeV3Fragment;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Hosts the sign-up form and the SMS code page. Without extras it starts with the form (status 1,
 * a new account). Extra "toReg" (2 bind a phone, 3 register a third-party account, 4 bind a phone
 * to one) opens the code page at once for extras "phone", "data" and "source".
 */
public class RegistrationV3Activity extends AppCompatActivity
        implements RegistrationFormV3Fragment.OnFormFragmentListener,
        RegistrationSMSCodeV3Fragment.OnSMSCodeFragmentInteractionListener {

    private View progressBar;
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_v3);
        progressBar = findViewById(R.id.reg_v3_progress);
        // After recreation the fragment manager restores the fragment that was already shown, so
        // adding another here would stack a duplicate on top of it.
        if (savedInstanceState != null) {
            return;
        }
        // A missing extra reads as 0, which means a plain new-account form.
        int toReg = getIntent().getIntExtra("toReg", 0);
        Fragment fragment;
        if (toReg == 0) {
            fragment = RegistrationFormV3Fragment.newInstance();
        } else {
            // A missing source falls back to "standard", the same value the form path passes.
            String source = getIntent().getStringExtra("source");
            fragment = RegistrationSMSCodeV3Fragment.newInstance(getIntent().getStringExtra("phone"), true,
                    (HashMap<String, String>) getIntent().getSerializableExtra("data"), toReg,
                    source == null ? "standard" : source);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.reg_v3_container, fragment).commit();
    }

    @Override
    public void onFormPageSubmitSuccess(String phone, HashMap<String, String> data) {
        // Putting the code page on the back stack lets Back return to the form, subject to the
        // checks in onBackPressed; status 1 marks a new account.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.reg_v3_container, RegistrationSMSCodeV3Fragment.newInstance(phone, true, data, 1, "standard"))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Left empty, so a failed submit keeps the form on screen.
     */
    @Override
    public void onFormPageSubmitFailed() {
    }

    @Override
    public void onContinueClick() {
        startActivity(new Intent(this, MainActivityV2.class));
        // Subscribers to FinishPageEvent elsewhere can close their own pages; this activity then
        // finishes itself.
        EventBus.getDefault().post(new FinishPageEvent(true));
        finish();
    }

    /**
     * A code was just asked for: the resend link waits 60 seconds.
     */
    @Override
    public void onSMSSendListener(final TextView tv) {
        // The label is saved before any suffix is added, so onFinish can restore it exactly.
        final CharSequence text = tv.getText();
        // An older timer that is still running would keep writing to the view, so it is cancelled
        // to leave a single countdown.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        tv.setEnabled(false);
        // Integer division truncates: with 59,400 ms left the view reads the label followed by "
        // (59s)".
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv.setText(text + " (" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                tv.setText(text);
                tv.setEnabled(true);
            }
        }.start();
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the progress view takes no layout space when off.
     */
    public void progressBarOn() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void progressBarOff() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Back is ignored while a code is being checked or the page is about to close.
     */
    @Override
    public void onBackPressed() {
        // The fragment currently in the container decides; the form page never blocks Back.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.reg_v3_container);
        if (fragment instanceof RegistrationSMSCodeV3Fragment
                && (!((RegistrationSMSCodeV3Fragment) fragment).canback || ((RegistrationSMSCodeV3Fragment) fragment).isCountdown)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the TextView after the activity is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}

