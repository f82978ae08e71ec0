package com.zaltatro.framework.statistics.kpi.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class KpiEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The key a statistic names a song by: its song key, and its extra key after a '_' when there is one. */
    public static String buildStatKey(String songKey, String extraKey) {
        if (extraKey == null || extraKey.length() == 0) {
            return songKey;
        }
        return songKey + "_" + extraKey;
    }

    private int pageId;
    private String hash;
    private int buttonId;
    private int type;
    private int sourceId;
    private int errorCode;
    private int subType;
    private String name;
    private int feeType;
    private boolean flag;
    private int channel;
    private boolean success;
    private String adId;
    private int kpiId;
    private int subId;
    private int typeId;
    private boolean exposure;
    private int source;
    private boolean show;
    private int statType;
    private int payType;
    private boolean paySuccess;
    private int payState;
    private int musicSource;
    private boolean event;
    private int statCode;
    private boolean shown;
    private int step;
    private int familyId;
    private int childId;
    private int closeType;
    private int vipType;
    private int nodeId;
    private int funnelId;
    private int stepId;
    private boolean converted;
    private int resultCode;
    private int businessId;
    private int eventId;
    private int price;
    private int action;
    private int statId;
    private int entryType;
    private String songId;
    private int clickType;
    private String id;
    private String musicKey;
    private int page;
    private String orderNumber;
    private String extContent;

    public KpiEntity() {
    }

    public KpiEntity(int sourceId, int buttonId, String hash, int pageId) {
        this.sourceId = sourceId;
        this.buttonId = buttonId;
        this.hash = hash;
        this.pageId = pageId;
    }

    public int getSource() {
        return source;
    }

    public int getEntryType() {
        return entryType;
    }

    public boolean isExposure() {
        return exposure;
    }

    public int getPageId() {
        return pageId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getHash() {
        return hash;
    }

    public int getPayType() {
        return payType;
    }

    public int getPage() {
        return page;
    }

    /** The key of the song that the payment is for. */
    public String getPayKeyHash() {
        return musicKey;
    }

    public String getSongId() {
        return songId;
    }

    public int getButtonId() {
        return buttonId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getChannel() {
        return channel;
    }

    public String getExtContent() {
        return extContent;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setSourceId(int value) {
        this.sourceId = value;
    }

    public void setButtonId(int value) {
        this.buttonId = value;
    }

    public void setPageId(int value) {
        this.pageId = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setSubType(int value) {
        this.subType = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setFeeType(int value) {
        this.feeType = value;
    }

    public void setFlag(boolean value) {
        this.flag = value;
    }

    public void setFlag(int value) {
        this.flag = value != 0;
    }

    public void setChannel(int value) {
        this.channel = value;
    }

    public void setSuccess(boolean value) {
        this.success = value;
    }

    public void setAdId(String value) {
        this.adId = value;
    }

    public void setKpiId(int value) {
        this.kpiId = value;
    }

    public void setSubId(int value) {
        this.subId = value;
    }

    public void setTypeId(int value) {
        this.typeId = value;
    }

    public void setExposure(boolean value) {
        this.exposure = value;
    }

    public void setSource(int value) {
        this.source = value;
    }

    public void setShow(boolean value) {
        this.show = value;
    }

    public void setStatType(int value) {
        this.statType = value;
    }

    public void setPayType(int value) {
        this.payType = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setPaySuccess(boolean value) {
        this.paySuccess = value;
    }

    public void setPayState(int value) {
        this.payState = value;
    }

    public void setMusicSource(int value) {
        this.musicSource = value;
    }

    public void setEvent(boolean value) {
        this.event = value;
    }

    public void setStatCode(int value) {
        this.statCode = value;
    }

    public void setShown(boolean value) {
        this.shown = value;
    }

    public void setStep(int value) {
        this.step = value;
    }

    public void setFamilyId(int value) {
        this.familyId = value;
    }

    public void setChildId(int value) {
        this.childId = value;
    }

    public void setCloseType(int value) {
        this.closeType = value;
    }

    public void setVipType(int value) {
        this.vipType = value;
    }

    public void setNodeId(int value) {
        this.nodeId = value;
    }

    public void setFunnelId(int value) {
        this.funnelId = value;
    }

    public void setStepId(int value) {
        this.stepId = value;
    }

    public void setConverted(boolean value) {
        this.converted = value;
    }

    public void setResultCode(int value) {
        this.resultCode = value;
    }

    public void setBusinessId(int value) {
        this.businessId = value;
    }

    public void setEventId(int value) {
        this.eventId = value;
    }

    public void setPrice(int value) {
        this.price = value;
    }

    public void setAction(int value) {
        this.action = value;
    }

    public void setStatId(int value) {
        this.statId = value;
    }

    public void setEntryType(int value) {
        this.entryType = value;
    }

    public void setSongId(String value) {
        this.songId = value;
    }

    public void setClickType(int value) {
        this.clickType = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setMusicKey(String value) {
        this.musicKey = value;
    }
}
