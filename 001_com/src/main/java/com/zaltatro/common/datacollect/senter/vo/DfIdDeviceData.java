/*
 * Holds one device record: the four values handed to DeviceData plus a version number, a user id,
 * a device id string, a numeric machine id and the strings p, df and dfid, each with a public
 * getter and setter.
 */
package com.zaltatro.common.datacollect.senter.vo;

import java.util.Arrays;

public class DfIdDeviceData extends DeviceData {
    /**
     * The fields have package access, so classes in this package can read and write them directly
     * as well as through the accessors.
     */
    int ver;
    long userid;
    String deviceid;
    int machineid;
    String p;
    String df;
    String dfid;


    /**
     * The first four arguments go to the DeviceData constructor and the rest are stored as given,
     * with no checks, so null strings are kept.
     */
    public DfIdDeviceData(String eud, String emd, String machine, int[] wh, int ver, long userid, String deviceid, int machineid, String p, String df, String dfid) {
        super(eud, emd, machine, wh);
        this.ver = ver;
        this.userid = userid;
        this.deviceid = deviceid;
        this.machineid = machineid;
        this.p = p;
        this.df = df;
        this.dfid = dfid;
    }

    public String getDfid() {
        return dfid;
    }

    public void setDfid(String dfid) {
        this.dfid = dfid;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getMachineid() {
        return machineid;
    }

    public void setMachineid(int machineid) {
        this.machineid = machineid;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }

    @Override
    public String toString() {
        // The inherited eud is printed under the label mid and emd under uuid. wh goes through
        // Arrays.toString, so {1080, 1920} prints as [1080, 1920] and a null array prints null.
        // Null strings print as 'null'.
        return "DfIdDeviceData{" +
                "ver=" + ver +
                ", userid=" + userid +
                ", deviceid='" + deviceid + '\'' +
                ", machineid=" + machineid +
                ", p='" + p + '\'' +
                ", df='" + df + '\'' +
                ", dfid='" + dfid + '\'' +
                ", mid='" + eud + '\'' +
                ", uuid='" + emd + '\'' +
                ", machine='" + machine + '\'' +
                ", wh=" + Arrays.toString(wh) +
                '}';
    }
}
