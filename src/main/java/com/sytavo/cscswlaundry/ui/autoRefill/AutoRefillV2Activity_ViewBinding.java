/*
 * Connects AutoRefillV2Activity to its views. The constructor finds each required view under
 * source, casts it and stores it in the activity's fields. For five of those views it also
 * installs a debounced click listener that forwards to the activity's onViewClicked(View). The
 * view7f... fields keep those five views so that unbind() can detach their listeners later.
 * Construction must follow the activity's setContentView, and unbind() may run only once; it nulls
 * every field so the activity no longer refers to its views.
 */
package com.sytavo.cscswlaundry.ui.autoRefill;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public class AutoRefillV2Activity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value means the bindings were already
   * cleared, and a further unbind() throws.
   */
  private AutoRefillV2Activity target;

  /**
   * Holds the clickable view behind tvTitleHint. Like the four fields that follow, it is kept only
   * so unbind() can remove that view's listener.
   */
  private View view7f08036c;

  private View view7f080387;

  private View view7f0800af;

  private View view7f080393;

  private View view7f0800e6;

  public AutoRefillV2Activity_ViewBinding(AutoRefillV2Activity target) {
    // Uses the window's decor view as the search root, so ids are found anywhere in the activity's
    // window; getWindow() requires the activity to be attached.
    this(target, target.getWindow().getDecorView());
  }

  public AutoRefillV2Activity_ViewBinding(final AutoRefillV2Activity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type, and the error
    // names the quoted field, so layout edits must keep these ids and view classes.
    target.recycleViewMoneyList = Utils.findRequiredViewAsType(source, R.id.recycleView_money_list_v2, "field 'recycleViewMoneyList'", RecyclerView.class);
    target.cardLogo = Utils.findRequiredViewAsType(source, R.id.af_cardLogo, "field 'cardLogo'", ImageView.class);
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.af_cardNumber, "field 'cardNumber'", TextView.class);
    target.tvHintMini = Utils.findRequiredViewAsType(source, R.id.tv_hint_mini, "field 'tvHintMini'", TextView.class);
    target.tvAddAmount = Utils.findRequiredViewAsType(source, R.id.tv_addAmount, "field 'tvAddAmount'", TextView.class);
    target.ivCheckAdd = Utils.findRequiredViewAsType(source, R.id.iv_check_add, "field 'ivCheckAdd'", ImageView.class);
    // Views that also take a click handler are first fetched as a plain View and then cast, so the
    // error text can name both the field and onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_title_hint, "field 'tvTitleHint' and method 'onViewClicked'");
    target.tvTitleHint = Utils.castView(view, R.id.tv_title_hint, "field 'tvTitleHint'", TextView.class);
    view7f08036c = view;
    // All five listeners call the same onViewClicked, so the activity must tell the taps apart by
    // the view it is passed, for example by its id; the debouncing drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No click listener is attached here, unlike the views bound just before and after.
    target.tvConfirmBtn = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'tvConfirmBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_turn_off, "field 'llTrunOffAutoRefill' and method 'onViewClicked'");
    target.llTrunOffAutoRefill = Utils.castView(view, R.id.ll_turn_off, "field 'llTrunOffAutoRefill'", LinearLayout.class);
    view7f080387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivTurnOff = Utils.findRequiredViewAsType(source, R.id.iv_turnoff, "field 'ivTurnOff'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_othermoney, "field 'llOthermoney' and method 'onViewClicked'");
    target.llOthermoney = Utils.castView(view, R.id.ll_othermoney, "field 'llOthermoney'", LinearLayout.class);
    view7f0800af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_payment, "field 'llPayment' and method 'onViewClicked'");
    target.llPayment = Utils.castView(view, R.id.ll_payment, "field 'llPayment'", LinearLayout.class);
    view7f080393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_other_checkbtn, "field 'llOtherBtn' and method 'onViewClicked'");
    target.llOtherBtn = Utils.castView(view, R.id.ll_other_checkbtn, "field 'llOtherBtn'", LinearLayout.class);
    view7f0800e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.slLLRoot = Utils.findRequiredViewAsType(source, R.id.sl_ll_root, "field 'slLLRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AutoRefillV2Activity target = this.target;
    // A second unbind() throws here instead of running over fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleViewMoneyList = null;
    target.cardLogo = null;
    target.cardNumber = null;
    target.tvHintMini = null;
    target.tvAddAmount = null;
    target.ivCheckAdd = null;
    target.tvTitleHint = null;
    target.tvConfirmBtn = null;
    target.llTrunOffAutoRefill = null;
    target.ivTurnOff = null;
    target.llOthermoney = null;
    target.llPayment = null;
    target.llOtherBtn = null;
    target.slLLRoot = null;

    // Listeners are removed before the references are dropped, so the anonymous listeners, which
    // capture target, no longer link the views back to the activity.
    view7f08036c.setOnClickListener(null);
    view7f08036c = null;
    view7f080387.setOnClickListener(null);
    view7f080387 = null;
    view7f0800af.setOnClickListener(null);
    view7f0800af = null;
    view7f080393.setOnClickListener(null);
    view7f080393 = null;
    view7f0800e6.setOnClickListener(null);
    view7f0800e6 = null;
  }
}
