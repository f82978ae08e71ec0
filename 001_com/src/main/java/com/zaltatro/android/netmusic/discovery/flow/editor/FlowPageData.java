/*
 * Plain holder for one page of feed items, with its offset, total count and network task record.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.ArrayList;

/**
 * 信息流分页数据
 *
 */
public class FlowPageData {
    // 数据源
    public ArrayList<FlowItem> items = new ArrayList<>();
    public int offset = 0;
    public int totalCount;
    public NetTaskInfo netRecord;
}
