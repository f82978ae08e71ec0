package com.zaltatro.common.business.unicom.entity;

/**
 * The phone's SIM cards as SimInfoManager reads them: the IMSI and line number of slot 0 and slot 1
 * ("" when unknown) and whether a SIM is ready. A new one holds no card and counts as ready.
 */
public class SimInfo {

    private String imsi0 = "";
    private String number0 = "";
    private String imsi1 = "";
    private String number1 = "";
    private boolean simReady = true;

    public String getImsi0() {
        return imsi0;
    }

    public void setImsi0(String imsi0) {
        this.imsi0 = imsi0 == null ? "" : imsi0;
    }

    public void setNumber0(String number0) {
        this.number0 = number0 == null ? "" : number0;
    }

    public String getImsi1() {
        return imsi1;
    }

    public void setImsi1(String imsi1) {
        this.imsi1 = imsi1 == null ? "" : imsi1;
    }

    public void setNumber1(String number1) {
        this.number1 = number1 == null ? "" : number1;
    }

    public boolean isSimReady() {
        return simReady;
    }

    public void setSimReady(boolean simReady) {
        this.simReady = simReady;
    }

    @Override
    public String toString() {
        return "SimInfo{imsi0=" + imsi0 + ", number0=" + number0 + ", imsi1=" + imsi1 + ", number1=" + number1
                + ", simReady=" + simReady + "}";
    }
}
