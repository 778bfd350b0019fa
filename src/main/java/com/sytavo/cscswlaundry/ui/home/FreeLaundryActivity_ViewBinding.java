/*
 * Binds the target's share layout, manual text and four further fields by id, and sends clicks on
 * the share and manual views to the same onViewClicked(View) method. Both clickable views are
 * required and are cast to their field types. The other four lookups are optional and leave null
 * when absent. Each clickable view is also kept privately, so unbind can detach its listener after
 * nulling the fields.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public final class FreeLaundryActivity_ViewBinding implements Unbinder {
  private FreeLaundryActivity target;

  /**
   * Share view, held so that unbind can remove its listener.
   */
  private View view7f0a01da;

  private View view7f0a0399;

  public FreeLaundryActivity_ViewBinding(FreeLaundryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FreeLaundryActivity_ViewBinding(final FreeLaundryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_share, "method 'onViewClicked'");
    target.llShare = Utils.castView(view, R.id.ll_share, "field 'llShare'", LinearLayout.class);
    view7f0a01da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the activity tells share from manual by that view,
        // since both listeners call the same method.
        target.onViewClicked(p0);
      }
    });
    target.tv_success = Utils.findOptionalViewAsType(source, R.id.tv_success, "field 'tv_success'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_manual, "method 'onViewClicked'");
    target.tvManual = Utils.castView(view, R.id.tv_manual, "field 'tvManual'", TextView.class);
    view7f0a0399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvFreeMoney = Utils.findOptionalViewAsType(source, R.id.tv_free_money, "field 'tvFreeMoney'", TextView.class);
    target.llFreeMoney = Utils.findOptionalViewAsType(source, R.id.ll_free_money, "field 'llFreeMoney'", LinearLayout.class);
    target.tvReferbonus = Utils.findOptionalViewAsType(source, R.id.tv_referbonus, "field 'tvReferbonus'", TextView.class);
  }

  @Override
  public void unbind() {
    FreeLaundryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listener removal below uses the privately held views, which stay set after these fields
    // are nulled.
    target.llShare = null;
    target.tv_success = null;
    target.tvManual = null;
    target.tvFreeMoney = null;
    target.llFreeMoney = null;
    target.tvReferbonus = null;

    view7f0a01da.setOnClickListener(null);
    view7f0a01da = null;
    view7f0a0399.setOnClickListener(null);
    view7f0a0399 = null;
  }
}
