package com.zaltatro.common.musicfees.mediastore.entity;

import java.util.List;

/**
 * The options of one privilege (fee) query beside its songs: which privilege is asked for (listen
 * or download, ListUtils.LISTEN_TYPE / DOWNLOAD_TYPE), whether the listen part is checked and
 * whether only playable goods count, and the extra parts the answer may carry (buy counts,
 * partitions, user info). An option that no caller sets keeps its default: off, or null. The
 * listen check and the playable option go out with the query (BuyRequester). Two queries with the
 * same songs and options get the same answer, which PrivilegeCache relies on.
 */
public class PrivilegeRequestParams {

    private boolean checkListen;
    private boolean playable;
    private int privilegeType;
    private boolean needBuyCount;
    private boolean needPartition;
    private boolean needUserInfo;
    private boolean longAudio;
    private boolean enableSSA;
    private String tid;
    private String quality;
    private List<String> qualities;

    public static PrivilegeRequestParams create() {
        return new PrivilegeRequestParams();
    }

    public PrivilegeRequestParams setCheckListen(boolean checkListen) {
        this.checkListen = checkListen;
        return this;
    }

    public PrivilegeRequestParams setPlayable(boolean playable) {
        this.playable = playable;
        return this;
    }

    public boolean isCheckListen() {
        return checkListen;
    }

    public boolean isPlayable() {
        return playable;
    }

    public PrivilegeRequestParams setPrivilegeType(int privilegeType) {
        this.privilegeType = privilegeType;
        return this;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public boolean isNeedBuyCount() {
        return needBuyCount;
    }

    public boolean isNeedPartition() {
        return needPartition;
    }

    public boolean isNeedUserInfo() {
        return needUserInfo;
    }

    public boolean isLongAudio() {
        return longAudio;
    }

    public boolean isEnableSSA() {
        return enableSSA;
    }

    public String getTid() {
        return tid;
    }

    public String getQuality() {
        return quality;
    }

    public List<String> getQualities() {
        return qualities;
    }
}
