package com.zaltatro.android.concerts.entity;

import java.util.List;

/**
 * 演出查询结果：status 为 1 时成功。按城市查得演出（Concert），按省份查得附近城市的场数（CityCount）
 */
public class ConcertsResult {
    private int status;
    private List<?> concerts;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<?> getConcerts() {
        return concerts;
    }

    public void setConcerts(List<?> concerts) {
        this.concerts = concerts;
    }
}
