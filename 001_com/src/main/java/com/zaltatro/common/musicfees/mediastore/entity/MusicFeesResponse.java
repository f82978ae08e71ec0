package com.zaltatro.common.musicfees.mediastore.entity;

import com.zaltatro.android.common.entity.KGSong;
import java.io.Serializable;
import java.util.ArrayList;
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
    private ArrayList<KGSong> songs;
    private int list;
    private int error;
    private int resultCode;
    private int statusCode;
    private int netInfo;

    public int getStatus() {
        return status;
    }

    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    public List<FeeSong> getData() {
        return feeSongs;
    }

    public List<FeeSong> getFeeSongs() {
        return feeSongs;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<FeeSong> getItems() {
        return feeSongs;
    }

    public int getList() {
        return list;
    }

    public int getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getNetInfo() {
        return netInfo;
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
}
