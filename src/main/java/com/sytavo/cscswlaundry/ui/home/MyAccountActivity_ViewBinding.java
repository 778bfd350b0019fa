/*
 * Binds MyAccountActivity's layout views to its fields and routes clicks on five views to the
 * activity's single onViewClicked handler, using ButterKnife's Utils lookups. The constructor
 * searches the views under a root view, which is the window's decor view by default. It assigns
 * optional views, which may be null, and required views, which must exist, and keeps each
 * clickable view in a field of its own. unbind reverses this: it nulls every bound field on the
 * activity and detaches every click listener, and it may run only once.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public final class MyAccountActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null value marks the bindings as already
   * cleared.
   */
  private MyAccountActivity target;

  /**
   * Kept, like the four view fields below, only so unbind can remove the click listener set on it.
   */
  private View setLocationView;

  private View changeEmailView;

  private View changeMpView;

  private View changePswView;

  private View deleteAccountView;

  public MyAccountActivity_ViewBinding(MyAccountActivity target) {
    // The decor view is the window's root, so every view in the activity's content can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  public MyAccountActivity_ViewBinding(final MyAccountActivity target, View source) {
    this.target = target;

    // findOptionalViewAsType yields null when the id is not in the inflated layout, so the
    // activity must null-check the optional fields before using them.
    target.llAllView = Utils.findOptionalViewAsType(source, R.id.ll_allView, "field 'llAllView'", LinearLayout.class);
    View view;
    // findRequiredView throws if the id is missing, and the quoted description names the handler
    // in that error. The same view is then cast and stored in the activity field.
    view = Utils.findRequiredView(source, R.id.mya_ll_setLocation, "method 'onViewClicked'");
    target.myaLlSetLocation = Utils.castView(view, R.id.mya_ll_setLocation, "field 'myaLlSetLocation'", LinearLayout.class);
    setLocationView = view;
    // All five listeners pass the clicked view to the same handler, so onViewClicked must tell the
    // click sources apart by the view's id. The debouncing listener drops a second click that
    // arrives before the first one has finished posting.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.myaTvLocation = Utils.findOptionalViewAsType(source, R.id.mya_tv_location, "field 'myaTvLocation'", TextView.class);
    target.myaTvEmail = Utils.findOptionalViewAsType(source, R.id.mya_tv_email, "field 'myaTvEmail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mya_ll_changeEmail, "method 'onViewClicked'");
    target.myaLlChangeEmail = Utils.castView(view, R.id.mya_ll_changeEmail, "field 'myaLlChangeEmail'", LinearLayout.class);
    changeEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.myaTvPhone = Utils.findOptionalViewAsType(source, R.id.mya_tv_phone, "field 'myaTvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mya_ll_changeMP, "method 'onViewClicked'");
    target.myaLlChangeMP = Utils.castView(view, R.id.mya_ll_changeMP, "field 'myaLlChangeMP'", LinearLayout.class);
    changeMpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mya_ll_changePsw, "method 'onViewClicked'");
    target.myaLlChangePsw = Utils.castView(view, R.id.mya_ll_changePsw, "field 'myaLlChangePsw'", LinearLayout.class);
    changePswView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.myaIvLocation = Utils.findOptionalViewAsType(source, R.id.mya_iv_location, "field 'myaIvLocation'", ImageView.class);
    target.myaIvCardLogo = Utils.findOptionalViewAsType(source, R.id.mya_iv_cardLogo, "field 'myaIvCardLogo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.delete_account_tv, "method 'onViewClicked'");
    target.deleteAccountTv = Utils.castView(view, R.id.delete_account_tv, "field 'deleteAccountTv'", Button.class);
    deleteAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyAccountActivity target = this.target;
    // A second unbind finds target null and throws, because the cleared target field is the only
    // guard.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.llAllView = null;
    target.myaLlSetLocation = null;
    target.myaTvLocation = null;
    target.myaTvEmail = null;
    target.myaLlChangeEmail = null;
    target.myaTvPhone = null;
    target.myaLlChangeMP = null;
    target.myaLlChangePsw = null;
    target.myaIvLocation = null;
    target.myaIvCardLogo = null;
    target.deleteAccountTv = null;

    // Removing the listeners stops these views from calling back into an activity that is going
    // away.
    setLocationView.setOnClickListener(null);
    setLocationView = null;
    changeEmailView.setOnClickListener(null);
    changeEmailView = null;
    changeMpView.setOnClickListener(null);
    changeMpView = null;
    changePswView.setOnClickListener(null);
    changePswView = null;
    deleteAccountView.setOnClickListener(null);
    deleteAccountView = null;
  }
}
