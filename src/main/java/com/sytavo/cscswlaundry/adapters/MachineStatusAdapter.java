/*
 * Feeds an ExpandableListView from two collections that are always given together. parentList
 * fixes the order and names of the groups, and statusMap supplies each group's machines under the
 * same name. Group rows come from item_machine_group. Child rows reuse item_count_down and are
 * filled by CountDownAdapter.bindStatus, so a machine reads the same here as in the count-down
 * list. updateAdapter swaps both collections in one step before redrawing.
 */
package com.sytavo.cscswlaundry.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.models.RoomStatus;

import java.util.List;
import java.util.Map;

/**
 * Room status: one group per room name in parentList, under it the room's machines from
 * statusMap with the minutes left on each.
 */
public class MachineStatusAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private Map<String, List<RoomStatus>> statusMap;
    private List<String> parentList;

    public MachineStatusAdapter(Context context, Map<String, List<RoomStatus>> statusMap, List<String> parentList) {
        this.context = context;
        this.statusMap = statusMap;
        this.parentList = parentList;
    }

    public void updateAdapter(Map<String, List<RoomStatus>> statusMap, List<String> parentList) {
        this.statusMap = statusMap;
        this.parentList = parentList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null parentList gives no groups instead of throwing.
        return parentList == null ? 0 : parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null map, or a room name with no entry in it, counts as zero machines, so that group
        // shows with nothing under it.
        List<RoomStatus> children = statusMap == null ? null : statusMap.get(getGroup(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public RoomStatus getChild(int groupPosition, int childPosition) {
        return statusMap.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_machine_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_count_down, parent, false);
            // The add-time button is hidden once, at inflation. Reused child views only come back
            // through this method, so they keep it hidden.
            convertView.findViewById(R.id.item_tv_add_time).setVisibility(View.GONE);
        }
        CountDownAdapter.bindStatus(context, convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means tapping a machine row never selects it.
        return false;
    }
}
