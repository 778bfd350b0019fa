package com.sytavo.cscswlaundry.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytavo.cscswlaundry.models.RefundHistory;

import java.util.List;

/**
 * Refund requests, one row each: date, state and amount.
 */
public class RefundHistoryListAdapter extends BaseAdapter {
    private final Context context;
    private final List<RefundHistory> list;

    public RefundHistoryListAdapter(Context context, List<RefundHistory> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RefundHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefundHistory item = getItem(position);
        return TransactionHistoryListAdapter.row(context, convertView, parent, item.getDate(), item.getStatus(), item.getAmount());
    }
}
