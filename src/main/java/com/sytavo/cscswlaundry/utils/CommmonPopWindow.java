package com.sytavo.cscswlaundry.utils;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.sytavo.cscswlaundry.R;

/**
 * The country calling code picker: a list dropped down from the anchor. Each entry of
 * R.array.country_calling_codes ends in "+code", and the picked code is handed to the listener.
 */
public class CommmonPopWindow {

    public interface UserClickListener {
        void getUserPositon(int code);
    }

    public static void showUser(Context context, View anchor, final UserClickListener listener) {
        final String[] entries = context.getResources().getStringArray(R.array.country_calling_codes);
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, entries));
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            String entry = entries[position];
            popup.dismiss();
            listener.getUserPositon(Integer.parseInt(entry.substring(entry.lastIndexOf('+') + 1)));
        });
        popup.show();
    }
}
