package com.sytavo.cscswlaundry.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of a number field in groups of groupSize characters split by single spaces,
 * e.g. "1234 5678 9", and calls update() after each edit.
 */
public class NumSpaceTextWatcher implements TextWatcher {

    public interface UpdateConfirm {
        void update();
    }

    private final EditText editText;
    private final int groupSize;
    private final UpdateConfirm updateConfirm;
    private boolean formatting;

    public NumSpaceTextWatcher(EditText editText, int groupSize, UpdateConfirm updateConfirm) {
        this.editText = editText;
        this.groupSize = groupSize;
        this.updateConfirm = updateConfirm;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String plain = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % groupSize == 0) {
                grouped.append(' ');
            }
            grouped.append(plain.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            // A number field's filter would drop the spaces, so it is lifted for this edit.
            InputFilter[] filters = s.getFilters();
            formatting = true;
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), grouped);
            s.setFilters(filters);
            formatting = false;
            editText.setSelection(s.length());
        }
        updateConfirm.update();
    }
}
