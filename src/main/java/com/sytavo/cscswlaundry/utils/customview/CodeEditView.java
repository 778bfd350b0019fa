/*
 * A number-only text field capped at four characters that reports to one optional listener after
 * each edit, first afterTextChanged with the current text, then input when the text is exactly
 * four long. Callers attach the listener with setOnInputEndCallBack and read the code with
 * getInputContent. getEditFocus and clearText restart entry.
 */
package com.sytavo.cscswlaundry.utils.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sytavo.cscswlaundry.callbacks.SimpleTextWatcher;
import com.sytavo.cscswlaundry.utils.NewAppUtils;

/**
 * Entry of a 4-digit SMS code. The listener hears every change, and input() once the fourth digit
 * is in.
 */
public class CodeEditView extends AppCompatEditText {
    private static final int CODE_LENGTH = 4;

    public interface inputEndListener {
        void input(String input);

        void afterTextChanged(String input);
    }

    private inputEndListener listener;

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set from XML, such as a maxLength attribute, so the cap
        // stays at CODE_LENGTH.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged(s.toString());
                    // This fires on any change that leaves four characters, so editing inside a
                    // full code calls input again; clearing calls only afterTextChanged, with an
                    // empty string.
                    if (s.length() == CODE_LENGTH) {
                        listener.input(s.toString());
                    }
                }
            }
        });
    }

    public void setOnInputEndCallBack(inputEndListener listener) {
        this.listener = listener;
    }

    public String getInputContent() {
        return getText().toString();
    }

    public void getEditFocus() {
        requestFocus();
        NewAppUtils.showSoftKeyboard(getContext(), this);
    }

    public void clearText() {
        setText("");
    }
}
