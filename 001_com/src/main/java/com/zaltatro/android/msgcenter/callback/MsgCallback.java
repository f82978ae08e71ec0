/*
 * Callback contract for a message-loading process: start, finish, state changes, progress with
 * fail and total counts, and loaded items.
 */
package com.zaltatro.android.msgcenter.callback;

import com.zaltatro.common.msgcenter.entity.MsgCenterItem;

import java.util.ArrayList;

public interface MsgCallback {
    void onStart();

    void onFinish();

    void onStateChanged(int state);

    void onProgress(int failCount, float delayTime, int totalCount);

    void onMsgsLoaded(ArrayList<MsgCenterItem> items);
}
