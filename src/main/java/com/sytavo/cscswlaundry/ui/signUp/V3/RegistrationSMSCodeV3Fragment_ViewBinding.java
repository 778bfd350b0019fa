/*
 * Fills nine fields of the SMS code fragment from the root view it is given. It attaches debounced
 * click listeners to send-new-code and continue, and both call the same onViewClicked with the
 * clicked view. Only the two-argument constructor exists, so the caller must pass the fragment's
 * inflated view. unbind clears the nine fields, detaches both listeners, and throws if called
 * twice.
 */
package com.sytavo.cscswlaundry.ui.signUp.V3;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.CodeEditView;

/**
 * Binds RegistrationSMSCodeV3Fragment's annotated views under its root view and sends clicks on
 * continue and send-new-code to onViewClicked.
 */
public class RegistrationSMSCodeV3Fragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind uses this to reject a second call.
   */
  private RegistrationSMSCodeV3Fragment target;

  /**
   * Continue has no field on the fragment, so this reference is the only way unbind can remove its
   * listener.
   */
  private View tvContinueView;

  private View tvSendNewCodeView;

  public RegistrationSMSCodeV3Fragment_ViewBinding(final RegistrationSMSCodeV3Fragment target, View source) {
    this.target = target;

    View view;
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.vcvBonusCode = Utils.findRequiredViewAsType(source, R.id.vcv_bonus_code, "field 'vcvBonusCode'", CodeEditView.class);
    target.tvCodeTitle = Utils.findRequiredViewAsType(source, R.id.tv_code_title, "field 'tvCodeTitle'", TextView.class);
    target.mly_send_new_code = Utils.findRequiredViewAsType(source, R.id.ly_send_new_code, "field 'mly_send_new_code'", LinearLayout.class);
    target.mtv_code_err = Utils.findRequiredViewAsType(source, R.id.tv_code_err, "field 'mtv_code_err'", TextView.class);
    target.msign_update_image = Utils.findRequiredViewAsType(source, R.id.sign_update_image, "field 'msign_update_image'", ImageView.class);
    // A single lookup supplies both the field and the listener, so they refer to the same view.
    view = Utils.findRequiredView(source, R.id.tv_send_new_code, "field 'tvSendNewCode' and method 'onViewClicked'");
    target.tvSendNewCode = Utils.castView(view, R.id.tv_send_new_code, "field 'tvSendNewCode'", TextView.class);
    tvSendNewCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so one method handles both the resend and continue
        // views.
        target.onViewClicked(p0);
      }
    });
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    // Cancel is bound as a field only; no click listener is set on it here.
    target.mtv_cancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mtv_cancel'", TextView.class);
    // The lookup is required even without a field, so a layout without tv_continue throws here.
    view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onViewClicked'");
    tvContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationSMSCodeV3Fragment target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_content = null;
    target.vcvBonusCode = null;
    target.tvCodeTitle = null;
    target.mly_send_new_code = null;
    target.mtv_code_err = null;
    target.msign_update_image = null;
    target.tvSendNewCode = null;
    target.textTitle = null;
    target.mtv_cancel = null;

    // Detaching both listeners drops their anonymous classes' references to the fragment.
    tvContinueView.setOnClickListener(null);
    tvContinueView = null;
    tvSendNewCodeView.setOnClickListener(null);
    tvSendNewCodeView = null;
  }
}
