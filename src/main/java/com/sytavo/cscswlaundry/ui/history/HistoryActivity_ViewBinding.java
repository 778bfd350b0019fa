/*
 * Looks up three TextViews by id in the given root view, stores them in the target activity's
 * fields, and clears those fields again in unbind. Each lookup is optional, so a layout without
 * one of the ids leaves that field null instead of failing. The one-argument constructor searches
 * the window's decor view.
 */
package com.sytavo.cscswlaundry.ui.history;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public final class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  public HistoryActivity_ViewBinding(HistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    target.transactionHistory = Utils.findOptionalViewAsType(source, R.id.history_type_trans, "field 'transactionHistory'", TextView.class);
    target.usageHistory = Utils.findOptionalViewAsType(source, R.id.history_type_usage, "field 'usageHistory'", TextView.class);
    target.refundHistory = Utils.findOptionalViewAsType(source, R.id.history_type_refund, "field 'refundHistory'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryActivity target = this.target;
    // Clearing target first means a second unbind throws here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.transactionHistory = null;
    target.usageHistory = null;
    target.refundHistory = null;
  }
}
