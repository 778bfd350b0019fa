/*
 * Dialog that asks for a student card number and reports the outcome to its host activity. The
 * host must implement InputProcessListener, or the cast in onCreateView fails. On open it places
 * the cursor at the start and toggles the soft keyboard once the field is laid out. Confirm passes
 * the trimmed text only when it is not blank, and Cancel reports a cancel. Both close the dialog
 * before calling the listener.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.sytavo.cscswlaundry.R;

public class CardInputDialog extends DialogFragment {

    /**
     * Callbacks the host implements; onSingleLineInputComplete always receives non-empty, trimmed
     * text.
     */
    public interface InputProcessListener {
        void onSingleLineInputComplete(String inputText);

        void onInputCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_card_input, container);
        EditText contentEditText = view.findViewById(R.id.contentEditText);
        contentEditText.setSelection(0);
        // Posted so the keyboard toggles after the view is attached. toggleSoftInput flips the
        // keyboard's current state rather than forcing it shown.
        contentEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // The host is read once here, so the listener is whatever activity hosts the dialog when
        // the view is created.
        InputProcessListener listener = (InputProcessListener) getActivity();

        TextView tvCancel = view.findViewById(R.id.cancelTextView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onInputCancel();
            }
        });

        TextView tvConfirm = view.findViewById(R.id.confirmTextView);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty: "  " shows the toast and
                // keeps the dialog open, while " 1234 " is sent as "1234".
                String inputStr = contentEditText.getText().toString().trim();
                if (!inputStr.equals("")) {
                    dismiss();
                    listener.onSingleLineInputComplete(inputStr);
                } else {
                    Toast.makeText(getContext(), "Please enter Student Card Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
