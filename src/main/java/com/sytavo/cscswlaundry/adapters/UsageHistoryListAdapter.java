package com.sytavo.cscswlaundry.adapters;

import android.content.Context;

import com.sytavo.cscswlaundry.models.UsageHistory;

import java.util.List;

/**
 * Machine starts, one row each: date, room and machine, and the price paid.
 */
public class UsageHistoryListAdapter extends HistoryListAdapter<UsageHistory> {
    public UsageHistoryListAdapter(Context context, List<UsageHistory> list) {
        super(context, list);
    }

    @Override
    String[] cells(UsageHistory item) {
        return new String[] {item.getDate(), item.getRoom() + " " + item.getMachine(), item.getAmount()};
    }
}
