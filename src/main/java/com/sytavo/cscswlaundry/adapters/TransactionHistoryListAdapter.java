package com.sytavo.cscswlaundry.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.models.TransactionHistory;
import com.sytavo.cscswlaundry.utils.Utils;

import java.util.List;

/**
 * Account refills, one row each: date, kind and amount.
 */
public class TransactionHistoryListAdapter extends BaseAdapter {
    private final Context context;
    private final List<TransactionHistory> list;

    public TransactionHistoryListAdapter(Context context, List<TransactionHistory> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TransactionHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionHistory item = getItem(position);
        return row(context, convertView, parent, item.getDate(), item.getType(), item.getAmount());
    }

    /**
     * Fills an item_history row (made when convertView is null); amountCents is shown as money.
     */
    static View row(Context context, View convertView, ViewGroup parent, String date, String description, String amountCents) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_tv_date)).setText(date);
        ((TextView) convertView.findViewById(R.id.item_tv_description)).setText(description);
        ((TextView) convertView.findViewById(R.id.item_tv_amount)).setText(Utils.formatMoney(amountCents));
        return convertView;
    }
}
