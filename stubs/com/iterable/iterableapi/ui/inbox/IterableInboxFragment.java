// Stand-in for the inbox list of the Iterable SDK's UI package (com.iterable.iterableapi.ui.inbox.IterableInboxFragment):
// a plain fragment that lists the title and body of each inbox message, one row each.
package com.iterable.iterableapi.ui.inbox;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppMessage;

public class IterableInboxFragment extends Fragment {
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView list = new ScrollView(inflater.getContext());
        list.addView(rows);
        return list;
    }

    /** Lists the inbox as it is each time the fragment is shown. */
    @Override
    public void onResume() {
        super.onResume();
        rows.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (IterableInAppMessage message : IterableApi.getInstance().getInAppManager().getInboxMessages()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(getContext());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setText(message.title);
            TextView body = new TextView(getContext());
            body.setText(message.body);
            row.addView(title);
            row.addView(body);
            rows.addView(row);
        }
    }
}
