/*
 * Attaches the target activity's swipe-refresh container, list view and not-found TextView by id,
 * and forwards clicks on the menu icon to onClickMenuBtn. Missing field ids leave those fields
 * null, but a missing icon id throws. unbind nulls the fields first, then takes the listener off
 * the icon it kept.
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

public final class TransactionHistoryActivity_ViewBinding implements Unbinder {
  private TransactionHistoryActivity target;

  /**
   * The menu icon, held only so that unbind can take its listener off.
   */
  private View view7f0a0051;

  public TransactionHistoryActivity_ViewBinding(TransactionHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TransactionHistoryActivity_ViewBinding(final TransactionHistoryActivity target,
      View source) {
    this.target = target;

    View view;
    target.listContainer = Utils.findOptionalViewAsType(source, R.id.history_listview_container, "field 'listContainer'", SwipeRefreshLayout.class);
    target.list = Utils.findOptionalViewAsType(source, R.id.history_listview, "field 'list'", ListView.class);
    target.historyNotFound = Utils.findOptionalViewAsType(source, R.id.history_not_found, "field 'historyNotFound'", TextView.class);
    // findRequiredView throws IllegalStateException, naming onClickMenuBtn, when the layout lacks
    // this id, so binding fails early.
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
    TransactionHistoryActivity target = this.target;
    // A null target means unbind already ran, and repeating it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContainer = null;
    target.list = null;
    target.historyNotFound = null;

    view7f0a0051.setOnClickListener(null);
    view7f0a0051 = null;
  }
}
