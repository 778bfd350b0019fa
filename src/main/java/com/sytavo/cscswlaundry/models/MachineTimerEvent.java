/*
 * Carries an int tag with the same room-name list and room-to-machines map that
 * MachineStatusAdapter.updateAdapter takes. Both collections are stored as given, not copied, so
 * the sender's later changes show through.
 */
package com.sytavo.cscswlaundry.models;

import java.util.List;
import java.util.Map;

public class MachineTimerEvent {
    private final int tag;
    private final Map<String, List<RoomStatus>> dataSet;
    private final List<String> parentList;

    public MachineTimerEvent(int tag, Map<String, List<RoomStatus>> dataSet, List<String> parentList) {
        this.tag = tag;
        this.dataSet = dataSet;
        this.parentList = parentList;
    }

    public int getTag() {
        return tag;
    }

    public Map<String, List<RoomStatus>> getDataSet() {
        return dataSet;
    }

    public List<String> getParentList() {
        return parentList;
    }
}
