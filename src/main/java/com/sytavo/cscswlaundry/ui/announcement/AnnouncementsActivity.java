/*
 * Fetches the operator's announcements once in onCreate and shows each one as a three-line row of
 * title, date-time and body in a plain list. The rows list backs the ArrayAdapter, so the callback
 * appends to it and then notifies the adapter. The empty view is shown when the list is still
 * empty after the reply, or when the call fails. The progress bar covers the single request.
 */
package com.sytavo.cscswlaundry.ui.announcement;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.NewMessageResponse;
import com.sytavo.cscswlaundry.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists every announcement of the laundry operator.
 */
public class AnnouncementsActivity extends BaseActivity {
    /**
     * Backing list of the adapter, which reads it in place; every change to it must be followed by
     * notifyDataSetChanged for the list view to show it.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_announcements);
        mTitle.setText(getText(R.string.title_announcements));
        mNavigationView.getMenu().findItem(R.id.nav_announcement).setChecked(true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.announcements_list)).setAdapter(adapter);
        progressBarOn();
        // "-1" asks for all announcements, not only those after a date.
        WbApiModule.getNewMessage(new Callback<NewMessageResponse>() {
            @Override
            public void onResponse(Call<NewMessageResponse> call, Response<NewMessageResponse> response) {
                progressBarOff();
                NewMessageResponse body = response.body();
                // A reply with a null body, a status other than 200 or no message list adds
                // nothing, so the empty view below appears instead.
                if (body != null && body.getStatus() == 200 && body.getMsgs() != null) {
                    for (NewMessageResponse.MsgsBean msg : body.getMsgs()) {
                        // For example, a title "Closed" with its datetime D and body B becomes the
                        // row "Closed\nD\nB".
                        rows.add(msg.getTitle() + "\n" + msg.getDatetime() + "\n" + msg.getBody());
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs for every reply, good or bad, so the empty view reflects the list as it
                // ends up.
                findViewById(R.id.announcements_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<NewMessageResponse> call, Throwable t) {
                progressBarOff();
                findViewById(R.id.announcements_empty).setVisibility(View.VISIBLE);
            }
        }, "-1");
    }
}
