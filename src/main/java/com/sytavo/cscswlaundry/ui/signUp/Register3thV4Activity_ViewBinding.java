/*
 * Looks up each view the registration activity needs in a view tree, stores it in the matching
 * activity field, and sends debounced clicks on the country-code text to the activity's
 * onViewClicked. The one-argument constructor searches the window's decor view, so it only works
 * once the activity's content view has been set. unbind undoes this: it clears every field it
 * filled, removes the single listener, and throws if called a second time.
 */
package com.sytavo.cscswlaundry.ui.signUp;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

/**
 * Binds Register3thV4Activity's annotated views and sends clicks on the country code to onViewClicked.
 */
public class Register3thV4Activity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bindings are live; unbind clears it and uses a null value to detect a
   * repeated call.
   */
  private Register3thV4Activity target;

  /**
   * Kept only so unbind can remove the click listener after the activity's own textCountryCode
   * field has been nulled.
   */
  private View textCountryCodeView;

  public Register3thV4Activity_ViewBinding(Register3thV4Activity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  public Register3thV4Activity_ViewBinding(final Register3thV4Activity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is missing from the layout or
    // the view has another type; the quoted string is used only in that error message.
    target.reg3thIvLogo = Utils.findRequiredViewAsType(source, R.id.reg3th_iv_logo, "field 'reg3thIvLogo'", ImageView.class);
    target.reg3thTvTip = Utils.findRequiredViewAsType(source, R.id.reg3th_tv_tip, "field 'reg3thTvTip'", TextView.class);
    target.regEmailNormal = Utils.findRequiredViewAsType(source, R.id.reg3th_ed_email, "field 'regEmailNormal'", EditText.class);
    target.regEmailFixed = Utils.findRequiredViewAsType(source, R.id.reg3th_ed_email_fixed, "field 'regEmailFixed'", PhoneEditextView.class);
    target.ll_email = Utils.findRequiredViewAsType(source, R.id.reg3th_ll_email, "field 'll_email'", LinearLayout.class);
    target.tipEmail = Utils.findRequiredViewAsType(source, R.id.reg3th_tip_email, "field 'tipEmail'", TextView.class);
    target.imageEmail = Utils.findRequiredViewAsType(source, R.id.reg3th_iv_passCheck, "field 'imageEmail'", ImageView.class);
    target.tipPhone = Utils.findRequiredViewAsType(source, R.id.reg3th_tip_phone, "field 'tipPhone'", TextView.class);
    target.tv_privacy_btn = Utils.findRequiredViewAsType(source, R.id.tv_privacy_btn, "field 'tv_privacy_btn'", TextView.class);
    target.tv_terms_btn = Utils.findRequiredViewAsType(source, R.id.tv_terms_btn, "field 'tv_terms_btn'", TextView.class);
    target.imagePhone = Utils.findRequiredViewAsType(source, R.id.reg3th_image_phone, "field 'imagePhone'", ImageView.class);
    target.llPhone = Utils.findRequiredViewAsType(source, R.id.reg3th_ll_phone, "field 'llPhone'", LinearLayout.class);
    target.regPhone = Utils.findRequiredViewAsType(source, R.id.reg3th_reg_phone, "field 'regPhone'", PhoneEditextView.class);
    target.llPhoneView = Utils.findRequiredViewAsType(source, R.id.reg3th_ll_phone_view, "field 'llPhoneView'", LinearLayout.class);
    // One lookup serves both the field and the listener, so the same view object gets both.
    view = Utils.findRequiredView(source, R.id.text_countryCode, "field 'textCountryCode' and method 'onViewClicked'");
    target.textCountryCode = Utils.castView(view, R.id.text_countryCode, "field 'textCountryCode'", TextView.class);
    textCountryCodeView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, because the activity's onViewClicked takes no
        // argument.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    Register3thV4Activity target = this.target;
    // A second unbind fails loudly instead of clearing fields that may already belong to a new
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reg3thIvLogo = null;
    target.reg3thTvTip = null;
    target.regEmailNormal = null;
    target.regEmailFixed = null;
    target.ll_email = null;
    target.tipEmail = null;
    target.imageEmail = null;
    target.tipPhone = null;
    target.tv_privacy_btn = null;
    target.tv_terms_btn = null;
    target.imagePhone = null;
    target.llPhone = null;
    target.regPhone = null;
    target.llPhoneView = null;
    target.textCountryCode = null;

    // Removing the listener drops the anonymous class's reference to target, so the view no longer
    // keeps the activity reachable.
    textCountryCodeView.setOnClickListener(null);
    textCountryCodeView = null;
  }
}
