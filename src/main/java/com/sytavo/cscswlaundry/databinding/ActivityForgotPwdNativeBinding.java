/*
 * Looks up the forgot-password screen's four views by id once, in the constructor. Callers then
 * reach them through final fields instead of repeating findViewById.
 */
package com.sytavo.cscswlaundry.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.sytavo.cscswlaundry.R;

/**
 * The views of layout activity_forgot_pwd_native, one field per id, as data binding generates
 * them.
 */
public class ActivityForgotPwdNativeBinding extends ViewDataBinding {
    public final ImageView backImg;
    public final EditText etEmail;
    public final TextView getPassword;
    /**
     * Typed as a plain View, so only View methods such as setVisibility are available without a
     * cast.
     */
    public final View progressBar;

    public ActivityForgotPwdNativeBinding(View root) {
        super(root);
        backImg = root.findViewById(R.id.back_img);
        etEmail = root.findViewById(R.id.et_email);
        getPassword = root.findViewById(R.id.get_password);
        progressBar = root.findViewById(R.id.progress_bar);
    }
}
