/*
 * Maps each TransactionHistory entry onto the shared history row, with the transaction type in the
 * description column. The raw amount string goes to the base class, which formats it as money.
 */
package com.sytavo.cscswlaundry.adapters;

import android.content.Context;

import com.sytavo.cscswlaundry.models.TransactionHistory;

import java.util.List;

/**
 * Account refills, one row each: date, kind and amount.
 */
public class TransactionHistoryListAdapter extends HistoryListAdapter<TransactionHistory> {
    public TransactionHistoryListAdapter(Context context, List<TransactionHistory> list) {
        super(context, list);
    }

    @Override
    String[] cells(TransactionHistory item) {
        return new String[] {item.getDate(), item.getType(), item.getAmount()};
    }
}
