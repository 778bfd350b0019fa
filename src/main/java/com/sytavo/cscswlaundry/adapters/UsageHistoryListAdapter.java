package com.sytavo.cscswlaundry.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytavo.cscswlaundry.models.UsageHistory;

import java.util.List;

/**
 * Machine starts, one row each: date, room and machine, and the price paid.
 */
public class UsageHistoryListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UsageHistory> list;

    public UsageHistoryListAdapter(Context context, List<UsageHistory> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UsageHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsageHistory item = getItem(position);
        return TransactionHistoryListAdapter.row(context, convertView, parent, item.getDate(), item.getRoom() + " " + item.getMachine(), item.getAmount());
    }
}
