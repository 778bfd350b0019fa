/*
 * Connects ModifyPhoneActivity's annotated view fields to views looked up by id under a root view,
 * and routes clicks on the country-code label to onViewClicked. unbind undoes both. The lookups
 * need the layout to be inflated first.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

public class ModifyPhoneActivity_ViewBinding implements Unbinder {
  private ModifyPhoneActivity target;

  private View mphTvCountryCodeView;

  public ModifyPhoneActivity_ViewBinding(ModifyPhoneActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyPhoneActivity_ViewBinding(ModifyPhoneActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.mphTvTip = Utils.findRequiredViewAsType(source, R.id.mph_tv_tip, "field 'mphTvTip'", TextView.class);
    target.mphPetPhone = Utils.findRequiredViewAsType(source, R.id.mph_pet_phone, "field 'mphPetPhone'", PhoneEditextView.class);
    target.mphLlPhone = Utils.findRequiredViewAsType(source, R.id.mph_ll_phone, "field 'mphLlPhone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.mph_tv_countryCode, "field 'mphTvCountryCode' and method 'onViewClicked'");
    target.mphTvCountryCode = Utils.castView(view, R.id.mph_tv_countryCode, "field 'mphTvCountryCode'", TextView.class);
    // The view is kept so that unbind can remove its click listener.
    mphTvCountryCodeView = view;
    // The debouncing listener drops a repeat click that arrives before the first one is handled,
    // so the popup is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.imagePhone = Utils.findRequiredViewAsType(source, R.id.image_phone, "field 'imagePhone'", ImageView.class);
  }

  @Override
  public void unbind() {
    ModifyPhoneActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mphTvTip = null;
    target.mphPetPhone = null;
    target.mphLlPhone = null;
    target.mphTvCountryCode = null;
    target.imagePhone = null;

    mphTvCountryCodeView.setOnClickListener(null);
    mphTvCountryCodeView = null;
  }
}
