/*
 * Stores crash records in the "t_cr" table, merges repeats, runs app callbacks and uploads crash
 * reports. handleCrashBean drops crashes that match CrashManager's filters, tags the record,
 * writes a local crash marker, prunes stored rows and then either folds the crash into a merged
 * row through tryMergeCrashes or saves it as its own row. loadCrashDetailList prunes stale rows
 * and returns full records for the current app version. doUploadCrash encodes a list with
 * encodeExceptionUploadPackage and posts it through uploadManager, and the upload callback ends in
 * uploadFinished, which updates each record's upload state and saves it back. The CrashManager
 * statics supply shared state: filters, merge flags and limits.
 */
package com.lordaren.fireeye.crash.crashmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lordaren.fireeye.crash.comm.FireEyeStrategy;
import com.lordaren.fireeye.crash.comm.ModuleManager;
import com.lordaren.fireeye.crash.comm.db.DbManager;
import com.lordaren.fireeye.crash.comm.db.LocalRecordBean;
import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.info.PlugInBean;
import com.lordaren.fireeye.crash.comm.strategy.StrategyBean;
import com.lordaren.fireeye.crash.comm.strategy.StrategyManager;
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper;
import com.lordaren.fireeye.crash.comm.upload.UploadListener;
import com.lordaren.fireeye.crash.comm.upload.UploadManager;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.comm.utils.Utils;
import com.lordaren.fireeye.crash.export.eup.CrashReport;
import com.lordaren.fireeye.lib.base.protocol.fireeye.AppInfo;
import com.lordaren.fireeye.lib.base.protocol.fireeye.Attachment;
import com.lordaren.fireeye.crash.protocol.fireeye.ExceptionUpload;
import com.lordaren.fireeye.crash.protocol.fireeye.ExceptionUploadPackage;
import com.lordaren.fireeye.lib.base.protocol.fireeye.RequestPkg;
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerfResponsePkg;
import com.lordaren.fireeye.lib.base.brigde.CrashDesc;
import com.lordaren.fireeye.lib.base.brigde.CrashPublisher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class CrashHandlerHelper {
    /**
     * Platform context used for the upload-process check, request encoding and the cache directory
     * that holds zip temp files.
     */
    protected final Context context;
    protected final UploadManager uploadManager;
    /**
     * Used here only for the local crash marker in handleCrashBean; the "t_cr" table methods below
     * call DbManager.getInstance() instead.
     */
    protected final DbManager dbManager;
    protected final StrategyManager strategyManager;
    /**
     * Static, so each construction overwrites it for every instance; doUploadCrash passes it to
     * the upload posts, while the throttle check there uses CrashManager.MODULE_ID.
     */
    public static int moduleId;
    /**
     * handleCrashBean stores the init-time and pid tag under this key in userKeyValue, and
     * encodeExceptionUpload then sends it as "C03_fire_eye_info".
     */
    public static final String KEY_FIRE_EYE_INFO = "fire_eye_info";

    /**
     * handleUserCallback uses this listener only when rqdListener is null.
     */
    protected FireEyeStrategy.CrashHandleCallback fireeyeListener;
    /**
     * When set, this listener takes precedence over fireeyeListener in handleUserCallback and is
     * the only listener told in onCrashHandleEnd.
     */
    protected RqdCrashListener rqdListener;

    public CrashHandlerHelper(int moduleId, final Context context, UploadManager uploadManager, DbManager dbManager,
                              StrategyManager strategyManager, FireEyeStrategy.CrashHandleCallback fireeyeListener,
                              RqdCrashListener rqdListener) {
        this.moduleId = moduleId;
        this.context = context;
        this.uploadManager = uploadManager;
        this.dbManager = dbManager;
        this.strategyManager = strategyManager;
        this.fireeyeListener = fireeyeListener;
        this.rqdListener = rqdListener;
    }

    /**
     * Returns the records that were already uploaded and whose exceptionTime is at least one day
     * before now; these rows are due for deletion. Null or empty input gives null, and otherwise
     * the result is a list that may be empty. Example: with now at 100,000,000 ms, an uploaded
     * record at 13,600,000 meets the bound of 100,000,000 - 86,400,000 and is returned, while an
     * unuploaded record of the same age is not.
     */
    protected List<CrashBean> parseOverTimeCrashList(List<CrashBean> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        long current = System.currentTimeMillis();
        List<CrashBean> cutList = new ArrayList<>();
        for (CrashBean record : dataList) {
            //找出所有一天前已经上传过的crash，这些crash应该被删除。
            if (record.isUploaded && record.exceptionTime <= (current - 86400000)) {
                cutList.add(record);
            }
        }
        return cutList;
    }

    /**
     * Picks one record to stand for a group of same-stack crashes and folds the other occurrence
     * times into its newline-separated mergedTimes, raising mergedCount once per added time. If
     * some input records are already merged, the first after sorting becomes the result. Otherwise
     * newRecord itself is reset to an empty merge. Example: newRecord at 500 with two unmerged,
     * unuploaded records at 100 and 200 gives newRecord with mergedTimes "100\n200\n" and
     * mergedCount 2, which encodeExceptionUpload reports as crashCount 3.
     */
    protected CrashDetailBean mergeCrashList(List<CrashDetailBean> mergeList, CrashDetailBean newRecord) {
        if (mergeList == null || mergeList.size() == 0) {
            return newRecord;
        }
        CrashDetailBean result = null;
        List<CrashDetailBean> needMergeList = new ArrayList<>(10);
        for (CrashDetailBean mergeRecord : mergeList) {
            if (mergeRecord.isMerged) {
                needMergeList.add(mergeRecord);
            }
        }
        //查看mergeList中是否有已经merge过的元素，
        if (needMergeList.size() > 0) {
            // Sorting uses CrashDetailBean's natural ordering, so which merged row survives as the
            // target depends on that compareTo.
            Collections.sort(needMergeList);
            for (int i = 0; i < needMergeList.size(); i++) {
                CrashDetailBean mergedRecord = needMergeList.get(i);
                if (i == 0) {
                    //排序后的第一条作为合并结果
                    result = mergedRecord;
                } else {
                    //其它的作为待更新的merge，把mergeTimes里的时间合并过来
                    if (mergedRecord.mergedTimes != null) {
                        // Each stored time is followed by "\n", so splitting gives one time per
                        // element; a time is skipped when its text already appears in the target's
                        // mergedTimes.
                        String times[] = mergedRecord.mergedTimes.split("\n");
                        if (times != null) {
                            for (String string : times) {
                                //已经存在的不加；
                                if (!result.mergedTimes.contains("" + string)) {
                                    result.mergedCount++;
                                    result.mergedTimes += string + "\n";
                                }
                            }
                        }
                    }
                }
            }
        }
        //若不存在已merge的记录，则以当前的crash作为合并结果
        if (result == null) {
            // The new crash becomes the target and is changed in place: it is flagged as merged
            // and its count and time list start empty, so later steps only append.
            result = newRecord;
            result.isMerged = true;
            result.mergedCount = 0;
            result.mergedTimes = "";
        }
        // Rows that are already merged were folded in above, and uploaded rows are left out, so
        // only pending single occurrences add their times here.
        for (CrashDetailBean mergeRecord : mergeList) {
            //已经merge的不会有新的加入，不是merge的新的数据需要加入
            if (!mergeRecord.isMerged && !mergeRecord.isUploaded) {
                if (!result.mergedTimes.contains("" + mergeRecord.exceptionTime)) {
                    result.mergedCount++;
                    result.mergedTimes += "" + mergeRecord.exceptionTime + "\n";
                }
            }

        }

        //把现在的记录加入merge
        if (result.exceptionTime != newRecord.exceptionTime && !result.mergedTimes.contains("" + newRecord.exceptionTime)) {
            result.mergedCount++;
            result.mergedTimes += "" + newRecord.exceptionTime + "\n";
        }

        return result;
    }

    /**
     * Delegates with a fixed sessionId value; the result has the same meaning as in the
     * two-argument form.
     */
    public boolean handleCrashBean(CrashDetailBean record) {
        return handleCrashBean(record, -123456789);
    }

    /**
     * Returns true when the crash is not stored as its own row: a null record, a match on the
     * substring or regex filter, or a successful merge. Returns false after saving the record as a
     * new row. The steps run in order: filter, tag, local marker, load and prune stored rows, try
     * a merge, and otherwise save the record and delete the expired rows.
     */
    public boolean handleCrashBean(CrashDetailBean record, int sessionId) {
        if (record == null) {
            return true;
        }
        // A plain substring test on exceptionStack; any occurrence of the filter text drops the
        // crash before anything is written.
        if (CrashManager.crashFilter != null && !CrashManager.crashFilter.isEmpty()) {
            ELog.debug("Crash filter for crash stack is: %s", CrashManager.crashFilter);
            if (record.exceptionStack.contains(CrashManager.crashFilter)) {
                ELog.warn("This crash contains the filter string set. It will not be record and upload.");
                return true;
            }
        }

        //Exception Crash Filter
        if (CrashManager.crashRegularFilter != null && !CrashManager.crashRegularFilter.isEmpty()) {
            ELog.debug("Crash regular filter for crash stack is: %s", CrashManager.crashRegularFilter);
            // The pattern is compiled on every call and find() matches anywhere in the stack, so a
            // partial match is enough to drop the crash.
            if (Pattern.compile(CrashManager.crashRegularFilter).matcher(record.exceptionStack).find()) {
                ELog.warn("This crash matches the regular filter string set. It will not be record and upload.");
                return true;
            }

        }

        // userKeyValue is created on demand so that the tag below can always be stored.
        if (record.userKeyValue == null) {
            record.userKeyValue = new HashMap<>(1);
        }
        // The tag joins CrashReport.initTime and the current pid with "_", which ties the record
        // to the process instance that produced it.
        String appInfo = CrashReport.initTime + "_" + android.os.Process.myPid();
        record.userKeyValue.put(KEY_FIRE_EYE_INFO, appInfo);
        ELog.info("fireEyeInfo = %s", appInfo);

        //保存crash标志
        if (record.type != 2) {
            LocalRecordBean lrb = new LocalRecordBean();
            lrb.type = 1;
            lrb.recordProcess = record.processName;
            lrb.recordThread = record.threadName;
            lrb.recordTime = record.exceptionTime;
            // Removing before saving keeps at most one type-1 local record, so the marker always
            // describes the latest crash.
            dbManager.removeLocalRecord(1);
            dbManager.saveLocalRecord(lrb);
            ELog.userInfo("[crash] a crash occur, handling...");
        } else {
            ELog.userInfo("[crash] a caught exception occur, handling...");
        }

        /*
         * remove too many crash record and de-bounce merge handler
         */
        List<CrashBean> list = loadCrash();
        List<CrashBean> overTimesList = null;
        if (list != null && list.size() > 0) {
            overTimesList = new ArrayList<>(10);
            //过期日志
            overTimesList.addAll(parseOverTimeCrashList(list));
            list.removeAll(overTimesList);


            //当list超过过多的crash时，删除top n crash
            if (list.size() > 20L) {
                removeTopNumCrash(5);
            }

            /**
             *  merge handler
             */
            if (tryMergeCrashes(record, list, overTimesList)) {
                return true;
            }
        }

        /**
         * no merge handler
         */
        saveCrash(record);
        // The expired rows are deleted only after the new crash is saved.
        if (overTimesList != null && !overTimesList.isEmpty()) {
            removeCrashByCovers(overTimesList);
        }
        ELog.userInfo("[crash] save crash success");
        return false;
    }

    /**
     * Returns true when the crash was folded into a merged row and saved. A merge happens when a
     * same-stack, unuploaded row is already merged, or when the number of mergeable same-stack
     * rows reaches CrashManager.MIN_CRASH_DO_MERGE. The caller's list and mergeList are used:
     * stored rows that lose the merge are added to mergeList, and all of mergeList is deleted at
     * the end.
     */
    private boolean tryMergeCrashes(CrashDetailBean record, List<CrashBean> list, List<CrashBean> mergeList) {
        boolean result;

        // Debug mode, type 9 and disabled merging for crash or ANR types all stop here with false,
        // so the caller saves the record normally.
        if (!checkShouldMerge(record)) {
            return false;
        }
        List<CrashDetailBean> mergeDetailList = new ArrayList<>(10);
        //还需要要加入比较list里的crash得到mergeList
        boolean hasMerged = collectCrashDetailBeanForMerge(record, list, mergeDetailList);
        try {
            //出现以前出现过的crash或者一段时间过多的crash都应该做merge
            if (hasMerged || mergeDetailList.size() >= CrashManager.MIN_CRASH_DO_MERGE) {
                result = true;
                ELog.info("same crash occur too much do merged!");
                CrashDetailBean mergedRecord = mergeCrashList(mergeDetailList, record);
                //记录那些要被删除的内容
                for (CrashDetailBean tmpRecord : mergeDetailList) {
                    // Ids are compared, not object references: every loaded row other than the
                    // surviving target is queued for deletion.
                    if (tmpRecord._id != mergedRecord._id) {
                        CrashBean tmpCrash = new CrashBean();
                        tmpCrash.id = tmpRecord._id;
                        mergeList.add(tmpCrash);
                    }
                }

                // An _id of -1 is treated as not stored; a stored record that lost the merge has
                // its own row removed too.
                if (record._id != -1 && record._id != mergedRecord._id) {
                    CrashBean tmpCrash = new CrashBean();
                    tmpCrash.id = record._id;
                    mergeList.add(tmpCrash);
                }
                // Marks the new crash as absorbed when another row became the target, so the
                // caller can tell it was not kept as its own entry.
                if (record != mergedRecord) {
                    record.isBeMerged = true;
                }

                //保存新的merge crash
                saveCrash(mergedRecord);
                //删除那些已经被合并过的crash
                removeCrashByCovers(mergeList);
                ELog.userInfo("[crash] save crash success. For this device crash many times, it will not upload crashes immediately");
            } else {
                result = false;
            }
        } catch (Throwable th) {
            // Any failure during the merge returns false, which makes handleCrashBean save the
            // crash as a separate row.
            result = false;
            ELog.error("Failed to merge crash.");
            ELog.error(th);
        }
        return result;
    }

    /**
     * Loads full records for stored rows that share the new crash's stackHash, are not uploaded
     * and are not the crash's own row, appending those allowed to merge to detailList. Each match
     * costs its own query through loadCrashDetail. Returns true if any loaded record was already
     * merged, which alone is enough to trigger a merge.
     */
    private boolean collectCrashDetailBeanForMerge(CrashDetailBean record, List<CrashBean> metaList, List<CrashDetailBean> detailList) {
        boolean hasFoundPreviousMergeRecord = false;
        for (CrashBean crash : metaList) {
            // The own row is skipped by id whatever its type.
            if (crash.id == record._id) {  //不需要判断类型
                continue;
            }
            //只在没有上传过的crash里找
            if (!crash.isUploaded && record.stackHash.equals(crash.stackHash)) {
                // Wraps the single row in a list because loadCrashDetail takes a list of index
                // rows.
                List<CrashBean> tmpList = new ArrayList<>();
                tmpList.add(crash);
                List<CrashDetailBean> tmplDetailList = loadCrashDetail(tmpList);
                if (tmplDetailList != null && tmplDetailList.size() > 0) {
                    for (CrashDetailBean r : tmplDetailList) {
                        if (isCanMergeCrash(r)) {
                            if (r.isMerged) {
                                hasFoundPreviousMergeRecord = true;
                            }
                            detailList.add(r);
                        }
                    }
                }
            }
        }
        return hasFoundPreviousMergeRecord;
    }

    /**
     * Null records and type 9 are never merged; every other type passes here.
     */
    private boolean isCanMergeCrash(CrashDetailBean crash) {
        if (crash == null) {
            return false;
        }
        if (crash.type == 9) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether a crash is eligible for merging at all. Type 9 and debug builds never merge.
     * Types other than 0, 1 and 3 always merge. Types 0, 1 and 3 merge only while
     * CrashManager.MERGE_ENABLE is set. Example: a type 2 record merges even when MERGE_ENABLE is
     * false.
     */
    public boolean checkShouldMerge(CrashDetailBean record) {
        if (!isCanMergeCrash(record)) {
            return false;
        }
        boolean isCrash = record.type == 0 || record.type == 1;
        boolean isAnrCrash = record.type == 3;

        if (ModuleManager.isDebug) {
            return false;
        }

        // other types than anr and java/native crash do merged
        if (!isAnrCrash && !isCrash) {
            return true;
        }

        // anr and java/native crash do merged only when enabled
        if (CrashManager.MERGE_ENABLE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored records that should be uploaded now and deletes stale rows on the way.
     * Null means no strategy, reporting disabled by the server, or no stored rows; otherwise the
     * list may still be empty after pruning. Rows are dropped in order: expired uploads, rows
     * older than the availability period before today's midnight, recently uploaded rows (kept but
     * not returned), unmerged uploads older than a day, unuploaded rows tried at least three times
     * and older than a day, and finally rows from another app version.
     */
    public List<CrashDetailBean> loadCrashDetailList() {
        //获取策略
        StrategyBean strategy = StrategyManager.getIntance().getStrategy();
        // Reads the strategy through StrategyManager.getIntance() rather than the strategyManager
        // field.
        if (strategy == null) {
            ELog.warn("have not synced remote!");
            return null;
        }
        if (!strategy.enableCrashReport) {
            ELog.warn("Crashreport remote closed, please check your APP ID correct and Version available, then uninstall and reinstall your app.");
            ELog.userInfo("[init] WARNING! Crashreport closed by server, please check your APP ID correct and Version available, then uninstall and reinstall your app.");
            return null;
        }

        //获取当前时间
        long current = System.currentTimeMillis();
        //获取当天0点的时间
        long todayTimes = Utils.getTodayTimes();
        //从DB取出crash信息
        List<CrashBean> crashUploadList = loadCrash();
        // loadCrash returns null only when the query gives no cursor.
        if (crashUploadList != null) {
            ELog.debug("Size of crash list loaded from DB: %s", crashUploadList.size());
        } else {
            ELog.debug("crashUploadList is null");
        }

        if (crashUploadList != null && crashUploadList.size() > 0) {
            List<CrashBean> cutList = new ArrayList<>();//废弃的crash记录id
            List<CrashDetailBean> detailList;

            //用于更新发现历史版本的CrashDetailList
            List<CrashDetailBean> oldCrashDetailList = new ArrayList<>();
            //得到过期的crash
            List<CrashBean> overTimesList = parseOverTimeCrashList(crashUploadList);
            // Expired uploads are deleted and removed from the candidate list before the per-row
            // rules run.
            cutList.addAll(overTimesList);
            crashUploadList.removeAll(overTimesList);
            Iterator<CrashBean> it = crashUploadList.iterator();
            while (it.hasNext()) {
                CrashBean record = it.next();
                //把太久以前的和一天前已上传且未merge的都删除
                if (record.exceptionTime < todayTimes - CrashManager.MAX_CRASH_AVAIL_RERIOD) {
                    // Rows older than MAX_CRASH_AVAIL_RERIOD before today's midnight are deleted
                    // whatever their upload or merge state.
                    it.remove();
                    cutList.add(record);
                } else if (record.isUploaded) {
                    //一天内已经上传的crash不再上传
                    if (record.exceptionTime >= (current - 86400000)) {
                        // Uploaded within the last day: left in the table but not returned, so it
                        // is not sent again.
                        it.remove();
                    } else if (!record.isMerged) {//一天前已经上传且未做merge的crash删除
                        it.remove();
                        cutList.add(record);
                    }
                } else {
                    // Example: an unuploaded row 30 hours old with uploadCount 3 is deleted, while
                    // the same row with uploadCount 2 stays for another attempt.
                    if (record.uploadCount >= 3 && record.exceptionTime < (current - 86400000)) {//一天前的重试过3次的crash删除
                        it.remove();
                        cutList.add(record);
                    }
                }
            }
            // All rows gathered in cutList are deleted with one statement.
            if (cutList.size() > 0) {
                removeCrashByCovers(cutList);
            }

            // Only the rows that survived pruning are decoded into full records.
            detailList = loadCrashDetail(crashUploadList);
            //更新发现版本crashDetailList
            if (detailList != null && detailList.size() > 0) {
                // Records whose crashProductVersion differs from the running app version are
                // deleted from the table and left out of the result.
                String version = ComInfoManager.getInstance().getAppVersion();
                Iterator<CrashDetailBean> ite = detailList.iterator();
                while (ite.hasNext()) {
                    CrashDetailBean bean = ite.next();
                    if (!version.equals(bean.crashProductVersion)) {
                        ite.remove();
                        oldCrashDetailList.add(bean);
                    }
                }
            }
            if (oldCrashDetailList.size() > 0) {
                removeCrashByDetails(oldCrashDetailList);
            }
            return detailList;
        }
        return null;
    }

    /**
     * Lets rqdListener know the crash handling has finished, gated by the same per-type switches
     * as handleUserCallback: types 0 and 1 need shouldCrashCallBack, types 3 and 9 need
     * shouldAnrCallBack, and any other type always passes.
     */
    public void onCrashHandleEnd(CrashDetailBean eupRecord) {
        switch (eupRecord.type) {
            case 0:
            case 1:
                if (!CrashManager.getInstance().shouldCrashCallBack()) {
                    return;
                }
                break;
            case 3:
            case 9:
                if (!CrashManager.getInstance().shouldAnrCallBack()) {
                    return;
                }
                break;
            default:
                break;
        }
        if (rqdListener != null) {
            ELog.debug("Calling 'onCrashHandleEnd' of RQD crash listener.");
            // The listener receives true only for type 1, the native case.
            rqdListener.onCrashHandleEnd(eupRecord.type == 1);
        }
    }

    /**
     * 立即上传单条crash.
     */
    public void uploadCrash(CrashDetailBean crash, long delay, boolean isSynch) {
        // Uploads a single crash when spot uploads are enabled. isSpot is true only for type 7,
        // and isSynch is passed both as the sync flag and as the force flag, so a synchronous spot
        // upload bypasses the throttle in doUploadCrash.
        if (!CrashManager.UPLOAD_SPOT_CRASH) {
            return;
        }
        ELog.info("try to upload right now");
        List<CrashDetailBean> list = new ArrayList<>();
        list.add(crash);
        doUploadCrash(list, delay, isSynch, crash.type == 7, isSynch);
    }

    //上传crash列表
    public void doUploadCrash(final List<CrashDetailBean> crashList, long delay, boolean isSynch, boolean isSpot, boolean isForceSyn) {
        //非上传进程，不需要发送消息
        if (!ComInfoManager.getCommonInfo(context).isUploadProcess) {
            return;
        }

        // The checks run in order: upload process, upload manager, throttle (skipped when forced),
        // synced strategy, reporting enabled by the server, and a non-empty list. Any failure
        // returns quietly, with no callback, so the records' upload state is unchanged.
        if (uploadManager == null) {
            return;
        }

        // The throttle is checked with CrashManager.MODULE_ID, while the posts below use the
        // static moduleId.
        if (!isForceSyn && !uploadManager.checkShouldUpload(CrashManager.MODULE_ID)) {
            return;
        }
        StrategyBean strategy = strategyManager.getStrategy();
        if (strategy == null) {
            ELog.warn("have not synced remote!");
            return;
        }
        if (!strategy.enableCrashReport) {
            ELog.warn("remote report is disable!");
            ELog.userInfo("[crash] server closed fireeye in this app. please check your appid if is correct, and re-install it");
            return;
        }
        if (crashList == null || crashList.size() == 0) {
            return;
        }
        try {
            // The strategy's crash URL is the primary target and StrategyBean.defaultCrashUrl the
            // backup.
            String url = strategy.crashUrl;
            String backUpUrl = StrategyBean.defaultCrashUrl;
            ExceptionUploadPackage eup = encodeExceptionUploadPackage(context, crashList, ComInfoManager.getInstance());
            if (eup == null) {
                ELog.warn("create eupPkg fail!");
                return;
            }
            //encode package bytes
            byte[] data = ProtocolHelper.encodeJceStruct(eup);
            if (data == null) {
                ELog.warn("send encode fail!");
                return;
            }
            //request package
            RequestPkg request = ProtocolHelper.encode2RequestPkg(context, 830, data);
            if (request == null) {
                ELog.warn("request package is null.");
                return;
            }

            //callback
            UploadListener listener = new UploadListener() {
                @Override
                public void onUploadStart(int command) {
                }

                @Override
                public void onUploadEnd(int command, PerfResponsePkg response, long sendTotal, long outTotal, boolean suc, String errMsg) {
                    uploadFinished(suc, crashList);
                }
            };
            //upload data
            if (isSynch) {
                uploadManager.postSyncUploadTask(moduleId, request, url, backUpUrl, listener, delay, isSpot);
            } else {
                uploadManager.postAsyncUploadTask(moduleId, request, url, backUpUrl, listener, false);
            }
        } catch (Throwable t) {
            // An exception during encoding or posting is only logged; the listener never runs, so
            // uploadCount stays as it was.
            ELog.error("req cr error %s", t.toString());
            if (!ELog.error(t)) {
                t.printStackTrace();
            }
        }
    }

    /**
     * For every record, increments uploadCount and sets isUploaded to the outcome, then saves each
     * record through CrashManager. isUploaded is overwritten rather than combined, so a failed
     * attempt on a record that earlier succeeded sets it back to false.
     */
    public void uploadFinished(boolean isSuc, List<CrashDetailBean> original_all) {
        if (original_all != null && original_all.size() > 0) {
            ELog.debug("up finish update state %b", isSuc);
            for (CrashDetailBean record : original_all) {
                ELog.debug("pre uid:%s uc:%d re:%b me:%b", record.recordUId, record.uploadCount, record.isUploaded, record.isMerged);
                record.uploadCount++;
                record.isUploaded = isSuc;
                ELog.debug("set uid:%s uc:%d re:%b me:%b", record.recordUId, record.uploadCount, record.isUploaded, record.isMerged);
            }

            //更新DB中已经上传的crash极其信息
            for (CrashDetailBean record : original_all) {
                CrashManager.getInstance().saveCrash(record);
            }
            ELog.debug("update state size %d", original_all.size());
        }

        if (!isSuc) {
            ELog.userInfo("[crash] upload fail.");
        }
    }

    //处理发生异常后，调用APP的onCrashHandleStart、onCrashHandleStart2GetExtraDatas等方法。
    public boolean handleUserCallback(CrashDetailBean eupRecord) {

        // Runs the app's crash callbacks to gather extra data into eupRecord before it is saved.
        // It maps the record type to a callback type (0→0, 1→2, 2→1, 4→3, 3 and 9→4, 5→5, 6→6,
        // 7→7) and publishes Java, native and ANR descriptions through CrashPublisher. Types that
        // are switched off or unknown return true at once. The method returns false only when
        // rqdListener.onCrashSaving returns false; every other path, including exceptions thrown
        // by callbacks, returns true.
        int callbackType;
        boolean isNative;
        String exceptionType;
        String exceptionMsg;
        String exceptionAddr;
        String exceptionStack;
        long exceptionTime;
        String userId;
        String deviceId;
        String recordId;
        String processName;
        String threadName;
        Map<String, String> map = null;

        // A null record, or having neither listener, returns true with no callbacks and nothing
        // published.
        if (eupRecord == null) {
            return true;
        }
        if (fireeyeListener == null && rqdListener == null) {
            return true;
        }
        try {
            // Each gate is checked before publishing, so a switched-off type is neither published
            // nor passed to listeners.
            switch (eupRecord.type) {
                case 0:
                    if (!CrashManager.getInstance().shouldCrashCallBack()) {
                        return true;
                    }
                    callbackType = 0;
                    isNative = false;
                    CrashPublisher.INSTANCE.publishJavaCrash(new CrashDesc(eupRecord.recordUId,
                            eupRecord.exceptionType, eupRecord.exceptionMsg, eupRecord.exceptionStack));
                    break;
                case 1:
                    if (!CrashManager.getInstance().shouldCrashCallBack()) {
                        return true;
                    }
                    callbackType = 2;
                    isNative = true;
                    CrashPublisher.INSTANCE.publishNativeCrash(new CrashDesc(eupRecord.recordUId,
                            eupRecord.exceptionType, eupRecord.exceptionMsg, eupRecord.exceptionStack));
                    break;
                case 2:
                    callbackType = 1;
                    isNative = false;
                    break;
                case 4:
                    if (!CrashManager.getInstance().shouldU3dCallBack()) {
                        return true;
                    }
                    callbackType = 3;
                    isNative = false;
                    break;
                case 3:
                case 9:
                    if (!CrashManager.getInstance().shouldAnrCallBack()) {
                        return true;
                    }
                    callbackType = 4;
                    isNative = false;
                    CrashPublisher.INSTANCE.publishAnr(new CrashDesc(eupRecord.recordUId,
                            eupRecord.exceptionType, eupRecord.exceptionMsg, eupRecord.exceptionStack));

                    break;
                case 5:
                    if (!CrashManager.getInstance().shouldJsCallBack()) {
                        return true;
                    }
                    callbackType = 5;
                    isNative = false;
                    break;
                case 6:
                    if (!CrashManager.getInstance().shouldLuaCallBack()) {
                        return true;
                    }
                    callbackType = 6;
                    isNative = false;
                    break;
                case 7:
                    callbackType = 7;
                    isNative = false;
                    break;
                default:
                    return true;

            }

            // Recomputed from the type; it matches the switch, since only type 1 sets isNative
            // there.
            isNative = (eupRecord.type == 1);
            exceptionType = eupRecord.exceptionType;
            exceptionAddr = eupRecord.exceptionAddr;
            exceptionMsg = eupRecord.exceptionMsg;
            exceptionStack = eupRecord.exceptionStack;
            exceptionTime = eupRecord.exceptionTime;
            userId = eupRecord.userId;
            deviceId = eupRecord.deviceId;
            recordId = eupRecord.recordUId;
            processName = eupRecord.processName;
            threadName = eupRecord.threadName;

            //由APP实现onCrashHandleStart接口，存储额外的内容
            if (rqdListener != null) {
                // If onCrashHandleStart throws, the error is logged and the extra-message call
                // still runs.
                ELog.debug("Calling 'onCrashHandleStart' of RQD crash listener.");
                try {
                    rqdListener.onCrashHandleStart(isNative);
                } catch (Throwable e) {
                    if (!ELog.warn(e)) {
                        e.printStackTrace();
                    }
                }
                ELog.debug("Calling 'getCrashExtraMessage' of RQD crash listener.");
                String extraMsg = "";
                try {
                    extraMsg = rqdListener.getCrashExtraMessage(isNative, exceptionType, exceptionAddr, exceptionStack, -1234567890, exceptionTime);
                } catch (Throwable throwable) {
                    // When getCrashExtraMessage throws, the thrower's stack text is stored as the
                    // user message instead.
                    extraMsg = com.lordaren.fireeye.crash.crashmodule.util.Utils.getWholeStack(throwable.getStackTrace());
                    if (!ELog.warn(throwable)) {
                        throwable.printStackTrace();
                    }
                }
                // A non-null message, even an empty one, becomes the single "userData" entry; null
                // leaves no user map.
                if (extraMsg != null) {
                    //存储APP自定义消息
                    map = new HashMap<String, String>(1);
                    map.put("userData", extraMsg);
                } else {
                    map = null;
                }
            } else {
                // fireeyeListener is consulted only when rqdListener is absent, and its returned
                // map is used as is.
                if (fireeyeListener != null) {
                    ELog.debug("Calling 'onCrashHandleStart' of FireEye crash listener.");
                    //由APP实现onCrashHandleStart接口，存储额外的内容
                    map = fireeyeListener.onCrashHandleStart(callbackType, eupRecord.exceptionType, eupRecord.exceptionMsg, eupRecord.exceptionStack);
                }
            }

            //使用APP自定义Map合并
            if (map != null && map.size() > 0) {
                // Copies the map into a LinkedHashMap after sanitizing it: entries whose key
                // passes Utils.isEmpty are skipped, keys are cut to their first 100 characters and
                // long values keep their last 30000 characters.
                eupRecord.userDatas = new LinkedHashMap<String, String>(map.size());
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (Utils.isEmpty(entry.getKey())) {
                        continue;
                    }
                    String key = entry.getKey();
                    // Example: a 120-character key is stored as its first 100 characters; two keys
                    // that share those first 100 characters collide and the later one wins.
                    if (key.length() > 100) {
                        key = key.substring(0, 100);
                        ELog.warn("setted key length is over limit %d substring to %s", 100, key);
                    }

                    String value;
                    // Values that pass Utils.isEmpty, or have at most 30000 characters, are kept
                    // whole through string concatenation, which turns a null into the text "null".
                    if (Utils.isEmpty(entry.getValue()) || entry.getValue().length() <= 30000) {
                        value = "" + entry.getValue();
                    } else {
                        // Example: a value of 30005 characters becomes substring(5), keeping the
                        // tail from index 5 to 30004.
                        value = entry.getValue().substring(entry.getValue().length() - 30000);
                        ELog.warn("setted %s value length is over limit %d substring", key, 30000);
                    }

                    eupRecord.userDatas.put(key, value);
                    ELog.info("add setted key %s value size:%d", key, value.length());
                }
            }

            ELog.info("[crash callback] start user's callback:onCrashHandleStart2GetExtraDatas()");
            // Extra bytes follow the same precedence: rqdListener first, otherwise
            // fireeyeListener.
            byte[] tmp_extraDatas = null;
            if (rqdListener != null) {
                ELog.debug("Calling 'getCrashExtraData' of RQD crash listener.");
                try {
                    //由APP实现getCrashExtraData接口，存储额外的内容
                    tmp_extraDatas = rqdListener.getCrashExtraData(isNative, exceptionType, exceptionAddr, exceptionStack, -1234567890, exceptionTime);
                } catch (Throwable e) {
                    // A throwing getCrashExtraData is replaced by its stack text encoded as UTF-8.
                    tmp_extraDatas = com.lordaren.fireeye.crash.crashmodule.util.Utils.getWholeStack(e.getStackTrace()).getBytes("utf-8");
                    if (!ELog.warn(e)) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (fireeyeListener != null) {
                    ELog.debug("Calling 'onCrashHandleStart2GetExtraDatas' of FireEye crash listener.");
                    //由APP实现onCrashHandleStart2GetExtraDatas接口，存储额外的内容
                    tmp_extraDatas = fireeyeListener.onCrashHandleStart2GetExtraDatas(callbackType, eupRecord.exceptionType, eupRecord.exceptionMsg, eupRecord.exceptionStack);
                }
            }

            // The bytes are stored first and then cut to their first 30000 bytes when longer,
            // unlike the string values above, which keep their tail; the log that follows reports
            // the length before cutting.
            eupRecord.userExtraByteDatas = tmp_extraDatas;
            if (tmp_extraDatas != null) {
                if (tmp_extraDatas.length > 30000) {
                    ELog.warn("extra bytes size %d is over limit %d will drop over part", tmp_extraDatas.length, 30000);
                    eupRecord.userExtraByteDatas = Arrays.copyOf(tmp_extraDatas, 30000);
                }
                ELog.info("add extra bytes %d ", tmp_extraDatas.length);
            }
            if (rqdListener != null) {
                ELog.debug("Calling 'onCrashSaving' of RQD crash listener.");
                // A false from onCrashSaving is the one case where the method returns false.
                if (!rqdListener.onCrashSaving(isNative, exceptionType, exceptionMsg, exceptionAddr, exceptionStack, -1234567890, exceptionTime, userId, deviceId, recordId, processName, threadName)) {
                    ELog.warn("Crash listener 'onCrashSaving' return 'false' thus will not handle this crash.");
                    return false;
                }
            }
        } catch (Throwable th2) {
            // Any exception from the steps above is logged and the method still returns true, so
            // what was already stored on eupRecord stays there.
            ELog.warn("crash handle callback something wrong! %s", th2.getClass().getName());
            if (!ELog.warn(th2)) {
                th2.printStackTrace();
            }
        }
        return true;
    }

    /* ---------- CR DB OPERATION ---------- */

    protected ContentValues encodeCrashDetailBean(final CrashDetailBean bean) {
        // Builds the row for "t_cr": the columns _tm, _s1, _up, _me and _uc mirror the fields that
        // decode2CrashBean reads back, and _dt holds the whole record marshalled as a Parcelable
        // blob. Returns null for a null bean or when marshalling fails.
        if (bean == null) {
            return null;
        }
        try {
            ContentValues values = new ContentValues();
            // _id is written only when positive, so a new record gets an id assigned by the table
            // while a stored one replaces its own row.
            if (bean._id > 0) {
                values.put("_id", bean._id);
            }
            values.put("_tm", bean.exceptionTime);
            values.put("_s1", bean.stackHash);
            values.put("_up", (bean.isUploaded ? 1 : 0));
            values.put("_me", bean.isMerged ? 1 : 0);
            values.put("_uc", bean.uploadCount);
            values.put("_dt", Utils.marshall(bean));

            return values;
        } catch (Throwable throwable) {
            if (!ELog.warn(throwable)) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    protected CrashDetailBean decode2CrashDetailBean(Cursor c) {
        if (c == null) {
            return null;
        }
        try {
            int index = c.getColumnIndex("_dt");
            // A null blob is reported as null, and loadCrashDetail then deletes that row.
            byte[] raw_bytes = c.getBlob(index);
            if (raw_bytes == null) {
                return null;
            }
            long pk_id = c.getLong(c.getColumnIndex("_id"));
            CrashDetailBean record = Utils.unmarshall(raw_bytes, CrashDetailBean.CREATOR);
            if (record != null) {
                // The row id is set after unmarshalling, so the table's _id column decides the
                // record's id rather than any value inside the blob.
                record._id = pk_id;
            }
            return record;
        } catch (Throwable throwable) {
            if (!ELog.warn(throwable)) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    public void saveCrash(final CrashDetailBean bean) {
        if (bean == null) {
            return;
        }
        //将数据转换成ContentValues
        ContentValues values = encodeCrashDetailBean(bean);
        if (values != null) {
            //replace item right now.
            long row_id = DbManager.getInstance().replace("t_cr", values, null, true);
            // A successful replace writes the row id back into the bean, which the merge code
            // later relies on when it compares ids.
            if (row_id >= 0) {
                ELog.debug("insert %s success!", "t_cr");
                bean._id = row_id;
            }
        }
        // The copy to external storage runs even when encoding or the database write failed, and
        // its boolean result is ignored.
        if (CrashManager.IS_CRASH_STORE_SDCARD) {
            saveStacksToSdCard(bean);
        }
    }

    /**
     * Loads full records for the given index rows with one "_id in (...)" query; example: ids 4
     * and 7 give "_id in (4,7)". Rows whose blob cannot be decoded are collected and deleted in
     * the same call. Returns null for null or empty input, a null cursor or any exception, and
     * otherwise a list that may be empty.
     */
    public List<CrashDetailBean> loadCrashDetail(List<CrashBean> crashList) {

        //get all ids
        if (crashList == null || crashList.size() == 0) {
            return null;
        }
        StringBuilder temp = new StringBuilder();
        temp.append("_id").append(" in ").append("(");
        for (CrashBean crash : crashList) {
            //just append id for sql in mode
            temp.append(crash.id).append(",");
        }
        // The input is non-empty here, so there is always a trailing comma to remove before the
        // closing parenthesis.
        temp = (temp.toString().contains(",") ? new StringBuilder(temp.substring(0, temp.lastIndexOf(","))) : temp);

        //count of illegal record, which will be deleted
        int deletedRecordCount = 0;

        String selection = temp.append(")").toString();
        // The builder is cleared and reused to build the delete selection for rows that fail to
        // decode.
        temp.setLength(0);
        //query
        Cursor c = null;
        try {
            c = DbManager.getInstance().query("t_cr", null, selection, null, null, true);
            if (c == null) {
                return null;
            }
            List<CrashDetailBean> recordList = new ArrayList<>();

            //decode
            temp.append("_id").append(" in ").append("(");
            while (c.moveToNext()) {
                CrashDetailBean record = decode2CrashDetailBean(c);
                if (record != null) {
                    recordList.add(record);
                } else {
                    try {
                        // The id is read separately because decode2CrashDetailBean returned null;
                        // if even the id cannot be read the row is only logged and stays in the
                        // table.
                        long id = c.getLong(c.getColumnIndex("_id"));
                        temp.append(id).append(",");
                        deletedRecordCount++;
                    } catch (Throwable throwable) {
                        ELog.warn("unknown id!");
                    }
                }
            }
            //add ")" to construct a SQL with in mode
            selection = (temp.toString().contains(",") ? new StringBuilder(temp.substring(0, temp.lastIndexOf(","))) : temp).append(")").toString();

            // With no illegal rows the selection would be "_id in ()", but it is used only when at
            // least one id was added.
            if (deletedRecordCount > 0) {
                //delete all illegal data
                int del = DbManager.getInstance().delete("t_cr", selection, null, null, true);
                ELog.warn("deleted %s illegal data %d", "t_cr", del);
            }
            return recordList;
        } catch (Throwable th) {
            if (!ELog.warn(th)) {
                th.printStackTrace();
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    protected CrashBean decode2CrashBean(Cursor c) {
        if (c == null) {
            return null;
        }
        try {
            // Reads only the small index columns and never touches the blob; any read failure
            // returns null, and loadCrash then deletes the row.
            CrashBean bean = new CrashBean();
            bean.id = c.getLong(c.getColumnIndex("_id"));
            bean.exceptionTime = c.getLong(c.getColumnIndex("_tm"));
            bean.stackHash = c.getString(c.getColumnIndex("_s1"));
            bean.isUploaded = (c.getInt(c.getColumnIndex("_up")) == 1);
            bean.isMerged = (c.getInt(c.getColumnIndex("_me")) == 1);
            bean.uploadCount = c.getInt(c.getColumnIndex("_uc"));
            return bean;
        } catch (Throwable th) {
            if (!ELog.warn(th)) {
                th.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns an index row for every decodable row in "t_cr" and deletes the rows that fail to
     * decode. Null is returned only for a null cursor, and an empty table gives an empty list.
     * When an exception occurs midway, the rows decoded so far are returned.
     */
    public List<CrashBean> loadCrash() {

        List<CrashBean> list = new ArrayList<CrashBean>();
        Cursor cursor = null;
        String selection = null;
        StringBuilder stringBuilder = null;
        //count of illegal record, which will be deleted
        int refuseRecordCount = 0;

        try {
            // The projection leaves out _dt, so no record blob is loaded here.
            String[] projection = new String[]{"_id", "_tm", "_s1", "_up", "_me", "_uc"};
            cursor = DbManager.getInstance().query("t_cr", projection, null, null, null, true);
            if (cursor == null) {
                return null;
            }
            // An empty table returns before any delete selection is built.
            if (cursor.getCount() < 1) {
                return list;
            }
            //decode
            stringBuilder = new StringBuilder();
            stringBuilder.append("_id").append(" in ").append("(");
            while (cursor.moveToNext()) {
                CrashBean record = decode2CrashBean(cursor);
                if (record != null) {
                    list.add(record);
                } else {
                    try {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        stringBuilder.append(id).append(",");
                        refuseRecordCount++;
                    } catch (Throwable throwable) {
                        ELog.warn("unknown id!");
                    }
                }
            }
            //add ")" to construct a SQL with in mode
            stringBuilder = (stringBuilder.toString().contains(",") ? new StringBuilder(stringBuilder.substring(0, stringBuilder.lastIndexOf(","))) : stringBuilder).append(")");
            selection = stringBuilder.toString();
            stringBuilder.setLength(0);


            // Rows are deleted only when at least one id was gathered, so the "_id in ()" form is
            // never sent.
            if (refuseRecordCount > 0) {
                int del = DbManager.getInstance().delete("t_cr", selection, null, null, true);
                ELog.warn("deleted %s illegal data %d", "t_cr", del);
            }
        } catch (Throwable ex) {
            if (!ELog.warn(ex)) {
                ex.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes rows by the id of each index row, ignoring the other fields; example: ids 2 and 9
     * give "_id in (2,9)". Null or empty input deletes nothing, and failures are only logged.
     */
    public void removeCrashByCovers(List<CrashBean> coverList) {

        String selection;
        if (coverList == null || coverList.size() == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_id").append(" in ").append("(");
        for (CrashBean crash : coverList) {
            stringBuilder.append(crash.id).append(",");
        }
        // The list is non-empty here, so the last comma always exists and is cut before the
        // closing parenthesis.
        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.lastIndexOf(",")));
        stringBuilder.append(")");
        selection = stringBuilder.toString();
        stringBuilder.setLength(0);
        try {
            int del = DbManager.getInstance().delete("t_cr", selection, null, null, true);
            ELog.debug("deleted %s data %d", "t_cr", del);
        } catch (Throwable ex) {
            if (!ELog.warn(ex)) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the topNum rows with the smallest _id values through a subquery; example: 5 gives
     * "_id in (SELECT _id FROM t_cr order by _id limit 5)". A value of zero or less does nothing.
     */
    public void removeTopNumCrash(int topNum) {
        if (topNum <= 0) {
            return;
        }
        String selection;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_id").append(" in ").append("(");
        stringBuilder.append("SELECT ").append("_id").append(" FROM ").append("t_cr").append(" order by ").append("_id").append(" limit ").append(topNum).append(")");
        selection = stringBuilder.toString();
        stringBuilder.setLength(0);
        try {
            int del = DbManager.getInstance().delete("t_cr", selection, null, null, true);
            ELog.debug("deleted first record %s data %d", "t_cr", del);
        } catch (Throwable ex) {
            if (!ELog.warn(ex)) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes rows by joining " or _id = n" terms; substring(4) strips the leading " or ".
     * Example: ids 3 and 8 give "_id = 3 or _id = 8". Null or empty input returns before building
     * the selection.
     */
    public void removeCrashByDetails(List<CrashDetailBean> detailList) {
        try {
            if (detailList == null || detailList.size() == 0) {
                return;
            }
            StringBuilder ids = new StringBuilder();
            for (CrashDetailBean bean : detailList) {
                ids.append(" or ").append("_id").append(" = ").append(bean._id);
            }

            String selection;
            selection = ids.toString();
            selection = selection.length() > 0 ? selection.substring(4) : selection;
            ids.setLength(0);
            int del = DbManager.getInstance().delete("t_cr", selection, null, null, true);
            ELog.debug("deleted %s data %d", "t_cr", del);
        } catch (Throwable ex) {
            if (!ELog.warn(ex)) {
                ex.printStackTrace();
            }
        }
    }

    /* ---------- CR DB OPERATION END ---------- */

    public static ExceptionUpload encodeExceptionUpload(Context context, CrashDetailBean bean, ComInfoManager info) {
        // Converts one record into the upload struct: a type code, the exception fields, plugins,
        // the occurrence count, file attachments, the device and page values in valueMap, and the
        // user data. Returns null if any argument is null. Attachments are created lazily and
        // gathered into one list.
        if (context == null || bean == null || info == null) {
            ELog.warn("enExp args == null");
            return null;
        }

        ExceptionUpload upload = new ExceptionUpload();
        // Merged records get the "2xx" code and single ones "1xx"; types 3 and 9 share one code,
        // type 6 maps to "206"/"106" and type 5 to "207"/"107". Example: a merged type 1 gives
        // "201". An unknown type is logged and the type field is left unset.
        switch (bean.type) {
            case 0: {
                upload.type = bean.isMerged ? "200" : "100";
                break;
            }
            case 1: {
                upload.type = bean.isMerged ? "201" : "101";
                break;
            }
            case 2: {
                upload.type = bean.isMerged ? "202" : "102";
                break;
            }
            case 3:
            case 9: {
                upload.type = bean.isMerged ? "203" : "103";
                break;
            }
            case 4: {
                upload.type = bean.isMerged ? "204" : "104";
                break;
            }
            case 6: {
                upload.type = bean.isMerged ? "206" : "106";
                break;
            }
            case 5: {
                upload.type = bean.isMerged ? "207" : "107";
                break;
            }
            case 7: {
                upload.type = bean.isMerged ? "208" : "108";
                break;
            }
            default: {
                ELog.error("crash type error! %d", bean.type);
                break;
            }
        }
        upload.crashTime = bean.exceptionTime;
        upload.expName = bean.exceptionType;
        upload.expMessage = bean.exceptionMsg;
        upload.expAddr = bean.exceptionAddr;
        upload.callStack = bean.exceptionStack;
        upload.allStacks = bean.allThreadStacks;
        upload.expuid = bean.recordUId;
        // session and appInfo are always sent as null.
        upload.session = null;
        upload.userid = bean.userId;
        upload.deviceId = bean.deviceId;
        upload.crashThread = bean.threadName;
        upload.appInfo = null;
        ELog.debug("libInfo %s", upload.libInfos);
        //plugins
        ArrayList<AppInfo> plugins;
        // Each plugin's id, uuid and version become one AppInfo; the map keys are not used.
        if (bean.pluginList != null && bean.pluginList.size() > 0) {
            plugins = new ArrayList<AppInfo>();
            for (Iterator<?> iter = bean.pluginList.entrySet().iterator(); iter.hasNext(); ) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, PlugInBean> record = (Map.Entry<String, PlugInBean>) iter.next();
                AppInfo plugin = new AppInfo();
                plugin.name = record.getValue().plugInId;
                plugin.UUID = record.getValue().plugInUuid;
                plugin.ver = record.getValue().plugInVersion;
                plugins.add(plugin);
            }
            upload.plugins = plugins;
        }

        // The reported count is the base occurrence plus every merged time; an unmerged record
        // reports 1.
        upload.crashCount = bean.mergedCount + 1;
        //添加附件
        if (bean.isMerged) {
            // The newline-separated list of merged times is sent as "alltimes.txt" whenever it is
            // non-empty.
            if (bean.mergedTimes != null && bean.mergedTimes.length() > 0) {
                if (upload.attaches == null) {
                    upload.attaches = new ArrayList<Attachment>();
                }
                try {
                    upload.attaches.add(new Attachment((byte) 1, "alltimes.txt", bean.mergedTimes.getBytes("utf-8")));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset that every Java platform must support, so this branch is
                    // not expected to run; if it did, attaches would be reset to null and the
                    // earlier entries dropped.
                    e.printStackTrace();
                    upload.attaches = null;
                }
            }
            ELog.debug("crashcount:%d sz:%d", upload.crashCount, upload.attaches != null ? upload.attaches.size() : 0);
        }
        //添加附件
        if (bean.sysLog != null) {
            // Text logs become kind 1 attachments named after their source: sysLog as "log.txt"
            // and jniLog as "jniLog.txt".
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            try {
                upload.attaches.add(new Attachment((byte) 1, "log.txt", bean.sysLog.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                upload.attaches = null;
            }
        }

        //jni log
        if (bean.jniLog != null) {
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            try {
                upload.attaches.add(new Attachment((byte) 1, "jniLog.txt", bean.jniLog.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                upload.attaches = null;
            }
        }

        //add java crash info to a single file.
        if (!Utils.isEmpty(bean.crashInfos)) {
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            Attachment crashInfos = null;
            try {
                crashInfos = new Attachment((byte) 1, "crashInfos.txt", bean.crashInfos.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (crashInfos != null) {
                ELog.debug("attach crash infos");
                upload.attaches.add(crashInfos);
            }
        }
        // The file at backupRecordPath is zipped through encodeZipAttachment; if zipping fails,
        // nothing is attached.
        if (bean.backupRecordPath != null) {
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            Attachment record = encodeZipAttachment("backupRecord.zip", context, bean.backupRecordPath);
            if (record != null) {
                ELog.debug("attach backup record");
                upload.attaches.add(record);
            }
        }

        //添加日志附件
        if (bean.userLog != null && bean.userLog.length > 0) {
            // userLog bytes are attached as they are, with the same kind value 2 that
            // encodeZipAttachment uses for its archives.
            Attachment userTrace = new Attachment((byte) 2, "fireeyelog.zip", bean.userLog);
            ELog.debug("attach user log");
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            upload.attaches.add(userTrace);
        }


        // Types 3 and 9 add the ANR data: the message stored under "FIREEYE_CR_01", the file at
        // nativeTombPath as "trace.zip", and any method, CPU and looper trace files, each zipped
        // separately.
        if (bean.type == 3 || bean.type == 9) {
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            ELog.debug("crashBean.anrMessages:%s", bean.anrMessages);
            if (bean.anrMessages != null && bean.anrMessages.containsKey("FIREEYE_CR_01")) {
                try {
                    // An empty message is skipped, so only text with content is attached.
                    if (!TextUtils.isEmpty(bean.anrMessages.get("FIREEYE_CR_01"))) {
                        upload.attaches.add(new Attachment((byte) 1, "anrMessage.txt", bean.anrMessages.get("FIREEYE_CR_01").getBytes("utf-8")));
                        ELog.debug("attach anr message");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    upload.attaches = null;
                }
                // The ANR message stays in the bean after it is attached, so encoding the same bean
                // again attaches it again.
            }
            if (bean.nativeTombPath != null) {
                Attachment attachment = encodeZipAttachment("trace.zip", context, bean.nativeTombPath);
                if (attachment != null) {
                    ELog.debug("attach traces");
                    upload.attaches.add(attachment);
                }
            }

            if (!TextUtils.isEmpty(bean.methodTracePath)) {
                Attachment attachment = encodeZipAttachment("method_trace.zip", context, bean.methodTracePath);
                if (attachment != null) {
                    ELog.info("attach method trace");
                    upload.attaches.add(attachment);
                }
            }

            if (!TextUtils.isEmpty(bean.cpuInfoPath)) {
                Attachment attachment = encodeZipAttachment("cpu_trace.zip", context, bean.cpuInfoPath);
                if (attachment != null) {
                    ELog.info("attach cpu trace");
                    upload.attaches.add(attachment);
                }
            }

            if (!TextUtils.isEmpty(bean.looperMsgTracePath)) {
                Attachment attachment = encodeZipAttachment("looper_trace.zip", context, bean.looperMsgTracePath);
                if (attachment != null) {
                    ELog.info("attach looper msg trace");
                    upload.attaches.add(attachment);
                }
            }
        }

        // For type 1 the same nativeTombPath field is zipped as "tomb.zip" instead of "trace.zip".
        if (bean.type == 1) {
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            if (bean.nativeTombPath != null) {
                Attachment attachment = encodeZipAttachment("tomb.zip", context, bean.nativeTombPath);
                if (attachment != null) {
                    ELog.debug("attach tombs");
                    upload.attaches.add(attachment);
                }
            }
        }

        //附加页面轨迹数据
        if (info.pageTracingList != null && !info.pageTracingList.isEmpty()) {
            // Page trace steps are joined with no separator, so any line breaks must already be
            // part of each step.
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<>();
            }
            StringBuilder sb = new StringBuilder();
            for (String step : info.pageTracingList) {
                sb.append(step);
            }
            try {
                upload.attaches.add(new Attachment((byte) 1, "martianlog.txt", sb.toString().getBytes("utf-8")));
                ELog.debug("attach pageTracingList");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //添加用户数据
        if (bean.userExtraByteDatas != null && bean.userExtraByteDatas.length > 0) {
            // Non-empty extra bytes from the user callbacks are attached unchanged under
            // "userExtraByteData".
            if (upload.attaches == null) {
                upload.attaches = new ArrayList<Attachment>();
            }
            upload.attaches.add(new Attachment((byte) 1, "userExtraByteData", bean.userExtraByteDatas));
            ELog.debug("attach extraData");
        }

        // Every value is built with "" +, so null fields are sent as the text "null"; A22 and A25
        // both carry info.getDeviceId().
        upload.valueMap = new HashMap<String, String>();

        upload.valueMap.put("A9", "" + bean.availRam);
        upload.valueMap.put("A11", "" + bean.availRom);
        upload.valueMap.put("A10", "" + bean.availSdcard);
        upload.valueMap.put("A23", "" + bean.crashProductVersion);
        upload.valueMap.put("A7", "" + info.brand);
        upload.valueMap.put("A6", "" + info.getCpuName());
        upload.valueMap.put("A5", "" + info.getCpuType());
        upload.valueMap.put("A22", "" + info.getDeviceId());
        upload.valueMap.put("A2", "" + bean.totalRom);
        upload.valueMap.put("A1", "" + bean.totalRam);
        upload.valueMap.put("A24", "" + info.osVersion);
        upload.valueMap.put("A17", "" + bean.totalSdcard);
        upload.valueMap.put("A25", "" + info.getDeviceId());
        upload.valueMap.put("A15", "" + info.getCountryName());
        upload.valueMap.put("A13", "" + info.getIsRooted());
        upload.valueMap.put("A34", "" + bean.processName);
        if (info.rdmUuid != null) {
            upload.valueMap.put("productIdentify", "" + info.rdmUuid);
        }
        try {
            // romId is URL-encoded with UTF-8 before it is stored.
            upload.valueMap.put("A26", "" + URLEncoder.encode(bean.romId, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The sender fields and the isFromRecord flag are added only for type 1.
        if (bean.type == 1) {
            upload.valueMap.put("A27", "" + bean.sendingType);
            upload.valueMap.put("A28", "" + bean.sendingProcessName);
            upload.valueMap.put("A29", "" + bean.isFromRecord);
        }

        //report version
        upload.valueMap.put("A30", "" + bean.nativeRqdVersion);
        //app running info
        upload.valueMap.put("A18", "" + bean.launchTime);
        upload.valueMap.put("A36", "" + !bean.isFrontProcess);

        //page info
        upload.valueMap.put("F02", "" + info.resumeTime);
        upload.valueMap.put("F03", "" + info.pauseTime);
        upload.valueMap.put("F04", "" + info.getSessionId());
        upload.valueMap.put("F05", "" + info.lastSessionTime);
        upload.valueMap.put("F06", "" + info.currentPageName);
        upload.valueMap.put("F08", "" + info.manifestVersionName);
        upload.valueMap.put("F09", "" + info.manifestVersionCode);
        upload.valueMap.put("F10", "" + info.intervalOfColdLaunch);

        //user tag
        if (bean.userSceneTag >= 0) {
            // A negative scene tag means unset and is left out; C02 follows the same rule.
            upload.valueMap.put("C01", "" + bean.userSceneTag);
        }
        //server tag
        if (bean.serverSceneTag >= 0) {
            upload.valueMap.put("C02", "" + bean.serverSceneTag);
        }
        //user key value
        if (bean.userKeyValue != null && bean.userKeyValue.size() > 0) {
            // User keys get the "C03_" prefix and server keys "C04_", so the tag added in
            // handleCrashBean arrives as "C03_fire_eye_info".
            for (Iterator<?> iter = bean.userKeyValue.entrySet().iterator(); iter.hasNext(); ) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                upload.valueMap.put("C03_" + entry.getKey(), entry.getValue());
            }
        }
        //server key value
        if (bean.serverKeyValue != null && bean.serverKeyValue.size() > 0) {
            for (Iterator<?> iter = bean.serverKeyValue.entrySet().iterator(); iter.hasNext(); ) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                upload.valueMap.put("C04_" + entry.getKey(), entry.getValue());
            }
        }

        //user message
        upload.userMap = null;
        // userMap refers to the bean's userDatas map itself, so changes to one show in the other.
        if (bean.userDatas != null && bean.userDatas.size() > 0) {
            upload.userMap = bean.userDatas;
            ELog.info("setted message size %d", upload.userMap.size());
        }

        // The fourth value is the crash's distance from launch in whole seconds, computed as
        // (exceptionTime - launchTime) / 1000.
        ELog.debug("%s rid:%s sess:%s ls:%ds isR:%b isF:%b isM:%b isN:%b mc:%d ,%s ,isUp:%b ,vm:%d", bean.exceptionType, bean.recordUId, info.getSessionId(), (bean.exceptionTime - bean.launchTime) / 1000, bean.isFromRecord, bean.isFrontProcess, bean.isMerged, bean.type == 1, bean.mergedCount, bean.mergedTimes, bean.isUploaded, upload.valueMap.size());

        return upload;
    }

    /**
     * Builds one package with an ExceptionUpload for each record, in list order; null or empty
     * input and a null context or info give null.
     */
    public static ExceptionUploadPackage encodeExceptionUploadPackage(Context context, List<CrashDetailBean> l, ComInfoManager info) {
        if ((context == null) || (l == null) || (l.size() == 0) || info == null) {
            ELog.warn("enEXPPkg args == null!");
            return null;
        }
        ExceptionUploadPackage expPkg = new ExceptionUploadPackage();
        expPkg.list = new ArrayList<ExceptionUpload>();

        for (CrashDetailBean record : l) {
            // encodeExceptionUpload returns null only for a null record here, since context and
            // info were checked above; such a null would be added to the list as it is.
            expPkg.list.add(encodeExceptionUpload(context, record, info));
        }

        return expPkg;
    }

    //对崩溃信息，比如tomb、trace进行压缩存储
    public static Attachment encodeZipAttachment(String rawFileName, Context context, String sourcePath) {
        // Zips the file at sourcePath into a temp file in the cache directory named rawFileName,
        // reads the archive into memory and returns it as a kind 2 attachment with that name.
        // Returns null when an argument is null, zipping fails or reading throws. The temp file is
        // deleted in the finally block on every path that reaches it, so it never outlives the
        // call.
        Attachment result = null;

        if ((sourcePath == null) || (context == null)) {
            ELog.warn("rqdp{  createZipAttachment sourcePath == null || context == null ,pls check}");
            return null;
        }

        ELog.debug("zip %s", sourcePath);

        File source = new File(sourcePath);

        // The numeric argument to Utils.zipFile is passed as given; a false result stops here
        // before any read.
        File target = new File(context.getCacheDir(), rawFileName);
        //zip the source file.
        if (!Utils.zipFile(source, target, 5000)) {
            ELog.warn("zip fail!");
            return null;
        }
        //generate Attachment from file
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream baseInput = null;
        try {
            baseInput = new FileInputStream(target);
            byte[] ba = new byte[4 * 1024];
            int count = 0;
            // Copies in 4 KB chunks until read returns -1 at end of file.
            while ((count = baseInput.read(ba)) > 0) {
                baos.write(ba, 0, count);
                baos.flush();
            }

            byte[] read = baos.toByteArray();
            ELog.debug("read bytes :%d", read.length);
            result = new Attachment((byte) 2, target.getName(), read);
        } catch (Throwable th) {
            if (!ELog.warn(th)) {
                th.printStackTrace();
            }
            result = null;
        } finally {
            if (baseInput != null) {
                try {
                    baseInput.close();
                } catch (IOException e2) {
                    if (!ELog.warn(e2)) {
                        e2.printStackTrace();
                    }
                }
            }
            // Runs after the close, so the temp archive is removed whether or not the read
            // succeeded.
            if (target.exists()) {
                ELog.debug("del tmp");
                //delete the temp file.
                target.delete();
            }
        }
        return result;
    }

    /**
     * Appends a plain-text block for the crash (package, version, sdk, process, date, type,
     * message, stack and report id) to "fireeye_euplog.txt" under CrashManager.CRASH_STORE_PATH,
     * with the size cap CRASH_STORE_MAX_SIZE applied by Utils.saveFileOutside. Returns false on
     * any failure, including an unset path.
     */
    private boolean saveStacksToSdCard(CrashDetailBean crashBean) {
        try {
            ELog.debug("save eup logs");
            ComInfoManager infos = ComInfoManager.getInstance();
            String pkgName = infos.getAppId();
            String pkgVersion = infos.getAppVersion();
            String pkgProcess = crashBean.processName;
            String stackStr = String.format(Locale.US, "#--------\npackage:%s\nversion:%s\nsdk:%s\nprocess:%s\ndate:%s\ntype:%s\nmessage:%s\nstack:\n%s\neupID:%s\n", pkgName, pkgVersion, infos.sdkVersion, pkgProcess, Utils.parseDate(new Date(crashBean.exceptionTime)), crashBean.exceptionType, crashBean.exceptionMsg, crashBean.exceptionStack, crashBean.recordUId);
            String sdcard_path = null;
            if (CrashManager.CRASH_STORE_PATH != null) {
                File path = new File(CrashManager.CRASH_STORE_PATH);
                // If the configured path names an existing file, its parent directory is used, so
                // the log always sits next to that file.
                if (path.isFile()) {
                    path = path.getParentFile();
                }
                sdcard_path = path.getAbsolutePath() + "/fireeye_euplog.txt";
            } else {
                // An unset path is reported by throwing, which the catch below turns into a false
                // result.
                throw new IllegalArgumentException("the 'CRASH_STORE_PATH' was not set correctly");
            }
            Utils.saveFileOutside(sdcard_path, stackStr, CrashManager.CRASH_STORE_MAX_SIZE);
        } catch (Throwable th) {
            ELog.warn("rqdp{  save error} %s", th.toString());
            if (!ELog.warn(th)) {
                th.printStackTrace();
            }
            return false;
        }
        return true;
    }


    /**
     * Builds the same upload package as doUploadCrash but returns its serialized bytes, wrapped
     * with command value 630, instead of posting them. Null or empty input, or any encoding
     * failure, returns null without touching the records.
     */
    public byte[] getCrashUploadBytes(List<CrashDetailBean> list, boolean isSuccess) {
        //get all records
        if (list == null || list.size() == 0) {
            return null;
        }
        try {
            //generate upload package
            ExceptionUploadPackage eup = encodeExceptionUploadPackage(context, list, ComInfoManager.getInstance());
            if (eup == null) {
                ELog.warn("create eupPkg fail!");
                return null;
            }
            //encode package bytes
            byte[] bytes = ProtocolHelper.encodeJceStruct(eup);
            if (bytes == null) {
                ELog.warn("send encode fail!");
                return null;
            }
            //request package bytes
            RequestPkg request = ProtocolHelper.encode2RequestPkg(context, 630, bytes);
            // The whole RequestPkg is serialized, so the caller gets ready-to-send bytes.
            byte[] data = ProtocolHelper.encodeJceStruct(request);
            // The records' upload state is updated here with the caller's isSuccess flag, before
            // the caller sends anything; a later failure in this method would return null after
            // that update.
            uploadFinished(isSuccess, list);
            return data;
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Writes a framed crash summary to the error log; the report id, device and memory lines are
     * printed only when a record is given, and the stack is printed only when message is
     * non-empty.
     */
    public static void printCrashLog(String type, String time, String processName, String threadName, String message, CrashDetailBean eupRecord) {
        ComInfoManager infos = ComInfoManager.getInstance();
        if (infos == null) {
            return;
        }
        ELog.error("#++++++++++Record By FireEye++++++++++#");
        ELog.error("# You can use FireEye(http:\\\\fireeye.example) to get more Crash Detail!");
        ELog.error("# PKG NAME: %s", infos.boundId);
        ELog.error("# APP VER: %s", infos.getAppVersion());
        ELog.error("# SDK VER: %s", infos.sdkVersion);
        ELog.error("# LAUNCH TIME: %s", Utils.parseDate(new Date(ComInfoManager.getInstance().launchTime)));
        ELog.error("# CRASH TYPE: %s", type);
        ELog.error("# CRASH TIME: %s", time);
        ELog.error("# CRASH PROCESS: %s", processName);
        ELog.error("# CRASH THREAD: %s", threadName);
        if (null != eupRecord) {
            ELog.error("# REPORT ID: %s", eupRecord.recordUId);
            ELog.error("# CRASH DEVICE: %s %s", infos.deviceName, infos.getIsRooted() ? "ROOTED" : "UNROOT");
            ELog.error("# RUNTIME AVAIL RAM:%d ROM:%d SD:%d", eupRecord.availRam, eupRecord.availRom, eupRecord.availSdcard);
            ELog.error("# RUNTIME TOTAL RAM:%d ROM:%d SD:%d", eupRecord.totalRam, eupRecord.totalRom, eupRecord.totalSdcard);

            // A record with a sending type prints that line and skips the ANR message, even for
            // types 3 and 9.
            if (!Utils.isEmpty(eupRecord.sendingType)) {
                ELog.error("# EXCEPTION FIRED BY %s %s", eupRecord.sendingType, eupRecord.sendingProcessName);
            } else if (eupRecord.type == 3 || eupRecord.type == 9) {
                ELog.error("# EXCEPTION ANR MESSAGE:\n %s", eupRecord.anrMessages == null ? "null" : "" + eupRecord.anrMessages.get("FIREEYE_CR_01"));
            }
        }

        if (!Utils.isEmpty(message)) {
            ELog.error("# CRASH STACK: ");
            ELog.error(message);
        }
        ELog.error("#++++++++++++++++++++++++++++++++++++++++++#");
    }
}
