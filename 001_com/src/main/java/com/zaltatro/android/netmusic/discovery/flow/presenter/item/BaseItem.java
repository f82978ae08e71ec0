package com.zaltatro.android.netmusic.discovery.flow.presenter.item;

import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;

/** A feed card holding the FlowBean that FlowItemParser made; a plain article card is type 4. */
public class BaseItem extends FlowItem {

    public BaseItem() {
        this(4);
    }

    protected BaseItem(int type) {
        super(type);
    }

    public FlowBean getInfo() {
        return (FlowBean) data;
    }

    public void setInfo(FlowBean info) {
        data = info;
    }
}
