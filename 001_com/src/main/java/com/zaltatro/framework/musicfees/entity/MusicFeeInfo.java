package com.zaltatro.framework.musicfees.entity;

/**
 * The fee fields of one song, taken by MusicFeeInfoConverter from whichever song entity a list or
 * menu holds, for the fee checks that decide download and privilege state.
 */
public class MusicFeeInfo {

    public long albumID;

    public int privilege;

    public int qualityMask;

    public long albumAudioID;

    public String extra;

    public MusicTransParamEnenty musicTransParamEnenty;

    public int feeFlag;

    public int albumPrivilege;

    public int feeType;

    public int albumType;
}
