/*
 * A phone-keyboard text field capped at ten characters, whose text getInputContent returns as a
 * string.
 */
package com.sytavo.cscswlaundry.utils.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of a 10-digit mobile number.
 */
public class VerificationCodeView extends AppCompatEditText {

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        // The filter only caps the length: shorter input is accepted, and the caller must check
        // it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    public String getInputContent() {
        return getText().toString();
    }
}
