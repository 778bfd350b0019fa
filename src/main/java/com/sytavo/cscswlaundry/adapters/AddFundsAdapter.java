/*
 * Shows a list of FundsResponse amounts, each formatted by Utils.formatMoney, and keeps one
 * selected index that decides which row gets the check_on drawable. The selected index lives only
 * in the adapter's checked field. A click never changes it, so a row stays unmarked until the
 * listener passes the reported position back to setChenck.
 */
package com.sytavo.cscswlaundry.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.callbacks.CommonItemClickCallBack;
import com.sytavo.cscswlaundry.models.FundsResponse;
import com.sytavo.cscswlaundry.utils.Utils;

import java.util.List;

/**
 * The fixed amounts to pick from, each with a check icon that is on for the picked row only.
 * A tap reports the row to the callback; the screen then checks it with setChenck.
 */
public class AddFundsAdapter extends RecyclerView.Adapter<AddFundsAdapter.ViewHolder> {
    private final List<FundsResponse> list;
    private CommonItemClickCallBack commonItemClickCallBack;
    /**
     * -1 means no row is checked, because no position ever equals it.
     */
    private int checked = -1;

    public AddFundsAdapter(List<FundsResponse> list) {
        this.list = list;
    }

    public void setCommonItemClickCallBack(CommonItemClickCallBack commonItemClickCallBack) {
        this.commonItemClickCallBack = commonItemClickCallBack;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old and new picked rows both redraw. A
     * position outside the list leaves every row unchecked.
     */
    public void setChenck(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    public void cleanCheck() {
        setChenck(-1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_funds, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvMoney.setText(Utils.formatMoney(list.get(position).getMoney()));
        holder.ivCheck.setImageResource(position == checked ? R.drawable.check_on : R.drawable.check_off);
        holder.itemView.setOnClickListener(v -> {
            if (commonItemClickCallBack != null) {
                // The position is read at click time rather than taken from the bind, so a
                // recycled holder reports where it sits now. While the layout is changing, this
                // value can be RecyclerView.NO_POSITION, which is -1.
                commonItemClickCallBack.onItemClickCallBack(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMoney;
        final ImageView ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            tvMoney = itemView.findViewById(R.id.item_tv_money);
            ivCheck = itemView.findViewById(R.id.item_iv_check);
        }
    }
}
