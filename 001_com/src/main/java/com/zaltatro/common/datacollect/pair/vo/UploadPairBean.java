package com.zaltatro.common.datacollect.pair.vo;

/**
 * One collected event as the pairing upload sends it: Gson writes the fields under these names
 * into the cache's pair_bean column, and the pair upload sends that JSON.
 */
public class UploadPairBean {

    private int api_version;
    private String app_version;
    private String sys_version;
    private int plat;
    private Payload payload;

    public void setApi_version(int api_version) {
        this.api_version = api_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSys_version(String sys_version) {
        this.sys_version = sys_version;
    }

    public void setPlat(int plat) {
        this.plat = plat;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }
}
