/*
 * Looks up the web view and the progress layout of an AddBandCardActivity under a root view and
 * stores them in its fields. unbind clears those fields and may run only once.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;

public class AddBandCardActivity_ViewBinding implements Unbinder {
  private AddBandCardActivity target;

  public AddBandCardActivity_ViewBinding(AddBandCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddBandCardActivity_ViewBinding(AddBandCardActivity target, View source) {
    this.target = target;

    target.addCWebView = Utils.findRequiredViewAsType(source, R.id.addC_webView, "field 'addCWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddBandCardActivity target = this.target;
    // A second unbind call finds target already null and throws, so each binding is released at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addCWebView = null;
    target.progressBar = null;
  }
}
