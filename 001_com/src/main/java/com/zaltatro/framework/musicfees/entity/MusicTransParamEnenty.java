package com.zaltatro.framework.musicfees.entity;

import com.zaltatro.common.musicfees.mediastore.entity.ClassMap;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees.mediastore.entity.IpMap;
import com.zaltatro.common.musicfees.mediastore.entity.TransInfo;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * Entity that holds and hands back its fields.
 */
public class MusicTransParamEnenty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hash;
    private int musicpackAdvance;
    private int display;
    private int displayRate;
    private int trialType;
    private int qualityAttr0;
    private int rpType;
    private int musicPackAdvance;
    private int allQualityFree;
    private int limitedFree;
    private String appidBlock;
    private long mixId;
    private int cpyAttr0;
    private int feeSource;
    private int feeInfo;
    private String feeKey;
    private String name;
    private ClassMap classMap;
    private TransInfo transInfo;
    private transient JSONObject payTplJson;
    private transient JSONObject otherTplJson;
    private int musicType;
    private HashOffset hashOffset;
    private String type;
    private String albumId;
    private TransParamQualitymap qualitymap;
    private IpMap ipMap;

    public ClassMap getClassMap() {
        return classMap;
    }

    /** The trial (listen part) type: 1 full, 2 partial, 0 none. */
    public int getListenType() {
        return trialType;
    }

    public TransInfo getTransInfo() {
        return transInfo;
    }

    /** trans_param's display: 1 while the song's fee state is on. */
    public int getTransParamState() {
        return display;
    }

    public int getCpyAttr0() {
        return cpyAttr0;
    }

    public long getMixId() {
        return mixId;
    }

    public String getHash() {
        return hash;
    }

    public JSONObject getPayTplJson() {
        return payTplJson;
    }

    public JSONObject getOtherTplJson() {
        return otherTplJson;
    }

    /** The app id that appid_block names, 0 when it names none or a list. */
    public int getAppIds() {
        try {
            return appidBlock == null || appidBlock.trim().length() == 0 ? 0 : Integer.parseInt(appidBlock.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getMusicPackAdvance() {
        return musicPackAdvance;
    }

    public void setPayTplJson(JSONObject value) {
        this.payTplJson = value;
    }

    public void setOtherTplJson(JSONObject value) {
        this.otherTplJson = value;
    }

    public void setQualitymap(TransParamQualitymap value) {
        this.qualitymap = value;
    }

    public IpMap getIpMap() {
        return ipMap;
    }

    public void setIpMap(IpMap value) {
        this.ipMap = value;
    }

    /** True once any fee value of an answer's trans_param is held. */
    public boolean isValid() {
        return display != 0 || displayRate != 0 || musicPackAdvance != 0 || cpyAttr0 != 0 || trialType != 0;
    }

    public int getMusicType() {
        return musicType;
    }

    public HashOffset getHashOffset() {
        return hashOffset;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setMusicpackAdvance(int value) {
        this.musicPackAdvance = value;
    }

    public void setDisplay(int value) {
        this.display = value;
    }

    public void setDisplayRate(int value) {
        this.displayRate = value;
    }

    public void setTrialType(int value) {
        this.trialType = value;
    }

    public void setQualityAttr0(int value) {
        this.qualityAttr0 = value;
    }

    public void setRpType(int value) {
        this.rpType = value;
    }

    public void setMusicPackAdvance(int value) {
        this.musicPackAdvance = value;
    }

    public void setAllQualityFree(int value) {
        this.allQualityFree = value;
    }

    public void setLimitedFree(int value) {
        this.limitedFree = value;
    }

    public void setAppidBlock(String value) {
        this.appidBlock = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setCpyAttr0(int value) {
        this.cpyAttr0 = value;
    }

    public void setFeeSource(int value) {
        this.feeSource = value;
    }

    public void setFeeInfo(int value) {
        this.feeInfo = value;
    }

    public void setFeeKey(String value) {
        this.feeKey = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setClassMap(ClassMap value) {
        this.classMap = value;
    }

    public void setHashOffset(HashOffset value) {
        this.hashOffset = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setAlbumId(String value) {
        this.albumId = value;
    }
}
