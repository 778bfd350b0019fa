package com.sytavo.cscswlaundry.utils.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field the forms use in place of their plain field while a screen reader runs.
 */
public class PhoneEditextView extends AppCompatEditText {

    public PhoneEditextView(Context context) {
        super(context);
    }

    public PhoneEditextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
