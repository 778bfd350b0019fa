/*
 * Reply of getMachineStatus. The washer and dryer statuses each arrive as a single string, null if
 * the key is absent.
 */
package com.sytavo.cscswlaundry.models;

public class MachineStatusResponse {
    private String washer_status;
    private String dryer_status;

    public String getWasher_status() {
        return washer_status;
    }

    public String getDryer_status() {
        return dryer_status;
    }
}
