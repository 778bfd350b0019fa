package com.sytavo.cscswlaundry.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.models.RoomStatus;

import java.util.List;

/**
 * The machines started from this phone with the minutes left on each. A running machine that
 * takes more time shows "Add time", whose tap is reported with the row's position.
 */
public class CountDownAdapter extends RecyclerView.Adapter<CountDownAdapter.ViewHolder> {

    public interface onItemAddTimeClick {
        void onAddTimeClick(int position);
    }

    private final Context context;
    private final List<RoomStatus> list;
    private onItemAddTimeClick onItemAddTimeClick;

    public CountDownAdapter(Context context, List<RoomStatus> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemAddTimeClick(onItemAddTimeClick onItemAddTimeClick) {
        this.onItemAddTimeClick = onItemAddTimeClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_count_down, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RoomStatus status = list.get(position);
        bindStatus(context, holder.itemView, status);
        holder.tvAddTime.setVisibility(status.isAddTime() && !status.isOver() ? View.VISIBLE : View.GONE);
        holder.tvAddTime.setOnClickListener(v -> {
            if (onItemAddTimeClick != null) {
                onItemAddTimeClick.onAddTimeClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Fills an item_count_down row: machine type and label, then the whole minutes left, or
     * "Done" once the cycle is over.
     */
    static void bindStatus(Context context, View row, RoomStatus status) {
        ((TextView) row.findViewById(R.id.item_tv_machine)).setText(status.getMachineType() + " " + status.getLabelId());
        ((TextView) row.findViewById(R.id.item_tv_time)).setText(status.isOver()
                ? context.getString(R.string.count_down_done)
                : context.getString(R.string.count_down_minutes, status.getRemainingTime() / 60000));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvAddTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvAddTime = itemView.findViewById(R.id.item_tv_add_time);
        }
    }
}
