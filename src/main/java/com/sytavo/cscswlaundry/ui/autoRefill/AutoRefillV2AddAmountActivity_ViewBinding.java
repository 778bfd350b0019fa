/*
 * Binds the six view fields of AutoRefillV2AddAmountActivity by finding each required id under a
 * source view and casting it. No click listeners are installed, so unbind() only has to clear
 * target and null those fields. The one-argument constructor searches the activity's whole decor
 * view and needs the layout to be set first.
 */
package com.sytavo.cscswlaundry.ui.autoRefill;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

public class AutoRefillV2AddAmountActivity_ViewBinding implements Unbinder {
  private AutoRefillV2AddAmountActivity target;

  public AutoRefillV2AddAmountActivity_ViewBinding(AutoRefillV2AddAmountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AutoRefillV2AddAmountActivity_ViewBinding(AutoRefillV2AddAmountActivity target,
      View source) {
    this.target = target;

    // A missing id, or a view of another class, makes the lookup throw with the quoted field name;
    // edInputMoney must be a PhoneEditextView.
    target.edInputMoney = Utils.findRequiredViewAsType(source, R.id.ed_inputMoney, "field 'edInputMoney'", PhoneEditextView.class);
    target.tvTipMoney = Utils.findRequiredViewAsType(source, R.id.tv_tipMoney, "field 'tvTipMoney'", TextView.class);
    target.tvSymbol = Utils.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tvSymbol'", TextView.class);
    target.tvEnterHint = Utils.findRequiredViewAsType(source, R.id.tv_enter_hint, "field 'tvEnterHint'", TextView.class);
    target.tvTitleHint = Utils.findRequiredViewAsType(source, R.id.tv_title_hint, "field 'tvTitleHint'", TextView.class);
    target.tvSymbol2 = Utils.findRequiredViewAsType(source, R.id.tv_symbol_2, "field 'tvSymbol2'", TextView.class);
  }

  @Override
  public void unbind() {
    AutoRefillV2AddAmountActivity target = this.target;
    // A second unbind() throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edInputMoney = null;
    target.tvTipMoney = null;
    target.tvSymbol = null;
    target.tvEnterHint = null;
    target.tvTitleHint = null;
    target.tvSymbol2 = null;
  }
}
