package com.zaltatro.android.userCenter;

import com.zaltatro.android.kuqun.main.entity.ChildBean;

/**
 * The group info of one child id that ChildInfoLoader loads: status 1 with the group and the raw
 * answer once the answer is read, status 0 otherwise.
 */
public class ChildInfoEntity {
    public String rawJson;
    private int status;
    private ChildBean childBean;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setChildBean(ChildBean childBean) {
        this.childBean = childBean;
    }
}
