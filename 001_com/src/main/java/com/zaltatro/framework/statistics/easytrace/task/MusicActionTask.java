/*
 * Builds and sends statistics tasks for actions on songs. Each task adds media type, an optional
 * custom field and a selection-mode label to the inherited key list. buildTasks turns a song list
 * into MusicActionTaskData entries; sendTasks and sendTasksWithMode then build one trace per entry
 * on TaskExecutor and pass it to BackgroundServiceUtil.trackTask, skipping entries whose fo equals
 * one fixed literal. buildFromWrapper and sendWrapperTask do the same for one KGMusicWrapper on
 * StatisticsQueue, falling back to an MD5 of the file when the wrapper has no hash.
 * normalizeSourcePath rewrites source paths that end in one of two markers.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.MediaTypeUtil;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.statistics.StatisticsQueue;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.entity.MusicActionTaskData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicActionTask extends EasyTraceTask {
    /**
     * Stays null unless set, and then no "ivar5" key is added.
     */
    private SelectionMode selectionMode;
    /**
     * Always written as "ivar1"; it is 0 unless a caller or buildFromWrapper sets it.
     */
    public int mediaType;
    /**
     * Reported as "cus" only when non-empty and the task's event code is CUSTOM_SOURCE_ACTION's.
     */
    public String customData;

    @Override
    public ItemTask setSource(String source) {
        return withSource(source);
    }

    public MusicActionTask(Context context, EasyTraceIds easyTraceItem) {
        super(context, easyTraceItem);
    }

    public MusicActionTask(Context context, EasyTraceIds easyTraceItem, String source) {
        super(context, easyTraceItem, source);
    }

    /**
     * Calls super.setSource directly because this class's setSource override delegates here, so
     * calling it would recurse without end.
     */
    public MusicActionTask withSource(String pathTmp) {
        super.setSource(pathTmp);
        return this;
    }

    public MusicActionTask setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        this.mKeyValueList.add("sty", "音频");
        this.mKeyValueList.add("fs", "成功");
        this.mKeyValueList.add("ivar1", this.mediaType);
        if (!TextUtils.isEmpty(this.customData) && EasyTraceIds.CUSTOM_SOURCE_ACTION.getEventCode() == this.mItem.getEventCode()) {
            this.mKeyValueList.add("cus", this.customData);
        }
        // The guard is needed because a switch on a null enum throws NullPointerException.
        if (this.selectionMode != null) {
            switch (this.selectionMode) {
                case ALl:
                    this.mKeyValueList.add("ivar5", "全选");
                    break;
                case Single:
                    this.mKeyValueList.add("ivar5", "单选");
                    break;
                case Mutil:
                    this.mKeyValueList.add("ivar5", "多选");
                    break;
            }
        }
    }

    /**
     * A null list sends nothing. Mode is Single for exactly one entry and Mutil otherwise, and
     * every entry is reported with no cap. The loop runs later on the executor thread and reads
     * dataList at that time.
     */
    public static void sendTasks(final Context context, final EasyTraceIds path, final List<MusicActionTaskData> dataList, final String pathTmp) {
        if (dataList == null) {
            return;
        }
        final SelectionMode mode = dataList.size() == 1 ? SelectionMode.Single : SelectionMode.Mutil;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (MusicActionTaskData data : dataList) {
                    // Calling equals on the literal means a null fo is simply reported, not an
                    // error.
                    if (!"用户登录第一次同步".equals(data.fo)) {
                        BackgroundServiceUtil.trackTask(data.buildTrace(context, path, pathTmp).setSelectionMode(mode));
                    }
                }
            }
        });
    }

    public static void sendTasksWithMode(final Context context, final EasyTraceIds path, final List<MusicActionTaskData> dataList, final String pathTmp, SelectionMode _selectionMode) {
        if (dataList == null) {
            return;
        }
        // An explicit mode takes priority; with null the same size rule as sendTasks applies.
        final SelectionMode mode = _selectionMode == null ? dataList.size() == 1 ? SelectionMode.Single : SelectionMode.Mutil : _selectionMode;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int minSize = dataList.size();
                // For multi or full selections only 20 random entries are reported
                if ((mode == SelectionMode.ALl || mode == SelectionMode.Mutil) && minSize > 20) {
                    // Shuffles the caller's list in place. For example, 50 entries in Mutil mode
                    // are reordered and only the first 20 are reported, while 50 entries in Single
                    // mode are all reported in order.
                    Collections.shuffle(dataList);
                    minSize = 20;
                }
                for (int i = 0; i < minSize; i++) {
                    MusicActionTaskData data = (MusicActionTaskData) dataList.get(i);
                    if (!"用户登录第一次同步".equals(data.fo)) {
                        BackgroundServiceUtil.trackTask(data.buildTrace(context, path, pathTmp).setSelectionMode(mode));
                    }
                }
            }
        });
    }

    /**
     * A null source tag becomes "" before the media-type lookup. customData is taken only when the
     * wrapper has music. When the wrapper hash is empty, the hash is computed from the file and
     * may still end up null.
     */
    public static MusicActionTask buildFromWrapper(Context context, EasyTraceIds path, KGMusicWrapper wrapper) {
        MusicActionTask task = new MusicActionTask(context, path);
        String hash = wrapper.getSourceTag();
        if (hash == null) {
            hash = "";
        }
        task.mediaType = MediaTypeUtil.getMediaType(wrapper.getSourceType(), hash);
        task.setSn(String.valueOf(wrapper.getSn()));
        String sh = wrapper.getHash();
        if (wrapper.hasMusic()) {
            task.customData = wrapper.getMusic().getExtra();
        }
        if (TextUtils.isEmpty(sh)) {
            sh = calcMusicHash(wrapper.getKGFile());
        }
        task.setSh(sh);
        return task;
    }

    /**
     * Returns null when the file is null, its path is invalid or the file does not exist;
     * otherwise it returns the MD5 of the whole file. Reading the file happens inside the queued
     * runnables of sendWrapperTask.
     */
    private static String calcMusicHash(KGFile musicFile) {
        String hash = null;
        if (DebugLog.isDebug) {
            DebugLog.log("MusicActionTask.buildTask.musicWrapper.hash is empty");
        }
        if (musicFile != null) {
            String path = musicFile.getFilePath();
            if (FileUtils.isValidPath(path)) {
                FileHelper2 file = new FileHelper2(path);
                if (file.exists()) {
                    hash = Md5Helper.md5(file);
                    if (DebugLog.isDebug) {
                        DebugLog.log("MusicActionTask.buildTask.musicWrapper.calcMusicHash=" + hash);
                    }
                }
            }
        }
        return hash;
    }

    /**
     * Building, including any file hash, runs on StatisticsQueue. An empty pathTmp leaves the
     * source unset, because buildFromWrapper uses the constructor without one. A null mode leaves
     * selectionMode null, so no "ivar5" is sent.
     */
    public static void sendWrapperTask(final Context context, final EasyTraceIds type, final KGMusicWrapper wrapper, final String pathTmp, final SelectionMode mode) {
        StatisticsQueue.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicActionTask task = MusicActionTask.buildFromWrapper(context, type, wrapper);
                if (!TextUtils.isEmpty(pathTmp)) {
                    task.withSource(pathTmp);
                }
                if (mode != null) {
                    task.setSelectionMode(mode);
                }
                BackgroundServiceUtil.trackTask(task);
            }
        });
    }

    /**
     * A null list gives an empty list; otherwise there is one entry per song, in order.
     */
    public static ArrayList<MusicActionTaskData> buildTasks(List<? extends KGMusic> musicList) {
        ArrayList<MusicActionTaskData> ret = new ArrayList<>();
        if (musicList == null) {
            return ret;
        }
        for (KGMusic music : musicList) {
            ret.add(buildTask(music));
        }
        return ret;
    }

    /**
     * sn, fo, extra and timestamp are copied the same way in every branch; only the hash and mode
     * differ. Local songs with file info take both from the file info. Local songs without it, and
     * all other songs, use the song's own hash and a fixed mode of 2.
     */
    private static MusicActionTaskData buildTask(KGMusic music) {
        MusicActionTaskData data = new MusicActionTaskData();
        if (music instanceof LocalMusic) {
            LocalMusic local = (LocalMusic) music;
            if (local.getFileInfo() != null) {
                data.sh = local.getFileInfo().getHash();
                data.sn = String.valueOf(music.getSn());
                data.mode = MediaTypeUtil.getMediaType(local.getFileInfo().getSourceType(), local.getFileInfo().getSourceTag());
                data.fo = String.valueOf(music.getFo());
                data.extra = music.getExtra();
                data.timestamp = music.getTimestamp();
            } else {
                data.sh = local.getHash();
                data.sn = String.valueOf(music.getSn());
                data.mode = 2;
                data.fo = String.valueOf(music.getFo());
                data.extra = music.getExtra();
                data.timestamp = music.getTimestamp();
            }
        } else {
            data.sh = music.getHash();
            data.sn = String.valueOf(music.getSn());
            data.mode = 2;
            data.fo = String.valueOf(music.getFo());
            data.extra = music.getExtra();
            data.timestamp = music.getTimestamp();
        }
        return data;
    }

    /**
     * Input is returned unchanged unless it is non-empty, contains "/", and ends with one of the
     * two markers. The marker is stripped. The result is the first segment, then the second
     * segment, then a tag matching the marker, then the stripped path with its first "second
     * segment/" removed. Example: "A/B/C$%&主态" strips to "A/B/C", and lowerSource becomes "A/C",
     * giving "A/B/主态A/C".
     */
    public static String normalizeSourcePath(String pathTmp) {
        if (!TextUtils.isEmpty(pathTmp) && pathTmp.contains("/")) {
            if (pathTmp.endsWith("$%&主态") || pathTmp.endsWith("$%&客态")) {
                String normalizedSource = pathTmp.endsWith("$%&主态") ? pathTmp.replace("$%&主态", "") : pathTmp.replace("$%&客态", "");
                String[] arrPath2 = normalizedSource.split("/");
                // A path left with one segment, such as "A/$%&客态", which strips to "A/" and splits
                // to ["A"], is returned as given.
                if (arrPath2.length < 2) {
                    return pathTmp;
                }
                String outMostRegion = arrPath2[0];
                String topRegion = arrPath2[1];
                String lowerSource = normalizedSource.replaceFirst(topRegion + "/", "");
                StringBuilder sbPath = new StringBuilder(outMostRegion);
                sbPath.append("/");
                sbPath.append(topRegion);
                sbPath.append(pathTmp.endsWith("$%&主态") ? "/主态" : "/客态");
                sbPath.append(lowerSource);
                String normalizedSource2 = sbPath.toString();
                return normalizedSource2;
            }
            return pathTmp;
        }
        return pathTmp;
    }

    /**
     * Each value maps to its own "ivar5" label. sendTasks chooses only Single or Mutil, so ALl
     * comes only from callers.
     */
    public enum SelectionMode {
        Single,
        Mutil,
        ALl
    }
}
