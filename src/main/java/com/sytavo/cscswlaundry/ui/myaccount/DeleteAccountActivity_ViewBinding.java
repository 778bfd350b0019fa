/*
 * Binds DeleteAccountActivity's annotated view fields to views found by id and clears them again
 * in unbind. The one-argument constructor searches the activity's decor view, while the
 * two-argument one accepts any root view; both assign every field and fail if a view is missing.
 * After unbind the instance holds no target, and a second unbind throws.
 */
package com.sytavo.cscswlaundry.ui.myaccount;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public class DeleteAccountActivity_ViewBinding implements Unbinder {
  private DeleteAccountActivity target;

  @UiThread
  public DeleteAccountActivity_ViewBinding(DeleteAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeleteAccountActivity_ViewBinding(DeleteAccountActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name goes into that error message.
    target.titleLeftText = Utils.findRequiredViewAsType(source, R.id.title_left_text, "field 'titleLeftText'", TextView.class);
    target.titleImageBack = Utils.findRequiredViewAsType(source, R.id.title_image_back, "field 'titleImageBack'", ImageView.class);
    target.titleTextTitle = Utils.findRequiredViewAsType(source, R.id.title_text_title, "field 'titleTextTitle'", TextView.class);
    target.titleRightText = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'titleRightText'", TextView.class);
    target.titleRightImage = Utils.findRequiredViewAsType(source, R.id.title_right_image, "field 'titleRightImage'", ImageView.class);
    target.Text_1 = Utils.findRequiredViewAsType(source, R.id.text_1, "field 'Text_1'", TextView.class);
    target.text_4 = Utils.findRequiredViewAsType(source, R.id.text_4, "field 'text_4'", TextView.class);
    target.Text_5 = Utils.findRequiredViewAsType(source, R.id.text_5, "field 'Text_5'", TextView.class);
    target.optionalEdt = Utils.findRequiredViewAsType(source, R.id.optional_edt, "field 'optionalEdt'", EditText.class);
    target.deleteAccountTv = Utils.findRequiredViewAsType(source, R.id.delete_account_tv, "field 'deleteAccountTv'", TextView.class);
    target.keepAccountTv = Utils.findRequiredViewAsType(source, R.id.keep_account_tv, "field 'keepAccountTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteAccountActivity target = this.target;
    // Bindings can be cleared only once: target is null after the first call, so a repeat call
    // lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views, so they are not kept once
    // the activity is done with them.
    target.titleLeftText = null;
    target.titleImageBack = null;
    target.titleTextTitle = null;
    target.titleRightText = null;
    target.titleRightImage = null;
    target.Text_1 = null;
    target.text_4 = null;
    target.Text_5 = null;
    target.optionalEdt = null;
    target.deleteAccountTv = null;
    target.keepAccountTv = null;
  }
}
