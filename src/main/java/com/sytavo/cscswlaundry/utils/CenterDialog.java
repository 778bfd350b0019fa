package com.sytavo.cscswlaundry.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * A dialog centred on the screen that shows the given layout; a tap on any of the views in
 * clickIds closes it.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {
    private final int layoutRes;
    private final int[] clickIds;

    public CenterDialog(Context context, int layoutRes, int[] clickIds) {
        super(context);
        this.layoutRes = layoutRes;
        this.clickIds = clickIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        getWindow().setGravity(Gravity.CENTER);
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
