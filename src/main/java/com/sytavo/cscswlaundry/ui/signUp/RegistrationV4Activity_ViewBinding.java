/*
 * Finds each of 18 views under a view tree and stores it in the matching field of the registration
 * activity. unbind sets the same 18 fields back to null. No click listeners are set here, so
 * unbind has nothing to detach. The one-argument constructor searches the window's decor view, so
 * the content view must already be set.
 */
package com.sytavo.cscswlaundry.ui.signUp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

/**
 * Binds RegistrationV4Activity's annotated views; the screen sets its own click listeners.
 */
public class RegistrationV4Activity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind checks it to reject a second call.
   */
  private RegistrationV4Activity target;

  public RegistrationV4Activity_ViewBinding(RegistrationV4Activity target) {
    // Searches from the decor view, the root of the window, so every id in the content layout can
    // be reached.
    this(target, target.getWindow().getDecorView());
  }

  public RegistrationV4Activity_ViewBinding(final RegistrationV4Activity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing or the view has another type, it throws
    // IllegalStateException, and the quoted text appears only in that message.
    target.login_with_email_tv = Utils.findRequiredViewAsType(source, R.id.login_with_email_tv, "field 'login_with_email_tv'", TextView.class);
    target.signup_reg_btn = Utils.findRequiredViewAsType(source, R.id.signup_reg_btn, "field 'signup_reg_btn'", Button.class);
    target.imagePassword = Utils.findRequiredViewAsType(source, R.id.image_password, "field 'imagePassword'", ImageView.class);
    target.imageEmail = Utils.findRequiredViewAsType(source, R.id.image_email, "field 'imageEmail'", ImageView.class);
    target.imageOpen = Utils.findRequiredViewAsType(source, R.id.image_open, "field 'imageOpen'", ImageView.class);
    // Email and password each get a plain EditText and a PhoneEditextView, and all four must exist
    // in the layout because every lookup here is required.
    target.mEmailNormal = Utils.findRequiredViewAsType(source, R.id.reg_email, "field 'mEmailNormal'", EditText.class);
    target.mPasswordNormal = Utils.findRequiredViewAsType(source, R.id.reg_pwrd, "field 'mPasswordNormal'", EditText.class);
    target.mEmailFixed = Utils.findRequiredViewAsType(source, R.id.reg_email_fixed, "field 'mEmailFixed'", PhoneEditextView.class);
    target.mPasswordFixed = Utils.findRequiredViewAsType(source, R.id.reg_pwrd_fixed, "field 'mPasswordFixed'", PhoneEditextView.class);
    target.llPassword = Utils.findRequiredViewAsType(source, R.id.ll_password, "field 'llPassword'", LinearLayout.class);
    target.llEmail = Utils.findRequiredViewAsType(source, R.id.ll_email, "field 'llEmail'", LinearLayout.class);
    target.tipPassword = Utils.findRequiredViewAsType(source, R.id.tip_password, "field 'tipPassword'", TextView.class);
    target.tipEmail = Utils.findRequiredViewAsType(source, R.id.tip_email, "field 'tipEmail'", TextView.class);
    // The title bar's left text and title are bound like the rest, so the layout must include them
    // too.
    target.title_left_text = Utils.findRequiredViewAsType(source, R.id.title_left_text, "field 'title_left_text'", TextView.class);
    target.title_text_title = Utils.findRequiredViewAsType(source, R.id.title_text_title, "field 'title_text_title'", TextView.class);
    target.terms_privacy_tv = Utils.findRequiredViewAsType(source, R.id.terms_privacy_tv, "field 'terms_privacy_tv'", TextView.class);
    target.tv_terms_btn = Utils.findRequiredViewAsType(source, R.id.tv_terms_btn, "field 'tv_terms_btn'", TextView.class);
    target.tv_privacy_btn = Utils.findRequiredViewAsType(source, R.id.tv_privacy_btn, "field 'tv_privacy_btn'", TextView.class);
  }

  @Override
  public void unbind() {
    RegistrationV4Activity target = this.target;
    // A repeated unbind throws instead of returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the binding counts as unbound even if a later step
    // fails.
    this.target = null;

    // Nulling every bound field leaves the activity holding no view references after unbind.
    target.login_with_email_tv = null;
    target.signup_reg_btn = null;
    target.imagePassword = null;
    target.imageEmail = null;
    target.imageOpen = null;
    target.mEmailNormal = null;
    target.mPasswordNormal = null;
    target.mEmailFixed = null;
    target.mPasswordFixed = null;
    target.llPassword = null;
    target.llEmail = null;
    target.tipPassword = null;
    target.tipEmail = null;
    target.title_left_text = null;
    target.title_text_title = null;
    target.terms_privacy_tv = null;
    target.tv_terms_btn = null;
    target.tv_privacy_btn = null;
  }
}
