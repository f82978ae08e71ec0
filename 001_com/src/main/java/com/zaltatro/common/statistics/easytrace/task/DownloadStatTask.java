/*
 * Reports a download start event in two steps. buildStatData turns a KGFile into a StatRecord,
 * storing the bitrate, file size, hash and mix id in its fields, and assembleKeyValueList later
 * turns that record into trace parameters. getQualityCode and getDuration are helpers used only
 * while building. A null file yields zero and empty values instead of failing.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.entity.StatRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;

public class DownloadStatTask extends ItemTask {
    private StatRecord statData;

    public DownloadStatTask(Context context, StatRecord StatRecord) {
        super(context, CommonEasyTraceIds.DOWNLOAD_START);
        this.statData = StatRecord;
    }

    @Override
    protected void assembleKeyValueList() {
        // With no record nothing at all is added, not even the base task's entries.
        if (this.statData != null) {
            super.assembleKeyValueList();
            DebugLog.log("", "下载开始统计===name:" + this.statData.getKey() + "" + this.statData.getName() + ",svar1:" + this.statData.getType() + "" + this.statData.getCode());
            String str = "";
            // Only type 5, which getQualityCode gives for Hi-Res files, maps to "Hi-Res". Values
            // outside 3 to 6, including the passed-through viper codes, keep the label set just
            // above.
            switch (this.statData.getType()) {
                default:
                    break;
                case 3:
                    str = "";
                    break;
                case 4:
                    str = "";
                    break;
                case 5:
                    str = "Hi-Res";
                    break;
                case 6:
                    str = "";
                    break;
            }
            this.mKeyValueList.addIntParam("", this.statData.getCount());
            this.mKeyValueList.addStringParam("", this.statData.getName());
            this.mKeyValueList.addStringParam("", this.statData.getTitle());
            mKeyValueList.addStringParam("svar1", str);
            // The "ss" entry carries the file size, because buildStatData stores the size with
            // setSendTime.
            this.mKeyValueList.addLongParam("ss", this.statData.getSendTime());
            this.mKeyValueList.addStringParam("", this.statData.getKey());
            // Values above 10000 are scaled down by 1000, so 320000 is sent as 320, while 320 is
            // sent unchanged.
            if (this.statData.getCode() > 10000) {
                this.mKeyValueList.addLongParam("", this.statData.getCode() / 1000);
            } else {
                this.mKeyValueList.addLongParam("", this.statData.getCode());
            }
            this.mKeyValueList.addStringParam("", this.statData.getUrl());
            this.mKeyValueList.addStringParam("ivar1", UserVipHelper.getVipLevel() + "");
            this.mKeyValueList.addStringParam("svar2", this.statData.getContent());
        }
    }

    /**
     * Field roles in the record are: code holds the bitrate, send time the file size, end time the
     * mix id from getDuration, and key the file name joined to the extension with a dot. Count is
     * stored as given.
     */
    public static StatRecord buildStatData(KGFile file, int count) {
        String ahash = "";
        int fileQuality = getQualityCode(file);
        StatRecord statData = new StatRecord();
        statData.setCode(file == null ? 0 : file.getBitrate());
        statData.setSendTime(file == null ? 0 : file.getFileSize());
        statData.setKey(file == null ? "" : file.getFileName() + "." + file.getExtension());
        statData.setName(file == null ? "" : file.getDisplayName());
        statData.setType(fileQuality);
        statData.setCount(count);
        statData.setEndTime(getDuration(file));
        // 取hash中“-”之前的部分
        if (file != null && file.getFullHash() != null) {
            // For a hash such as abc-123 the url becomes abc. A hash without a dash is used whole,
            // and a missing or empty hash becomes nohash.
            String s = file.getFullHash();
            if (s.split("-") != null && s.length() > 0) {
                ahash = s.split("-")[0];
            }
        }
        if (TextUtils.isEmpty(ahash)) {
            statData.setUrl("nohash");
        } else {
            statData.setUrl(ahash);
        }
        statData.setTitle("");
        // The content field is filled only when a download task exists for the file id; otherwise
        // it keeps the record's default.
        DownloadTask downloadTask = file == null ? null : DownloadTaskDao.queryTaskByFileId(file.getFileId());
        if (downloadTask != null) {
            statData.setContent(downloadTask.getContent());
        }
        return statData;
    }

    /**
     * Returns the file's mix id when it is positive; otherwise it looks one up from the album id
     * parsed as an int together with the hash. A non-numeric album id leaves the non-positive mix
     * id as the result, and a null file gives 0.
     */
    private static long getDuration(KGFile file) {
        long l = 0;
        if (file != null) {
            l = file.getMixId();
            if (l <= 0) {
                String str = file.getAlbumId();
                if (!TextUtils.isEmpty(str)) {
                    try {
                        l = SongDao.findMixIdByAlbumAndHash(Integer.parseInt(str), file.getHash());
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return l;
    }

    /**
     * Maps the file's AudioQuality code to a rank from 1 for low to 6 for DSD. The two viper
     * qualities return their own code unchanged, and any unmatched code gives 0. A null file is
     * checked as -1.
     */
    private static int getQualityCode(KGFile file) {
        int i = 0;
        int j;
        if (file != null) {
            j = file.getQuality();
        } else {
            j = -1;
        }
        if (j == AudioQuality.QUALITY_LOW.getCode()) {
            i = 1;
        } else if (j == AudioQuality.QUALITY_HIGH.getCode()) {
            i = 2;
        } else if (j == AudioQuality.QUALITY_HIGHEST.getCode()) {
            i = 3;
        } else if (j == AudioQuality.QUALITY_SUPER.getCode()) {
            i = 4;
        } else if (j == AudioQuality.QUALITY_HI_RES.getCode()) {
            i = 5;
        } else if (j == AudioQuality.QUALITY_DSD.getCode()) {
            i = 6;
        } else if ((j == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) || (j == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode())) {
            i = j;
        }
        return i;
    }
}
