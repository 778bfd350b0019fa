/*
 * Base for list adapters whose rows share the item_history layout. A subclass only turns an entry
 * into three strings through cells. getView puts those strings into the date, description and
 * amount views, passing the third through Utils.formatMoney. A row view is inflated once and then
 * reused through convertView.
 */
package com.sytavo.cscswlaundry.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.utils.Utils;

import java.util.List;

/**
 * A history list, one item_history row per entry: date, description and amount (cents shown as money).
 */
abstract class HistoryListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> list;

    HistoryListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** The row's date, description and amount in cents. */
    abstract String[] cells(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows a row's place in the list rather than
        // its entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        }
        // cells must return at least three entries in date, description, amount order. A shorter
        // array throws ArrayIndexOutOfBoundsException below.
        String[] cells = cells(getItem(position));
        ((TextView) convertView.findViewById(R.id.item_tv_date)).setText(cells[0]);
        ((TextView) convertView.findViewById(R.id.item_tv_description)).setText(cells[1]);
        ((TextView) convertView.findViewById(R.id.item_tv_amount)).setText(Utils.formatMoney(cells[2]));
        return convertView;
    }
}
