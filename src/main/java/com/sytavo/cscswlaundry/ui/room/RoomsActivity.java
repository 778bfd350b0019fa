/*
 * Builds the room list from the rooms stored in ConfigManager and shows each room's name at once.
 * It sends one getMachineStatus request per room, keyed by roomIdTrue. Replies may come back in
 * any order, and each one overwrites only its own row, by position, with name, washer status and
 * dryer status. A failed or non-200 request leaves that row as the bare name.
 */
package com.sytavo.cscswlaundry.ui.room;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the rooms of the current laundry location, each with its washer and dryer status.
 */
public class RoomsActivity extends BaseActivity {
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_rooms);
        mTitle.setText(getText(R.string.title_room_status));
        mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView list = findViewById(R.id.rooms_list);
        list.setAdapter(adapter);
        List<LocationResponse.Room> rooms = ConfigManager.getRoomList();
        // The empty view depends only on the stored rooms, never on the status replies.
        findViewById(R.id.rooms_empty).setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < rooms.size(); i++) {
            // Adding the name before its request keeps row i matched to room i, which the reply
            // relies on when it overwrites by position.
            rows.add(rooms.get(i).roomName);
            requestStatus(i, rooms.get(i).roomName, rooms.get(i).roomIdTrue);
        }
        adapter.notifyDataSetChanged();
    }

    private void requestStatus(final int position, final String roomName, String roomId) {
        WbApiModule.getMachineStatus(new Callback<MachineStatusResponse>() {
            @Override
            public void onResponse(Call<MachineStatusResponse> call, Response<MachineStatusResponse> response) {
                if (response.code() == 200) {
                    // Example: room "A" with washer status W and dryer status D becomes the
                    // three-line row "A\nW\nD".
                    rows.set(position, roomName + "\n" + response.body().getWasher_status() + "\n" + response.body().getDryer_status());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MachineStatusResponse> call, Throwable t) {
            }
        }, roomId);
    }
}
