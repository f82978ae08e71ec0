/*
 * Turns the outcome of a finished song or MV download into key-value fields on the shared APM
 * reporter, wrapping each report in startData and endData on one enum key. reportDownload picks
 * the key from downType and adds error fields through addErrorCode only when the download failed.
 * It then adds the common fields through addStatisticsFields for songs or addFileFields for MVs.
 * Small helpers map numeric codes to the short string labels sent in the record.
 */
package com.zaltatro.common.event.statistics.apm;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmRecord;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Builds one APM record per finished download. All params for a report go between apm.startData and
 * apm.endData for the same enum key.
 */
public class DownloadApmRecorder {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskType {
    }

    /**
     * Reporter taken once at construction; every field goes through it except hash and privilege
     * in addStatisticsFields, which fetch ApmReporter.getInstance() again.
     */
    private ApmRecord apm;
    /**
     * Private, so instances come only from create(), which builds a new recorder each call.
     */
    private DownloadApmRecorder() {
        apm = ApmReporter.getInstance();
    }

    public static DownloadApmRecorder create() {
        return new DownloadApmRecorder();
    }

    /**
     * downType 1 reports a song and 2 an MV; 3 records nothing, and any other value goes to
     * ErrorReporter with no record. enCode is written as the "ss" field.
     */
    public void reportDownload(@DownType int downType, int type, boolean isOk, int errorType, int errorCode,
                         int errorSubCode, long costTime, long enCode, KGFile kgFile, DownloadStatistics entity) {
        switch (downType) {
            case 1:
                ApmDataEnum songDownload = ApmDataEnum.APM_SONG_DOWNLOAD_SPEED_FAILED;
                apm.startData(songDownload, 0);
                if (!isOk) {
                    addErrorCode(errorType, errorSubCode, songDownload);
                }

                // "sap" is "1" only when errorCode equals 1; any other code, for example 0, gives
                // "2".
                apm.addKeyValue(songDownload, "sap", String.valueOf(errorCode == 1 ? 1 : 2));
                // sourceTypeName throws IllegalArgumentException for a type outside 1 to 4, and
                // since startData already ran, endData is not reached for this key.
                apm.addKeyValue(songDownload, "state_1", sourceTypeName(type));

                apm.addKeyValue(songDownload, "state_3", String.valueOf(kgFile.getQualityType()));
                // "para1" is "2" when CommonServiceUtil2.addFile returns true for the file,
                // otherwise "1".
                apm.addKeyValue(songDownload, "para1", CommonServiceUtil2.addFile(kgFile) ? "2" : "1");

                // The song path sends bitrate and a path-derived format; the MV path at
                // addFileFields sends a quality label and the plain extension instead.
                addStatisticsFields(isOk, costTime, enCode, kgFile, songDownload, entity);

                apm.endData(songDownload, 0);

                break;
            case 2:
                ApmDataEnum mvDownload = ApmDataEnum.APM_MV_DOWNLOAD_SPEED_FAILED;
                apm.startData(mvDownload, 0);
                if (!isOk) {
                    addErrorCode(errorType, errorSubCode, mvDownload);
                }
                apm.addKeyValue(mvDownload, "state_1", sourceTypeName(type));
                addFileFields(isOk, costTime, enCode, kgFile, mvDownload);
                apm.endData(mvDownload, 0);
                break;
            case 3:
                break;
            default:
                ErrorReporter.report("not support");
                break;
        }

    }

    /**
     * A positive sub-code wins over errorType: te becomes "E5" and fs the sub-code plus 1000, so
     * sub-code 7 gives fs "1007". Otherwise errorType is grouped into E4, E1 or E2, anything else
     * becomes E5, and fs is errorType unchanged. position is always "03".
     */
    private void addErrorCode(int errorType, int error, ApmDataEnum type) {
        String te;
        String fs;
        if (error > 0) {
            te = "E5";
            fs = String.valueOf(error + 1000);
        } else {
            switch (errorType) {
                case 2:
                case 5:
                case 7:
                case 10:
                case 12:
                case 17:
                case 104:
                case 105:
                case 115:
                    te = "E4";
                    break;
                case 6:
                case 100:
                case 103:
                case 107:
                case 109:
                case 111:
                case 112:
                case 113:
                case 114:
                case 126:
                case 127:
                case 128:
                case 129:
                case 143:
                    te = "E1";
                    break;
                case 13:
                case 14:
                case 15:
                case 20:
                case 21:
                case 22:
                case 23:
                case 102:
                case 108:
                case 120:
                case 121:
                case 142:
                    te = "E2";
                    break;
                // These listed codes fall through to default, so they get the same "E5" as any
                // unlisted code; 3 and 999 both map to "E5".
                case 3:
                case 16:
                case 18:
                case 19:
                case 32:
                case 116:
                case 117:
                case 118:
                case 200:
                default:
                    te = "E5";
                    break;
            }
            fs = String.valueOf(errorType);
        }
        apm.addKeyValue(type, "te", te);
        apm.addKeyValue(type, "fs", fs);
        apm.addKeyValue(type, "position", "03");
    }

