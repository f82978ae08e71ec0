/*
 * Turns a finished audio download into a trace record. The static createDownloadData builds a
 * StatRecord from a KGFile: it maps the file's quality to a report value and picks a mix id. It
 * also derives a hash, remaps the error code, and looks up the URL and source in DownloadTaskDao.
 * A task built with that record then adds the ItemTask fields for DOWNLOAD_FINISH in
 * assembleKeyValueList. After them it appends the record's own fields, including a subtype named
 * from the reported quality and a start time scaled down when large.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.quality.QualityUtils;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.entity.StatRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;

public class DownloadFinishTask extends ItemTask {

    /**
     * When this is null, assembly writes nothing, not even the base ItemTask fields.
     */
    private StatRecord downloadData;

    public DownloadFinishTask(Context context, StatRecord data) {
        super(context, CommonEasyTraceIds.DOWNLOAD_FINISH);
        this.downloadData = data;
    }

    @Override
    protected void assembleKeyValueList() {
        if(downloadData != null) {
            // The base fields go in first, and this method's entries are put after them.
            super.assembleKeyValueList();
            DebugLog.log("", "下载结束统计===name:" + downloadData.getFileName() +
                    "" + downloadData.getEntry() + ",svar1:"+downloadData.getQuality()+""+downloadData.getStartTime());
            // A code of -1 is reported as "0". Any other code is reported as its decimal string,
            // e.g. 16 becomes "16".
            if (downloadData.getCode() == -1) {
                mKeyValueList.put("", "");
                mKeyValueList.put("", "0");
            } else {
                mKeyValueList.put("", "");
                mKeyValueList.put("", "" + downloadData.getCode());
            }

            //subtype
            String sub_type = "";
            // This is the value mapQuality produced, not the raw file quality. Only 3 to 6 get a
            // subtype; 0, 1, 2, -1 or a passed-through raw code leave it empty.
            switch (downloadData.getQuality()) {
                case 3:
                    sub_type = "";
                    break;
                case 4:
                    sub_type = "";
                    break;
                case 5:
                    sub_type = "Hi-Res";
                    break;
                case 6:
                    sub_type = "";
                    break;
            }
            mKeyValueList.put("", downloadData.getFileType());
            mKeyValueList.put("", downloadData.getEntry());
            mKeyValueList.put("", downloadData.getPlayMode());
            mKeyValueList.put("svar1", sub_type);//subtype
            mKeyValueList.put("ss", downloadData.getFileSize());//filesize

            mKeyValueList.put("",downloadData.getDownloadUrl());
            mKeyValueList.put("", downloadData.getFileName());
            // 超过10000时按秒上报
            if (downloadData.getStartTime() > 10000) {
                mKeyValueList.put("", downloadData.getStartTime()/1000);
            } else {
                mKeyValueList.put("", downloadData.getStartTime());
            }

            mKeyValueList.put("", downloadData.getFileHash());

            // The value is what fillFileSize stored through setMixId. That is the file's download
            // size, or the SongDao lookup result when that size is not positive.
            mKeyValueList.put("scid_albumid", downloadData.getMixId());

            if (DebugLog.enabled) {
                DebugLog.log("", downloadData.getMixId() + "");
                DebugLog.log("UrlRequestor", "下载结束流水 mixId: " + downloadData.getMixId() +
                        ", fileHash:" + downloadData.getFileHash()+", fileSize:" + downloadData.getFileSize()+
                        ", errorCode: " + downloadData.getCode());
            }
            // The current VIP level is written as a string, e.g. level 3 becomes "3".
            mKeyValueList.put("ivar1", "" + UserVipHelper.getVipLevel());

            // The origin is added only when non-empty and when mItem carries DOWNLOAD_FINISH's
            // event code, which is the item this class's constructor passes. createDownloadData
            // sets the origin to "", so it is skipped unless changed afterwards.
            if (!TextUtils.isEmpty(downloadData.getFileOrigin()) && CommonEasyTraceIds.DOWNLOAD_FINISH.getEventCode() == mItem.getEventCode()){
                mKeyValueList.put("",downloadData.getFileOrigin());
            }
            // createDownloadData sets the downloaded type only when it found a matching
            // DownloadTask; otherwise it is never set there.
            mKeyValueList.put("svar2",downloadData.getDownloadedType());

        }
    }

    /**
     * 下载音频统计流水
     *
     * @param data
     * @param code       错误码
     * @param entry      下载入口标识
     * @param start_time
     * @return
     */
    public static StatRecord createDownloadData(final KGFile data, int code, int entry, long start_time) {
        StatRecord statData = new StatRecord();
        // Fields are filled in order. The code stored just below is overwritten at the end by its
        // mapped report value.
        statData.setFileOrigin("");

        statData.setEntry(entry);
        statData.setCode(code);
        // A null file is accepted: the numeric fields fall back to 0 and the name and type to "".
        // The hash becomes "nohash", the URL "", and the quality maps from -1.
        statData.setPlayMode(data == null ? 0 : data.getPlayMode());
        statData.setFileSize(data == null ? 0 : data.getFileSize());
        // For example, name "song" with extension "mp3" gives "song.mp3".
        statData.setFileName(data == null ? "" : (data.getName() + "." + data.getExtName()));
        statData.setFileType(data == null ? "" : String.valueOf(data.getFileType()));
        statData.setQuality(mapQuality(data));
        fillFileSize(data,statData);
        String download_fileHash = "";

        if (data != null) {
            data.getFileUserKey();
        }
        if(DebugLog.enabled&&data!=null)
            DebugLog.log("UrlRequestor","DownloadFinishTask createAudioRecord hash="+download_fileHash+",getFileHash="+data.getFileHash()+",fileSize="+data.getFileSize()+",getFileuserkey="+data.getFileUserKey());
        // The hash is chosen in order. First comes the file hash when non-empty, then the part of
        // the file user key before the first '-' (e.g. "abc-123" gives "abc"), and finally the
        // literal "nohash".
        if(data!=null&&!TextUtils.isEmpty(data.getFileHash()))
            download_fileHash = data.getFileHash();
        else if(data!=null&&data.getFileUserKey()!=null)
        {
            String downloadkey = data.getFileUserKey();
            if(downloadkey.split("-")!=null&&downloadkey.length()>0)
                download_fileHash = downloadkey.split("-")[0];
        }
        if (TextUtils.isEmpty(download_fileHash)) {
            download_fileHash = "nohash";
        }
        statData.setFileHash(download_fileHash);
        statData.setStartTime(start_time);
        //错误码转换为上报值
        int ret = code;
        // Codes 2 and 6 report as 16, code 5 as 17, and 103 and 126 to 129 as 6. Any other code,
        // including -1, passes through unchanged, so assembly's -1 branch still applies.
        switch(code) {
            case 2:
            case 6:
                ret = 16;
                break;
            case 5:
                ret = 17;
                break;
            case 103:
            case 126:
            case 127:
            case 128:
            case 129:
                ret = 6;
                break;
        }
        statData.setCode(ret);

        //补充download_fileurl
        try {
            // A task found by file id also writes its URL back into the caller's KGFile. Any
            // exception is only logged when debug logging is on, leaving the URL and type as set
            // so far.
            DownloadTask task = null;
            if (data != null) {
                task = DownloadTaskDao.queryTaskByFileId(data.getFileId());
                if (task != null) {
                    data.setUrl(task.getUrl());
                    statData.setDownloadUrl(task.getUrl());
                    statData.setDownloadedType(task.getSource());
                } else {
                    statData.setDownloadUrl("");
                }
            } else {
                statData.setDownloadUrl("");
            }
        } catch (Exception e) {
            if (DebugLog.enabled)
                DebugLog.logError("", e.toString());
        }
        return statData;
    }

    /**
     * 设置下载文件大小信息
     *
     * @param data
     * @param statData
     */
    private static void fillFileSize(KGFile data,StatRecord statData) {
        if(data != null){
            //一般以kgfile提供的大小为主，如果没有的话，只能通过数据库来提供
            long dura = data.getDownloadSize();
            // A non-positive download size falls back to SongDao.findAlbumIdByNames with the song
            // and singer names. Either result is stored as the mix id; the file size itself was
            // set earlier from getFileSize.
            if(dura <= 0){
                dura = SongDao.findAlbumIdByNames(data.getSongName(),data.getSingerName());
            }
            // A null file leaves the mix id unset.
            statData.setMixId(dura);
        }
    }

    /**
     * 从文件中获取相应的文件的质量标识，通过该标识转换为上报统计中的相应的数值
     *
     * @param data
     * @return
     */
    private static int mapQuality(final KGFile data) {
        // The six AudioQuality codes map in order to 1 through 6: low, high, highest, super,
        // Hi-Res and DSD. Any other code keeps its raw value when QualityUtils.isViperQuality
        // accepts it, and becomes 0 otherwise. A null file starts from -1 and goes through the
        // same checks.
        int baseQuality = data == null ? -1 : data.getQuality();
        int quality = baseQuality;
        if (baseQuality == AudioQuality.QUALITY_LOW.getCode()) {//标准音质
            quality = 1;
        } else if (baseQuality == AudioQuality.QUALITY_HIGH.getCode()) {//高音质
            quality = 2;
        } else if (baseQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            quality = 3;
        } else if (baseQuality == AudioQuality.QUALITY_SUPER.getCode()) {
            quality = 4;
        } else if (baseQuality == AudioQuality.QUALITY_HI_RES.getCode()) {//Hi-Res
            quality = 5;
        } else if (baseQuality == AudioQuality.QUALITY_DSD.getCode()) {//DSD
            quality = 6;
        } else if (!QualityUtils.isViperQuality(baseQuality)) {
            quality = 0;
        }
        return quality;
    }
}
