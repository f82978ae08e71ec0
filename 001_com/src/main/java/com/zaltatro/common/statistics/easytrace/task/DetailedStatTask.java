/*
 * Builds the key-value list for a detailed stat event from a StatDetail. Its fields follow the
 * base task's own entries, and the net type and size values choose which groups of fields are
 * included.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.entity.StatDetail;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;

public class DetailedStatTask extends ItemTask {
    private StatDetail statInfo;

    public DetailedStatTask(Context context, StatDetail statDetail) {
        super(context, EasyTraceEvent.EVENT_20173);
        this.statInfo = statDetail;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        this.mKeyValueList.addIntParam("", this.statInfo.getNetType());
        this.mKeyValueList.addStringParam("", this.statInfo.getSessionId());
        this.mKeyValueList.addIntParam("svar1", this.statInfo.getDelay());
        // A net type of 0 skips the six address and build fields in this block, so only the fields
        // outside it are sent.
        if (this.statInfo.getNetType() != 0) {
            this.mKeyValueList.addStringParam("reason", this.statInfo.getIp());
            this.mKeyValueList.addStringParam("svar2", this.statInfo.getHost());
            this.mKeyValueList.addStringParam("svar3", this.statInfo.getUrl());
            this.mKeyValueList.addStringParam("svar4", this.statInfo.getExtra());
            this.mKeyValueList.addStringParam("ivar1", this.statInfo.getVersion());
            this.mKeyValueList.addStringParam("ivar2", this.statInfo.getChannel());
        }
        this.mKeyValueList.addStringParam("ivar3", this.statInfo.getPlatform());
        this.mKeyValueList.addIntParam("ivar4", this.statInfo.getSize());
        // Size gates the later fields. A size of 0 sends only ivar3 and ivar4; 1 or 2 also sends
        // ivar5, ivar6 and ivar7; any other non-zero size, such as 3, adds ivar5 alone.
        if (this.statInfo.getSize() != 0) {
            this.mKeyValueList.addIntParam("ivar5", this.statInfo.getCount());
        }
        if ((this.statInfo.getSize() == 1) || (this.statInfo.getSize() == 2)) {
            this.mKeyValueList.addIntParam("ivar6", this.statInfo.getLevel());
            this.mKeyValueList.addStringParam("ivar7", this.statInfo.getTag());
        }
    }
}
