package com.zaltatro.common.datacollect.senter.vo;

/**
 * The device values that every device payload carries: the machine id (eud), the install's uuid
 * (emd), the machine model and the screen's width and height (wh).
 */
public class DeviceData {
    String eud;
    String emd;
    String machine;
    int[] wh;

    public DeviceData(String eud, String emd, String machine, int[] wh) {
        this.eud = eud;
        this.emd = emd;
        this.machine = machine;
        this.wh = wh;
    }
}
