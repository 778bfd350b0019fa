/*
 * Fills the view fields of an AddFundsActivity from a root view, sends clicks on the other-amount
 * and payment rows to its onViewClicked method, and later undoes both. Every lookup is required,
 * so the constructor must run after the activity's content view is set. unbind drops the field
 * references and the two click listeners, and throws if called again.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public class AddFundsActivity_ViewBinding implements Unbinder {
  private AddFundsActivity target;

  /**
   * Kept only so unbind can detach the click listener from the other-amount row.
   */
  private View view7f0a01d2;

  private View view7f0a01d4;

  /**
   * Uses the window's decor view as the root, so lookups cover the whole activity layout.
   */
  public AddFundsActivity_ViewBinding(AddFundsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddFundsActivity_ViewBinding(final AddFundsActivity target, View source) {
    this.target = target;

    target.cardLogo = Utils.findRequiredViewAsType(source, R.id.af_cardLogo, "field 'cardLogo'", ImageView.class);
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.af_cardNumber, "field 'cardNumber'", TextView.class);
    target.ivCheckAdd = Utils.findRequiredViewAsType(source, R.id.iv_check_add, "field 'ivCheckAdd'", ImageView.class);
    target.tvAddAmount = Utils.findRequiredViewAsType(source, R.id.tv_addAmount, "field 'tvAddAmount'", TextView.class);
    target.recycleViewMoneyList = Utils.findRequiredViewAsType(source, R.id.recycleView_money_list, "field 'recycleViewMoneyList'", RecyclerView.class);
    View view;
    // Fetched as a plain view first so the same reference can be cast into the field and given the
    // listener. The message names both the field and the method for the error raised when the id
    // is missing.
    view = Utils.findRequiredView(source, R.id.ll_othermoney, "field 'llOthermoney' and method 'onViewClicked'");
    target.llOthermoney = Utils.castView(view, R.id.ll_othermoney, "field 'llOthermoney'", LinearLayout.class);
    view7f0a01d2 = view;
    // Both rows call the same handler with the clicked view, so the activity tells them apart by
    // id. The debouncing listener filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_payment, "field 'llPayment' and method 'onViewClicked'");
    target.llPayment = Utils.castView(view, R.id.ll_payment, "field 'llPayment'", LinearLayout.class);
    view7f0a01d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvHintMini = Utils.findRequiredViewAsType(source, R.id.tv_hint_mini, "field 'tvHintMini'", TextView.class);
    target.slLLRoot = Utils.findRequiredViewAsType(source, R.id.sl_ll_root, "field 'slLLRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddFundsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardLogo = null;
    target.cardNumber = null;
    target.ivCheckAdd = null;
    target.tvAddAmount = null;
    target.recycleViewMoneyList = null;
    target.llOthermoney = null;
    target.llPayment = null;
    target.tvHintMini = null;
    target.slLLRoot = null;

    // Detaching the listeners releases the anonymous classes that hold the activity.
    view7f0a01d2.setOnClickListener(null);
    view7f0a01d2 = null;
    view7f0a01d4.setOnClickListener(null);
    view7f0a01d4 = null;
  }
}
