/*
 * Callback that opens a live room from a list of FollowItem entries, given the clicked item and
 * its entry Source.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.fanxing.enterproxy.Source;

import java.util.List;

public interface LiveRoomJumpListener {
    void jumpToLiveRoom(Context context, AbsFrameworkFragment fragment,
                        List<FollowItem> item, FollowItem clickItem, Source source);

}
