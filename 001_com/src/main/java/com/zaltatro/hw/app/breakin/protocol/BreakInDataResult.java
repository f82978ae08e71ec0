/*
 * Carries the outcome of a device-model query: the converters in the Get protocols fill status,
 * error code and, for the list request, user id and version, and they put the parsed device models
 * in the list. fetchAll then replaces that list with the models gathered across all pages.
 */
package com.zaltatro.hw.app.breakin.protocol;

import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;

import java.util.ArrayList;

/**
 * 获取数据返回结果实体
 */

public class BreakInDataResult {
    /**
     * 状态
     */
    private short status;

    /**
     * 用户id
     */
    private long userId;
    /**
     * 版本号
     */
    private long version;

    /**
     * 错误码
     */
    private int errorCode;
    /**
     * 有数据的数据集合
     */
    private ArrayList<BreakInDeviceEntity.Model> models;

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    /**
     * The list starts empty, so getModels returns a usable list even when parsing never reaches
     * setModels.
     */
    public BreakInDataResult(){
        models = new ArrayList<>();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<BreakInDeviceEntity.Model> getModels() {
        return models;
    }

    public void setModels(ArrayList<BreakInDeviceEntity.Model> models) {
        this.models = models;
    }
}
