/*
 * Runnable that fetches the official accounts' offline history in one request and reports it to a
 * MsgManager. The user id and token are captured when the task is constructed, not when it runs.
 * For each successful per-tag result, it drops messages whose id is not above the highest id
 * already stored for that tag, stores the rest, and announces them per tag. The aggregate of the
 * stored arrays is then passed to notifyMultiFetchResult. With a null manager, nothing is fetched
 * and nothing is reported.
 */
package com.zaltatro.common.msgcenter.task;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.api.MsgHistoryApi;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.utils.DebugLog;

import java.util.Arrays;
import java.util.Iterator;

public class OfflineFetchTask implements Runnable {
    private MsgManager listener = null;
    /**
     * Read at construction, so a task built before the logged-in user changes still fetches for
     * the earlier account.
     */
    private long userId = UserVipHelper.getLoginUserId();
    private String token = UserVipHelper.getTokenOrCloud();

    public OfflineFetchTask(MsgManager listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MsgMultiListEntity entity = fetchOfflineMessages(userId, token);
        if (listener != null) {
            listener.notifyMultiFetchResult(entity);
        }
    }

    /**
     * 拉取离线消息: the official accounts' tags (MsgTypes.viperHifiKeys) in one multi-history
     * request, which is signed with the common params.
     */
    private MsgMultiListEntity fetchOfflineMessages(long userId, String token) {
        if (listener == null) {
            return null;
        }
        MsgMultiListEntity result = new MsgMultiListEntity();
        MsgHistoryApi.MultiHistoryResult multiHistoryResult = new MsgHistoryApi().fetchMultiHistory(Arrays.asList(MsgTypes.viperHifiKeys), userId);
        if(DebugLog.enabled) DebugLog.log("BLUE", "MsgManager" + " getOfficalOfflineMsg0 " + (multiHistoryResult == null)
                + "|" + (multiHistoryResult != null && multiHistoryResult.isSuccess()));
        // A failed request, a null result or a null results list leaves the aggregate empty, and
        // an empty aggregate, not null, is returned.
        if (multiHistoryResult != null && multiHistoryResult.isSuccess() && multiHistoryResult.results != null) {
            for (MsgHistoryApi.HistoryResult historyResult : multiHistoryResult.results) {
                if (historyResult != null && historyResult.isSuccess()) {
                    if (historyResult.messages != null && historyResult.messages.size() > 0) {
                        if(DebugLog.enabled) DebugLog.log("BLUE", "MsgManager" + " getOfficalOfflineMsg1 " + historyResult.messages.size() + "|" + historyResult.tag);
                        // Messages at or below the highest stored id for this tag are removed in
                        // place. For example, a stored maximum of 100 and fetched ids 99, 100 and
                        // 101 leave only 101.
                        long maxId = MsgDao.getMaxMsgId(historyResult.tag, userId);
                        Iterator<MsgEntity> it = historyResult.messages.iterator();
                        while(it.hasNext()) {
                            MsgEntity entity = it.next();
                            if(entity.msgid <= maxId) {
                                it.remove();
                            }
                        }
                    }
                    // Reached even when filtering emptied the list. The messages are copied into
                    // an array, added to the aggregate and announced for the tag only when
                    // insertMsgsWithCon returns true.
                    if (MsgDao.insertMsgsWithCon(historyResult.tag, userId, historyResult.messages)) {
                        if (listener != null) {
                            MsgEntity[] msgs = new MsgEntity[historyResult.messages.size()];
                            msgs = historyResult.messages.toArray(msgs);
                            result.msgLists.add(msgs);
                            listener.notifyReconnectTagDone(historyResult.tag, msgs);
                        }
                    }
                }
            }
        }
        return result;
    }

}
