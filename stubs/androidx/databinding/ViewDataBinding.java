// Stand-in for androidx data binding's ViewDataBinding (its runtime needs the generated mapper of the
// data binding compiler, which this build doesn't run). A binding holds the root view of its layout.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
