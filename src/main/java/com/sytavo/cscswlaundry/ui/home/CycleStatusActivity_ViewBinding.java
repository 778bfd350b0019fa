/*
 * Binds the expandable list and the not-found TextView into the target's fields, and nulls them on
 * unbind. Both lookups are required, so a layout missing either id throws during binding instead
 * of leaving a null field.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public class CycleStatusActivity_ViewBinding implements Unbinder {
  private CycleStatusActivity target;

  public CycleStatusActivity_ViewBinding(CycleStatusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CycleStatusActivity_ViewBinding(CycleStatusActivity target, View source) {
    this.target = target;

    target.elvCycleStatus = Utils.findRequiredViewAsType(source, R.id.elv_cycleStatus, "field 'elvCycleStatus'", ExpandableListView.class);
    target.cycleNotFound = Utils.findRequiredViewAsType(source, R.id.cycle_not_found, "field 'cycleNotFound'", TextView.class);
  }

  @Override
  public void unbind() {
    CycleStatusActivity target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.elvCycleStatus = null;
    target.cycleNotFound = null;
  }
}
