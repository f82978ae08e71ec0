package com.zaltatro.ringtone.model;

import java.util.List;

/** The colour ring categories of one page. */
public class ColorRingCategoryResult {
    private List<ColorRingCategory> list;

    public List<ColorRingCategory> getList() {
        return list;
    }

    public void setList(List<ColorRingCategory> list) {
        this.list = list;
    }
}
