/*
 * Fills the target activity's refresh container, list and not-found TextView fields by id and
 * wires the menu icon's clicks to onClickMenuBtn. The field lookups may yield null, while the icon
 * must exist. unbind nulls the three fields and removes the icon's listener, using the icon view
 * stored here.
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

public final class UsageHistoryActivity_ViewBinding implements Unbinder {
  private UsageHistoryActivity target;

  /**
   * Stored icon view, needed later to detach its listener in unbind.
   */
  private View view7f0a0051;

  public UsageHistoryActivity_ViewBinding(UsageHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UsageHistoryActivity_ViewBinding(final UsageHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.listContainer = Utils.findOptionalViewAsType(source, R.id.history_listview_container, "field 'listContainer'", SwipeRefreshLayout.class);
    target.list = Utils.findOptionalViewAsType(source, R.id.history_listview, "field 'list'", ListView.class);
    target.historyNotFound = Utils.findOptionalViewAsType(source, R.id.history_not_found, "field 'historyNotFound'", TextView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_menu_icon, "method 'onClickMenuBtn'");
    view7f0a0051 = view;
    // Clicks reach onClickMenuBtn through ButterKnife's debouncing listener, which drops rapid
    // repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenuBtn();
      }
    });
  }

  @Override
  public void unbind() {
    UsageHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContainer = null;
    target.list = null;
    target.historyNotFound = null;

    view7f0a0051.setOnClickListener(null);
    view7f0a0051 = null;
  }
}
