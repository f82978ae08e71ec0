package com.zaltatro.framework.netmusic.search.entity;

/** A search's correction as the server sends it: the suggested word (correctiontip) for the keyword searched, and whether the search already ran on it (forced). */
public class CorrectionInfo {
    private String keyword;
    private boolean hasCorrection;
    private boolean forceCorrection;
    private boolean tagResult;
    private boolean tag;
    private String correctionTip;
    private int correctionType;
    private int allowErr;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isHasCorrection() {
        return hasCorrection;
    }

    public void setHasCorrection(boolean hasCorrection) {
        this.hasCorrection = hasCorrection;
    }

    public boolean isForceCorrection() {
        return forceCorrection;
    }

    public void setForceCorrection(boolean forceCorrection) {
        this.forceCorrection = forceCorrection;
    }

    /** The results are a tag's results ("istagresult"). */
    public boolean isTagResult() {
        return tagResult;
    }

    public void setTagResult(boolean tagResult) {
        this.tagResult = tagResult;
    }

    /** The keyword was intercepted as a tag ("istag"). */
    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getCorrectionTip() {
        return correctionTip;
    }

    public void setCorrectionTip(String correctionTip) {
        this.correctionTip = correctionTip;
    }

    public int getCorrectionType() {
        return correctionType;
    }

    public void setCorrectionType(int correctionType) {
        this.correctionType = correctionType;
    }

    public void setAllowErr(int allowErr) {
        this.allowErr = allowErr;
    }
}
