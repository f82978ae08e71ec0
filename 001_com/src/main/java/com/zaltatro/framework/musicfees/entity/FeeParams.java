package com.zaltatro.framework.musicfees.entity;

/**
 * The fee values a menu subtitle is chosen by (KGSystemUtil.getsubTitle): the fee code, fee type,
 * album type, extra flag and the song's trans param.
 */
public class FeeParams {
    public int code;
    public int feeType;
    public int albumType;
    public int extra;
    public MusicTransParamEnenty transParam;
}
