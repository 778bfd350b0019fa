/*
 * Binds SelectLocationActivity's zip code field and result list to their views by id, checking
 * each view's type, and sets both fields back to null in unbind.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

public class SelectLocationActivity_ViewBinding implements Unbinder {
  private SelectLocationActivity target;

  @UiThread
  public SelectLocationActivity_ViewBinding(SelectLocationActivity target) {
    // Looks the views up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectLocationActivity_ViewBinding(SelectLocationActivity target, View source) {
    this.target = target;

    target.sloEtZipCode = Utils.findRequiredViewAsType(source, R.id.slo_et_zipCode, "field 'sloEtZipCode'", PhoneEditextView.class);
    target.sloRecycleView = Utils.findRequiredViewAsType(source, R.id.slo_recycleView, "field 'sloRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectLocationActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sloEtZipCode = null;
    target.sloRecycleView = null;
  }
}
