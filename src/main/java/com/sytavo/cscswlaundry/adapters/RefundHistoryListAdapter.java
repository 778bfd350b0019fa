/*
 * Fills the shared history row from RefundHistory entries, with the refund's status in the
 * description column. The amount string is left for the base class to format as money.
 */
package com.sytavo.cscswlaundry.adapters;

import android.content.Context;

import com.sytavo.cscswlaundry.models.RefundHistory;

import java.util.List;

/**
 * Refund requests, one row each: date, state and amount.
 */
public class RefundHistoryListAdapter extends HistoryListAdapter<RefundHistory> {
    public RefundHistoryListAdapter(Context context, List<RefundHistory> list) {
        super(context, list);
    }

    @Override
    String[] cells(RefundHistory item) {
        return new String[] {item.getDate(), item.getStatus(), item.getAmount()};
    }
}
