package com.zaltatro.common.musicfees.mediastore.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Entity that holds and hands back its fields.
 */
public class MusicFeesResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private int status;
    private List<FeeSong> feeSongs;
    private int errorCode;
    private String message;
    private MusicFeesData feesData;
    private transient NetTaskInfo netInfo;

    public int getStatus() {
        return status;
    }

    public List<FeeSong> getSongs() {
        return feeSongs;
    }

    public MusicFeesData getData() {
        return feesData;
    }

    public List<FeeSong> getFeeSongs() {
        return feeSongs;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The reply's message, as the parser reads it. */
    public String getMessage() {
        return message;
    }

    public List<FeeSong> getItems() {
        return feeSongs;
    }

    public List<FeeSong> getList() {
        return feeSongs;
    }

    public int getError() {
        return errorCode;
    }

    public int getCode() {
        return code;
    }

    /** 1 when the server accepted the request (the reply's status). */
    public int getResultCode() {
        return status;
    }

    public int getStatusCode() {
        return errorCode;
    }

    public NetTaskInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetTaskInfo value) {
        this.netInfo = value;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setFeeSongs(List<FeeSong> value) {
        this.feeSongs = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public void setFeesData(MusicFeesData value) {
        this.feesData = value;
    }
}
