/*
 * Describes one machine started from this phone: its room, ids, type, remaining time and whether
 * its cycle is over. CountDownActivity groups these in lists by room name and saves them as Gson
 * JSON. On restore it subtracts the time passed from remainingTime and restarts a timer for what
 * is left. MyCountDownTimer rewrites remainingTime on each tick and sets over when it finishes.
 */
package com.sytavo.cscswlaundry.models;

public class RoomStatus {
    private boolean supportSuperCycle;
    private boolean addTime;
    private String topffTime;
    private String roomName;
    private String machineId;
    /**
     * Together with roomName, forms the timer key roomName + "," + labelId in
     * CountDownActivity.machineTimerMap. If two machines in one room share a label, the later
     * timer replaces the earlier one under that key.
     */
    private String labelId;
    private String sn;
    private String machineType;
    private String machineStatus;
    /**
     * Milliseconds left. Example: saved at 600000 and restored 240000 ms later, it becomes 360000
     * and a new timer starts from there. At 0 or below, the machine is marked over instead.
     */
    private long remainingTime;
    /**
     * Once true, restore starts no timer for this machine even if remainingTime is still positive.
     */
    private boolean over;

    public boolean isSupportSuperCycle() {
        return supportSuperCycle;
    }

    public void setSupportSuperCycle(boolean supportSuperCycle) {
        this.supportSuperCycle = supportSuperCycle;
    }

    public boolean isAddTime() {
        return addTime;
    }

    public void setAddTime(boolean addTime) {
        this.addTime = addTime;
    }

    public String getTopffTime() {
        return topffTime;
    }

    public void setTopffTime(String topffTime) {
        this.topffTime = topffTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    /**
     * machineStatus has no getter; it is read only by toString and by Gson when the map is saved.
     */
    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    @Override
    public String toString() {
        // Prints every field in one line, including machineStatus, which nothing else here
        // exposes.
        return "RoomStatus{roomName='" + roomName + "', machineId='" + machineId + "', labelId='" + labelId
                + "', sn='" + sn + "', machineType='" + machineType + "', machineStatus='" + machineStatus
                + "', remainingTime=" + remainingTime + ", topffTime='" + topffTime + "', addTime=" + addTime
                + ", supportSuperCycle=" + supportSuperCycle + ", over=" + over + '}';
    }
}
