/*
 * Butter Knife binder for AddAmountActivity: the constructor looks up the four annotated views
 * under the given root and assigns them to the activity, and unbind nulls them again; no click
 * listeners are involved.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

public class AddAmountActivity_ViewBinding implements Unbinder {
    private AddAmountActivity target;

    public AddAmountActivity_ViewBinding(AddAmountActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddAmountActivity_ViewBinding(AddAmountActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not a PhoneEditextView, so a layout mismatch
        // shows up at bind time.
        target.edInputMoney = Utils.findRequiredViewAsType(source, R.id.ed_inputMoney, "field 'edInputMoney'", PhoneEditextView.class);
        target.tvTipMoney = Utils.findRequiredViewAsType(source, R.id.tv_tipMoney, "field 'tvTipMoney'", TextView.class);
        target.tvSymbol = Utils.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tvSymbol'", TextView.class);
        target.tvSymbol2 = Utils.findRequiredViewAsType(source, R.id.tv_symbol_2, "field 'tvSymbol2'", TextView.class);
    }

    @Override
    public void unbind() {
        AddAmountActivity target = this.target;
        // A binder can be unbound only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edInputMoney = null;
        target.tvTipMoney = null;
        target.tvSymbol = null;
        target.tvSymbol2 = null;
    }
}