    /**
     * downType here receives reportDownload's enCode and is sent as "ss"; quality goes out as a
     * label from qualityLabel, not as a number.
     */
    private void addFileFields(boolean isOK, long costTime, long downType, KGFile file, ApmDataEnum type) {
        apm.addKeyValue(type, "datetime", String.valueOf(costTime));
        apm.addKeyValue(type, "state", isOK ? "1" : "0");
        apm.addKeyValue(type, "ss", String.valueOf(downType));
        apm.addKeyValue(type, "format", file.getExtName());
        apm.addKeyValue(type, "sbr", qualityLabel(file.getQualityType()));

        String hash = file.getFileHash();
        // Privilege is computed before the hash check, so an empty or null hash still sends
        // privilege "1" but no hash field.
        String privilege = privilegeOf(hash);
        if (!TextUtils.isEmpty(hash)) {
            apm.addKeyValue(type, "hash", hash);
        }
        apm.addKeyValue(type, "privilege", privilege);
    }

    /**
     * entity may be null; only streamid reads it, falling back to -1.
     */
    private void addStatisticsFields(boolean isOK, long costTime, long downType, KGFile file, ApmDataEnum type,
                                     DownloadStatistics entity) {
        apm.addKeyValue(type, "datetime", String.valueOf(costTime));
        apm.addKeyValue(type, "state", isOK ? "1" : "0");
        apm.addKeyValue(type, "ss", String.valueOf(downType));

        // for encrypted audio files the format is derived from the file path
        String format = FileTypeUtils.hasEncryptedAudioExtension(file.getFilePath()) ? FileUtils.getExtension(file.getFilePath()) : file.getExtName();
        // image_ver is added only when PlayerApmMonitor.imageVer is non-empty, so the field is
        // absent otherwise.
        if (!TextUtils.isEmpty(PlayerApmMonitor.imageVer)) {
            apm.addKeyValue(type, "image_ver", PlayerApmMonitor.imageVer);
        }
        apm.addKeyValue(type, "format", format);

        apm.addKeyValue(type, "sbr", String.valueOf(file.getBitrate()));
        apm.addKeyValue(type, "streamid", String.valueOf(entity == null ? -1 : entity.getStreamId()));

        String hash = file.getFileHash();
        String privilege = privilegeOf(hash);
        if (!TextUtils.isEmpty(hash)) {
            ApmReporter.getInstance().addKeyValue(type, "hash", hash);
        }
        ApmReporter.getInstance().addKeyValue(type, "privilege", privilege);

    }

    /**
     * Maps source types 1 to 4 to the same digit as a string, for example 3 to "3".
     */
    private String sourceTypeName(int sType) {
        String result = null;
        switch (sType) {
            case 1:
                result = "1";
                break;
            case 2:
                result = "2";
                break;
            case 3:
                result = "3";
                break;
            case 4:
                result = "4";
                break;
            default:
                throw new IllegalArgumentException();
        }
        return result;
    }


    /**
     * Returns "1" for an empty or null hash or one SongDao contains, and "2" for a non-empty hash
     * it does not contain.
     */
    private String privilegeOf(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            return SongDao.containsHash(hash) ? "1" : "2";
        }
        return "1";
    }

    /**
     * Maps 0 to 4 to LE, SD, HD, SQ and RQ; any other value falls back to "LE", so 7 gives "LE".
     */
    private String qualityLabel(int qualityType) {
        String result = null;
        switch (qualityType) {
            case 0:
                result = "LE";
                break;
            case 1:
                result = "SD";
                break;
            case 2:
                result = "HD";
                break;
            case 3:
                result = "SQ";
                break;
            case 4:
                result = "RQ";
                break;
            default:
                result = "LE";
                break;
        }
        return result;
    }
}
