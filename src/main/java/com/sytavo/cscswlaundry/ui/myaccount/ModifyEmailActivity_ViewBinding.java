/*
 * Binds ModifyEmailActivity's annotated view fields to views in a layout and clears them again.
 * The one-argument constructor searches the activity's window decor view, and the two-argument one
 * fills each field from the given root. unbind nulls every field and the held target, and it may
 * run only once.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.customview.PhoneEditextView;

public class ModifyEmailActivity_ViewBinding implements Unbinder {
    private ModifyEmailActivity target;

    public ModifyEmailActivity_ViewBinding(ModifyEmailActivity target) {
        // Using the decor view means the layout must already be set, as onCreate does before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    public ModifyEmailActivity_ViewBinding(ModifyEmailActivity target, View source) {
        this.target = target;

        // Each lookup fails, naming the field in its message, when the view is missing from the
        // layout or is not of the stated type, so the activity never holds a null or mistyped view
        // after binding.
        target.titleLeftText = Utils.findRequiredViewAsType(source, R.id.title_left_text, "field 'titleLeftText'", TextView.class);
        target.titleImageBack = Utils.findRequiredViewAsType(source, R.id.title_image_back, "field 'titleImageBack'", ImageView.class);
        target.titleTextTitle = Utils.findRequiredViewAsType(source, R.id.title_text_title, "field 'titleTextTitle'", TextView.class);
        target.titleRightText = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'titleRightText'", TextView.class);
        target.titleRightImage = Utils.findRequiredViewAsType(source, R.id.title_right_image, "field 'titleRightImage'", ImageView.class);
        target.menTvTip = Utils.findRequiredViewAsType(source, R.id.men_tv_tip, "field 'menTvTip'", TextView.class);
        target.memLlEmail = Utils.findRequiredViewAsType(source, R.id.mem_ll_email, "field 'memLlEmail'", LinearLayout.class);
        target.memIvPassCheck = Utils.findRequiredViewAsType(source, R.id.mem_iv_passCheck, "field 'memIvPassCheck'", ImageView.class);
        target.menEtEmailNormal = Utils.findRequiredViewAsType(source, R.id.men_et_email, "field 'menEtEmailNormal'", EditText.class);
        target.menEtEmailFixed = Utils.findRequiredViewAsType(source, R.id.men_et_email_fixed, "field 'menEtEmailFixed'", PhoneEditextView.class);
    }

    @Override
    public void unbind() {
        ModifyEmailActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Dropping the reference first leaves this binder holding no activity even while the
        // fields below are being nulled.
        this.target = null;

        target.titleLeftText = null;
        target.titleImageBack = null;
        target.titleTextTitle = null;
        target.titleRightText = null;
        target.titleRightImage = null;
        target.menTvTip = null;
        target.memLlEmail = null;
        target.memIvPassCheck = null;
        target.menEtEmailNormal = null;
        target.menEtEmailFixed = null;
    }
}
