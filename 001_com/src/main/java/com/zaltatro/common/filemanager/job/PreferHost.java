/*
 * Ranks download URLs by how their hosts fared recently. sortByPriority registers each host it
 * sees with priority 0; onSuccess gives a host the next positive success number and onFailure the
 * next negative failure number, so the latest success ranks first and the latest failure last.
 * Only hosts already registered by sortByPriority are updated.
 */
package com.zaltatro.common.filemanager.job;

import com.zaltatro.common.utils.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class PreferHost {
    private HashMap<String, DomainEntity> domainEntities = new HashMap<>();

    /**
     * successSeq only grows and failSeq only shrinks, so each success outranks every earlier one
     * and each failure ranks below every earlier one.
     */
    private long successSeq = 0l;
    private long failSeq = 0l;
    private Object lock = new Object();

    public String[] sortByPriority(String[] urls) {
        if (urls == null || urls.length == 0) {
            return null;
        }

        long[] priorities = new long[urls.length];
        Integer[] order = new Integer[urls.length];

        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];

            long priority = 0l;
            try {
                // A malformed URL keeps priority 0 and registers no host.
                URL url1 = new URL(url);
                String host = url1.getHost();
                synchronized (lock) {
                    DomainEntity entity = domainEntities.get(host);
                    if (entity == null) {
                        entity = new DomainEntity(host, 0l);
                        domainEntities.put(host, entity);
                    }
                    priority = entity.priority;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            order[i] = i;
            priorities[i] = priority;
        }

        // Sorts by descending priority; Arrays.sort on objects is stable, so ties keep input
        // order. With host A at 1, new host B at 0 and C at -1, input [C, B, A] gives [A, B, C].
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return (int) (priorities[o2] - priorities[o1]);
            }
        });

        String[] sorted = new String[urls.length];
        for (int i = 0; i < order.length; i++) {
            sorted[i] = urls[order[i]];
        }

        return sorted;
    }


    public void onSuccess(String host) {
        DomainEntity domainEntity;
        synchronized (lock) {
            domainEntity = domainEntities.get(host);
            if (domainEntity != null) {
                domainEntity.failCount = 0;
                // A success also clears the failure count, so cause 0 again needs two failures
                // before demotion.
                domainEntity.priority = ++successSeq;
            }
        }

        if (DebugLog.enabled) {
            DebugLog.i("PreferHost", " succ, entity=" + domainEntity);
        }
    }

    public void onFailure(String host,  @DomainEntity.CAUSE int cause) {
        reportFailure(host, cause);
    }

    //网络链接失败
    private void reportFailure(String host, @DomainEntity.CAUSE int cause) {
        if (cause == -1) {
            return;
        }

        DomainEntity domainEntity;
        synchronized (lock) {
            domainEntity = domainEntities.get(host);
            if (domainEntity != null) {
                //cause 为 0 时，累计失败两次才降低优先级
                if (cause == 0) {
                    domainEntity.failCount++;
                    // failCount is not reset on demotion, so each further cause-0 failure after
                    // the second demotes the host again.
                    if (domainEntity.failCount >= 2) {
                        domainEntity.priority = --failSeq;
                    }
                } else {
                    // Any other cause demotes at once.
                    domainEntity.priority = --failSeq;
                }
            }
        }

        if (DebugLog.enabled) {
            DebugLog.i("PreferHost", " fail, entity=" + domainEntity);
        }
    }

    //记录单个域名请求状态
    public static class DomainEntity {

        public String host;
        public int failCount;
        public long priority;

        public DomainEntity(String host, long priority) {
            this.host = host;
            this.priority = priority;
        }

        @Override
        public String toString() {
            return "DomainEntity{" +
                    "host='" + host + '\'' +
                    ", failCountByBus=" + failCount +
                    ", priority=" + priority +
                    '}';
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CAUSE {
        }
    }
}
