/*
 * Connects ModifyPasswordActivity's annotated fields to views in a given root and sends clicks on
 * the two eye icons to onViewClicked. The constructor looks up each view by id and fails if one is
 * missing or of the wrong type. unbind nulls every field, removes both click listeners and may run
 * only once.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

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

public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  private ModifyPasswordActivity target;

  /**
   * Keeps the current-password eye icon so unbind can remove its listener; the field below does
   * the same for the new-password eye.
   */
  private View view7f0a0210;

  private View view7f0a0211;

  /**
   * Uses the window's decor view as the root, so the layout must be set first; the activity calls
   * setContentView before ButterKnife.bind.
   */
  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.titleLeftText = Utils.findRequiredViewAsType(source, R.id.title_left_text, "field 'titleLeftText'", TextView.class);
    target.titleImageBack = Utils.findRequiredViewAsType(source, R.id.title_image_back, "field 'titleImageBack'", ImageView.class);
    target.titleTextTitle = Utils.findRequiredViewAsType(source, R.id.title_text_title, "field 'titleTextTitle'", TextView.class);
    target.titleRightText = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'titleRightText'", TextView.class);
    target.titleRightImage = Utils.findRequiredViewAsType(source, R.id.title_right_image, "field 'titleRightImage'", ImageView.class);
    target.mpaTvCurPasswordTip = Utils.findRequiredViewAsType(source, R.id.mpa_tv_curPassword_tip, "field 'mpaTvCurPasswordTip'", TextView.class);
    // The view is fetched and cast in two steps because the same instance is both stored in the
    // field and given a listener. The description names both the field and the method for the
    // failure message.
    view = Utils.findRequiredView(source, R.id.mpa_iv_curPassword_open, "field 'mpaIvCurPasswordOpen' and method 'onViewClicked'");
    target.mpaIvCurPasswordOpen = Utils.castView(view, R.id.mpa_iv_curPassword_open, "field 'mpaIvCurPasswordOpen'", ImageView.class);
    view7f0a0210 = view;
    // Drops rapid repeat clicks and forwards the rest to onViewClicked, which switches on the view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mpaLlCurPassword = Utils.findRequiredViewAsType(source, R.id.mpa_ll_curPassword, "field 'mpaLlCurPassword'", LinearLayout.class);
    target.mpaTvNewPasswordTip = Utils.findRequiredViewAsType(source, R.id.mpa_tv_newPassword_tip, "field 'mpaTvNewPasswordTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mpa_iv_newPassword_open, "field 'mpaIvNewPasswordOpen' and method 'onViewClicked'");
    target.mpaIvNewPasswordOpen = Utils.castView(view, R.id.mpa_iv_newPassword_open, "field 'mpaIvNewPasswordOpen'", ImageView.class);
    view7f0a0211 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mpaIvNewPasswordState = Utils.findRequiredViewAsType(source, R.id.mpa_iv_newPassword_state, "field 'mpaIvNewPasswordState'", ImageView.class);
    target.mpaLlNewPassword = Utils.findRequiredViewAsType(source, R.id.mpa_ll_newPassword, "field 'mpaLlNewPassword'", LinearLayout.class);
    target.mpaEtCurPasswordNormal = Utils.findRequiredViewAsType(source, R.id.mpa_et_curPassword, "field 'mpaEtCurPasswordNormal'", EditText.class);
    target.mpaEtNewPasswordNormal = Utils.findRequiredViewAsType(source, R.id.mpa_et_newPassword, "field 'mpaEtNewPasswordNormal'", EditText.class);
    target.mpaEtCurPasswordFixed = Utils.findRequiredViewAsType(source, R.id.mpa_et_curPassword_fixed, "field 'mpaEtCurPasswordFixed'", PhoneEditextView.class);
    target.mpaEtNewPasswordFixed = Utils.findRequiredViewAsType(source, R.id.mpa_et_newPassword_fixed, "field 'mpaEtNewPasswordFixed'", PhoneEditextView.class);
  }

  @Override
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    // The target is cleared before anything else, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLeftText = null;
    target.titleImageBack = null;
    target.titleTextTitle = null;
    target.titleRightText = null;
    target.titleRightImage = null;
    target.mpaTvCurPasswordTip = null;
    target.mpaIvCurPasswordOpen = null;
    target.mpaLlCurPassword = null;
    target.mpaTvNewPasswordTip = null;
    target.mpaIvNewPasswordOpen = null;
    target.mpaIvNewPasswordState = null;
    target.mpaLlNewPassword = null;
    target.mpaEtCurPasswordNormal = null;
    target.mpaEtNewPasswordNormal = null;
    target.mpaEtCurPasswordFixed = null;
    target.mpaEtNewPasswordFixed = null;

    // Listeners are detached from the kept views, since the activity's own fields were nulled
    // above.
    view7f0a0210.setOnClickListener(null);
    view7f0a0210 = null;
    view7f0a0211.setOnClickListener(null);
    view7f0a0211 = null;
  }
}
