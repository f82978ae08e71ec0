package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.msgcenter.api.GroupInfoProtocol;
import com.zaltatro.common.msgcenter.entity.GroupInfoItem;
import com.zaltatro.common.msgcenter.entity.InfoBindable;
import com.zaltatro.common.msgcenter.store.KuqunInfoHelper;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Binds group (酷群) notices to their groups' info (name and picture): first from the group infos
 * stored locally (KuqunInfoHelper); the groups not stored are asked of the server
 * (GroupInfoProtocol), and what it answers is stored for the next time. A group the server does
 * not answer for stays unbound, and the notice shows its id.
 */
public class KuqunNotifyProcessor {

    /**
     * With sync the notices are bound on the calling thread before this returns (the server is
     * asked on that thread, so not from the main one); otherwise on a worker thread. done, when
     * given, runs once they are bound.
     */
    public static void process(final List<? extends InfoBindable> notices, boolean sync, final Runnable done) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                bindGroups(notices);
                if (done != null) {
                    done.run();
                }
            }
        };
        if (sync) {
            work.run();
        } else {
            TaskExecutor.getInstance().execute(work);
        }
    }

    private static void bindGroups(List<? extends InfoBindable> notices) {
        Set<Integer> missing = missingGroupIds(notices);
        if (missing.isEmpty()) {
            return;
        }
        bind(notices, KuqunInfoHelper.queryByGroupIds(missing));
        missing = missingGroupIds(notices);
        if (missing.isEmpty()) {
            return;
        }
        GroupInfoProtocol.GroupInfoResult result = new GroupInfoProtocol().queryGroupInfo(missing);
        if (result != null && result.isSuccess() && result.groups != null) {
            KuqunInfoHelper.insertAll(result.groups);
            bind(notices, result.groups);
        }
    }

    private static Set<Integer> missingGroupIds(List<? extends InfoBindable> notices) {
        Set<Integer> ids = new HashSet<>();
        if (notices != null) {
            for (InfoBindable notice : notices) {
                if (notice != null && notice.isGroupInfoMissing() && notice.getGroupId() > 0) {
                    ids.add(notice.getGroupId());
                }
            }
        }
        return ids;
    }

    private static void bind(List<? extends InfoBindable> notices, List<GroupInfoItem> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (InfoBindable notice : notices) {
            if (notice == null || !notice.isGroupInfoMissing()) {
                continue;
            }
            for (GroupInfoItem group : groups) {
                if (group != null && group.groupId == notice.getGroupId()) {
                    notice.setGroupInfo(group);
                    break;
                }
            }
        }
    }
}
