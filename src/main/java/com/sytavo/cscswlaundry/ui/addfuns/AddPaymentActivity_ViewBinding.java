/*
 * Fills the view fields of an AddPaymentActivity from a root view and sends clicks on the Google
 * Pay, student-card, card and modify rows to its single onViewClicked handler. Every lookup is
 * required, so the constructor must run after the activity's layout is set, and a missing id or
 * wrong view type fails there. unbind clears the eight fields and detaches the four listeners, and
 * it throws if called a second time.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public class AddPaymentActivity_ViewBinding implements Unbinder {
  private AddPaymentActivity target;

  /**
   * The four view fields exist only so unbind can remove each row's listener.
   */
  private View view7f0a01ca;

  private View view7f0a01e0;

  private View view7f0a01c1;

  private View view7f0a01cc;

  /**
   * Binds against the decor view, which covers the whole window layout.
   */
  public AddPaymentActivity_ViewBinding(AddPaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddPaymentActivity_ViewBinding(final AddPaymentActivity target, View source) {
    this.target = target;

    target.textAddAndModify = Utils.findRequiredViewAsType(source, R.id.text_addAndModify, "field 'textAddAndModify'", TextView.class);
    View view;
    // Clickable rows are fetched as plain views, then cast into the field and given a listener
    // from the same reference.
    view = Utils.findRequiredView(source, R.id.ll_google, "field 'llGoogle' and method 'onViewClicked'");
    target.llGoogle = Utils.castView(view, R.id.ll_google, "field 'llGoogle'", LinearLayout.class);
    view7f0a01ca = view;
    // Each row forwards the clicked view, so onViewClicked switches on its id. The debouncing
    // listener filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_studentcard, "field 'llStudentCard' and method 'onViewClicked'");
    target.llStudentCard = Utils.castView(view, R.id.ll_studentcard, "field 'llStudentCard'", LinearLayout.class);
    view7f0a01e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.myaIvCardLogo = Utils.findRequiredViewAsType(source, R.id.mya_iv_cardLogo, "field 'myaIvCardLogo'", ImageView.class);
    target.myaTvPayment = Utils.findRequiredViewAsType(source, R.id.mya_tv_payment, "field 'myaTvPayment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_card, "field 'llCard' and method 'onViewClicked'");
    target.llCard = Utils.castView(view, R.id.ll_card, "field 'llCard'", LinearLayout.class);
    view7f0a01c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_modify, "field 'llModify' and method 'onViewClicked'");
    target.llModify = Utils.castView(view, R.id.ll_modify, "field 'llModify'", LinearLayout.class);
    view7f0a01cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddPaymentActivity target = this.target;
    // The null check stops a second unbind. target is cleared before the fields, so the check
    // holds even if a later step throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textAddAndModify = null;
    target.llGoogle = null;
    target.llStudentCard = null;
    target.myaIvCardLogo = null;
    target.myaTvPayment = null;
    target.llCard = null;
    target.llRoot = null;
    target.llModify = null;

    // Removing the listeners drops the anonymous classes that keep a reference to the activity.
    view7f0a01ca.setOnClickListener(null);
    view7f0a01ca = null;
    view7f0a01e0.setOnClickListener(null);
    view7f0a01e0 = null;
    view7f0a01c1.setOnClickListener(null);
    view7f0a01c1 = null;
    view7f0a01cc.setOnClickListener(null);
    view7f0a01cc = null;
  }
}
