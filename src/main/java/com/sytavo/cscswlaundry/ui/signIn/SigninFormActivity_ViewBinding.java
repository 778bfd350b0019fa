/*
 * ButterKnife binding for SigninFormActivity. The constructor finds each needed view in the source
 * view, casts it to its field type and assigns it, throwing at once if a view is missing or of the
 * wrong type. Seven clickable views get debounced listeners that all call target.onViewClicked,
 * which tells them apart by the view passed in. Each of these views is also kept in a field so
 * unbind can detach its listener. unbind nulls the activity's view fields and the listeners, and
 * it can run only once.
 */
package com.sytavo.cscswlaundry.ui.signIn;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

/**
 * Binds SigninFormActivity's annotated views and sends clicks on the seven buttons to onViewClicked.
 */
public class SigninFormActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already released.
   */
  private SigninFormActivity target;

  /**
   * The click views are kept only so unbind can remove their listeners. Three of them (sign-up,
   * forgot password and the cancel text) have no field in the activity.
   */
  private View llSignUpBtnView;

  private View imageOpenView;

  private View cancelImgView;

  private View logInBtnView;

  private View signinForgetView;

  private View tvCancelView;

  private View btnBackView;

  public SigninFormActivity_ViewBinding(SigninFormActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SigninFormActivity_ViewBinding(final SigninFormActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is absent from
    // source.
    view = Utils.findRequiredView(source, R.id.cancel_img, "field 'cancel_img' and method 'onViewClicked'");
    target.cancel_img = Utils.castView(view, R.id.cancel_img, "field 'cancel_img'", ImageView.class);
    cancelImgView = view;
    // DebouncingOnClickListener ignores further clicks on any bound view until the main thread has
    // handled the first, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and cast in one step.
    target.mEmailFixed = Utils.findRequiredViewAsType(source, R.id.et_email_fixed, "field 'mEmailFixed'", PhoneEditextView.class);
    target.mPasswordFixed = Utils.findRequiredViewAsType(source, R.id.et_pwd_fixed, "field 'mPasswordFixed'", PhoneEditextView.class);
    target.mEmailNormal = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailNormal'", EditText.class);
    target.mPasswordNormal = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mPasswordNormal'", EditText.class);
    view = Utils.findRequiredView(source, R.id.image_open, "field 'image_open' and method 'onViewClicked'");
    target.image_open = Utils.castView(view, R.id.image_open, "field 'image_open'", ImageView.class);
    imageOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tip_email = Utils.findRequiredViewAsType(source, R.id.tip_email, "field 'tip_email'", TextView.class);
    target.tip_password = Utils.findRequiredViewAsType(source, R.id.tip_password, "field 'tip_password'", TextView.class);
    view = Utils.findRequiredView(source, R.id.log_in_btn, "field 'log_in_btn' and method 'onViewClicked'");
    target.log_in_btn = Utils.castView(view, R.id.log_in_btn, "field 'log_in_btn'", Button.class);
    logInBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_signin_form, "field 'progressBar'", RelativeLayout.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onViewClicked'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    target.tipPhone = Utils.findRequiredViewAsType(source, R.id.tip_phone, "field 'tipPhone'", TextView.class);
    target.text_countryCode = Utils.findRequiredViewAsType(source, R.id.text_countryCode, "field 'text_countryCode'", TextView.class);
    target.reg_phone = Utils.findRequiredViewAsType(source, R.id.reg_phone, "field 'reg_phone'", PhoneEditextView.class);
    target.rl_confirm = Utils.findRequiredViewAsType(source, R.id.rl_confirm, "field 'rl_confirm'", LinearLayout.class);
    target.tv_confirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tv_confirm'", TextView.class);
    // Bound only for its click; the activity has no field for this view, so there is no cast.
    view = Utils.findRequiredView(source, R.id.ll_sign_up_btn, "method 'onViewClicked'");
    llSignUpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signin_forget, "method 'onViewClicked'");
    signinForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SigninFormActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields read null, so code must not use them once unbind has
    // run.
    target.cancel_img = null;
    target.mEmailFixed = null;
    target.mPasswordFixed = null;
    target.mEmailNormal = null;
    target.mPasswordNormal = null;
    target.image_open = null;
    target.tip_email = null;
    target.tip_password = null;
    target.log_in_btn = null;
    target.progressBar = null;
    target.tvSubmit = null;
    target.btn_back = null;
    target.llPhone = null;
    target.tipPhone = null;
    target.text_countryCode = null;
    target.reg_phone = null;
    target.rl_confirm = null;
    target.tv_confirm = null;

    // Clearing each listener drops the anonymous class that captured target, so the views no
    // longer reference the activity.
    llSignUpBtnView.setOnClickListener(null);
    llSignUpBtnView = null;
    imageOpenView.setOnClickListener(null);
    imageOpenView = null;
    cancelImgView.setOnClickListener(null);
    cancelImgView = null;
    logInBtnView.setOnClickListener(null);
    logInBtnView = null;
    signinForgetView.setOnClickListener(null);
    signinForgetView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
