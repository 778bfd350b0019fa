/*
 * Only the machine name has a getter. The four int check values are written through setters and
 * can otherwise be read only by reflection, for example by a serializer such as Gson.
 */
package com.sytavo.cscswlaundry.models;

public class CheckMachine {
    private String machineName;
    private int XXXCheck;
    private int serialNumberCheck;
    private int labelIdCheck;
    private int srcCheck;

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public void setXXXCheck(int XXXCheck) {
        this.XXXCheck = XXXCheck;
    }

    public void setSerialNumberCheck(int serialNumberCheck) {
        this.serialNumberCheck = serialNumberCheck;
    }

    public void setLabelIdCheck(int labelIdCheck) {
        this.labelIdCheck = labelIdCheck;
    }

    public void setSrcCheck(int srcCheck) {
        this.srcCheck = srcCheck;
    }
}
