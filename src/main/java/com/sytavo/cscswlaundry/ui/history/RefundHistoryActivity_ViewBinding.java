/*
 * Binds the target activity's refresh container, list and empty-state TextView by id, and routes
 * clicks on a required menu icon to the activity's onClickMenuBtn. The three field lookups are
 * optional and leave null when an id is absent, while the icon lookup throws if the icon is
 * missing. unbind reverses both steps: it nulls the fields and detaches the listener from the icon
 * view it kept.
 */
package com.sytavo.cscswlaundry.ui.history;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public final class RefundHistoryActivity_ViewBinding implements Unbinder {
  private RefundHistoryActivity target;

  /**
   * Keeps the menu icon so that unbind can remove its click listener.
   */
  private View view7f0a0051;

  public RefundHistoryActivity_ViewBinding(RefundHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RefundHistoryActivity_ViewBinding(final RefundHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.listContainer = Utils.findOptionalViewAsType(source, R.id.history_listview_container, "field 'listContainer'", SwipeRefreshLayout.class);
    target.list = Utils.findOptionalViewAsType(source, R.id.history_listview, "field 'list'", ListView.class);
    target.historyNotFound = Utils.findOptionalViewAsType(source, R.id.history_not_found, "field 'historyNotFound'", TextView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_menu_icon, "method 'onClickMenuBtn'");
    view7f0a0051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenuBtn();
      }
    });
  }

  @Override
  public void unbind() {
    RefundHistoryActivity target = this.target;
    // A null target means bindings were already cleared, so calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContainer = null;
    target.list = null;
    target.historyNotFound = null;

    view7f0a0051.setOnClickListener(null);
    view7f0a0051 = null;
  }
}
