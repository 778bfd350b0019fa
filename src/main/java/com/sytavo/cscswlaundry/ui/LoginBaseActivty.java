package com.sytavo.cscswlaundry.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.ui.signIn.SignInUtils;

/**
 * Base of the sign-up screens: the field look for each input state, the phone number as digits,
 * and the links to the terms and the privacy policy. It does not register EventBus.
 */
public class LoginBaseActivty extends NewBaseAcivity {

    protected View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginBaseActivty.this, CommWebActivity.class);
            intent.putExtra("title", getText(R.string.title_terms));
            intent.putExtra("openUrl", "https://www.washhub.example/terms-conditions/");
            startActivity(intent);
        }
    };

    protected View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginBaseActivty.this, CommWebActivity.class);
            intent.putExtra("title", "Privacy Policy");
            intent.putExtra("openUrl", "https://www.washhub.example/privacy-policy/");
            startActivity(intent);
        }
    };

    /**
     * state 1: focused, 2: valid, 3: error.
     */
    public void setBgAndText(EditText editText, int state, LinearLayout box, TextView tip, String text) {
        tip.setText(text);
        switch (state) {
            case 1:
                box.setBackground(getResources().getDrawable(R.drawable.shape_textinput_checked));
                tip.setTextColor(getResources().getColor(R.color.colorSplash));
                tip.setVisibility(View.VISIBLE);
                editText.setHint("");
                break;
            case 2:
                box.setBackground(getResources().getDrawable(R.drawable.shape_textinput_nocheck));
                tip.setTextColor(getResources().getColor(R.color.col07));
                break;
            case 3:
                box.setBackground(getResources().getDrawable(R.drawable.shape_textinput_errr));
                tip.setTextColor(getResources().getColor(R.color.col06));
                tip.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * As above; the check icon shows only for a valid field. flag "yes" gives a focused field its
     * first look: the text as hint and no tip.
     */
    public void setBgAndText(EditText editText, int state, LinearLayout box, TextView tip, ImageView checkIcon, String text, String flag) {
        setBgAndText(editText, state, box, tip, text);
        checkIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 1 && "yes".equalsIgnoreCase(flag)) {
            editText.setHint(text);
            tip.setVisibility(View.GONE);
        }
    }

    /**
     * "(555) 123-4567" gives "5551234567"; a blank field gives "".
     */
    public String getPhoneNum(EditText editText) {
        return SignInUtils.getPhoneNum(editText);
    }
}
