/*
 * Extends the music selection dialog so that, when needCloudTracker is set, songs with a
 * cloud-drive copy get their own quality row and their own download route. buildDownloadItems
 * checks each song's cloud file against the locally cached quality types and decides whether the
 * whole selection counts as in the cloud. It then either replaces the base rows with a single
 * cloud row or puts a cloud row ahead of them. computeSizes and updateSizeText fill that row's
 * size from totalSize or songSize. The flags isDownloadAllCloud and isDownloadAllThird, set here,
 * steer downloadSelected, doDownload and logHighestMusic onto the cloud path instead of the base
 * class's.
 */
package com.zaltatro.android.common.widget.musicselect;

import android.os.Bundle;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongCountUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateTaskCallback;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class CloudDownloadTask extends MusicSelectDialog {
    /** Total size of the songs' cloud files, when all of them come from the cloud. */
    private long totalSize;
    /** Size of the cloud file of the last song looked at (0 for a song without one). */
    private long songSize;

    public CloudDownloadTask(AbsFrameworkActivity activity, Bundle args, int registerType, DelegateTaskCallback delegateTaskCallback,
                             DelegateTaskBase downloadListener, DownloadFeeParams downloadFeeParams) {
        super(activity, args, registerType, delegateTaskCallback, downloadListener, downloadFeeParams);

        // Sizes are filled here only when downloadType is not 1. computeSizes must run before
        // updateSizeText, because updateSizeText formats the totalSize it produces; songSize is
        // whatever buildDownloadItems last set.
        if (needCloudTracker && downloadType != 1) {
            computeSizes();
            updateSizeText();
        }

    }

    /**
     * Without needCloudTracker this only defers to the base class. With it, the method judges
     * every song against the cloud state map, checks the matching songs' qualities, and builds a
     * row list in which a cloud row sits at index 0 whenever one is added.
     */
    @Override
    protected void buildDownloadItems() {
        if (needCloudTracker) {
            qualityItems = new ArrayList<QualityItem>();

            QualityItem selitem = new QualityItem();
            StringBuilder otherQualityBuilder = new StringBuilder();
            // The quality the cloud row keeps when songs is empty, since the loop below then never
            // overwrites it.
            int maxQuality = AudioQuality.QUALITY_HIGH.getCode();

            // Starts true and can only turn false. A free-source song, or one with id <= 0, leaves
            // it true. Any other song keeps it true only if the cloud state map has it as a key,
            // and a null map makes it false. Example: [free song, paid song missing from the map]
            // gives true, then false; once false, later songs are not looked at.
            boolean songInCloud = true;
            songs.size();
            for (KGSong s : songs) {
                if (songInCloud) {
                    boolean blocked = FeeChecker.isFreeSource(s.getFeeType()) || s.getSongId() <= 0;
                    if (!blocked && MusicCloudManager.getInstance().getSongStateMap() != null) {
                        songInCloud = MusicCloudManager.getInstance().getSongStateMap().containsKey(s);
                    } else {
                        songInCloud = blocked;
                    }
                }
            }


            boolean selectable = true;

            // Stops at the first song whose quality is not held locally. songSize, maxQuality and
            // currentHash are overwritten for each song, so afterwards they describe the song that
            // failed, or the last song if none failed. A song with a cloud file is checked only
            // for cached type 2; one without is checked by isQualityAvailable with that quality's
            // cached type, file type and hash key.
            for (KGSong s : songs) {
                songSize = s.getCloudFile() == null ? 0 : s.getCloudFile().getFileSize();
                boolean cloud = s.getCloudFile() == null ? false : true;
                maxQuality = s.getCloudFile() == null ? s.getQuality() : s.getCloudFile().getQuality();
                this.currentHash = cloud ? s.getCloudFile().getHash() : null;
                // For the first five qualities the cached arrays are indexed by the quality code
                // itself.
                if (maxQuality == AudioQuality.QUALITY_LOW.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[AudioQuality.QUALITY_LOW.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isQualityAvailable(cachedTypes[AudioQuality.QUALITY_LOW.getCode()], cachedFileTypes[AudioQuality.QUALITY_LOW
                                .getCode()], hashKeys[AudioQuality.QUALITY_LOW.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }
                } else if (maxQuality == AudioQuality.QUALITY_HIGH.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[AudioQuality.QUALITY_HIGH.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGH.getCode()], cachedFileTypes[AudioQuality.QUALITY_HIGH
                                .getCode()], hashKeys[AudioQuality.QUALITY_HIGH.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                } else if (maxQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()], cachedFileTypes[AudioQuality.QUALITY_HIGHEST
                                .getCode()], hashKeys[AudioQuality.QUALITY_HIGHEST.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                } else if (maxQuality == AudioQuality.QUALITY_SUPER.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[AudioQuality.QUALITY_SUPER.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isQualityAvailable(cachedTypes[AudioQuality.QUALITY_SUPER.getCode()], cachedFileTypes[AudioQuality.QUALITY_SUPER
                                .getCode()], hashKeys[AudioQuality.QUALITY_SUPER.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                } else if (maxQuality == AudioQuality.QUALITY_HI_RES.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[AudioQuality.QUALITY_HI_RES.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HI_RES.getCode()], cachedFileTypes[AudioQuality.QUALITY_HI_RES
                                .getCode()], hashKeys[AudioQuality.QUALITY_HI_RES.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                }  else if (maxQuality == AudioQuality.QUALITY_DSD.getCode()) {
                    // From DSD on, the cached arrays are indexed through qualityIndex rather than
                    // by the raw code.
                    int qualityIndex = this.qualityIndex(AudioQuality.QUALITY_DSD);

                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[qualityIndex])) {
                            selectable = false;
                            break;
                        }
                    } else{
                        if (!isQualityAvailable(cachedTypes[qualityIndex], cachedFileTypes[qualityIndex], hashKeys[qualityIndex])) {
                                selectable = false;
                                break;
                            }
                    }


                } else if (maxQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
                    int qualityIndex = this.qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR);


                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[qualityIndex])) {
                            selectable = false;
                            break;
                        }
                    } else{
                        if (!isQualityAvailable(cachedTypes[qualityIndex], cachedFileTypes[qualityIndex], hashKeys[qualityIndex])) {
                                selectable = false;
                                break;
                            }
                    }


                } else if (maxQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                    int qualityIndex = this.qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE);
                    if (cloud) {
                        if (!isCloudQualityOk(cachedTypes[qualityIndex])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isQualityAvailable(cachedTypes[qualityIndex], cachedFileTypes[qualityIndex], hashKeys[qualityIndex])) {
                                selectable = false;
                                break;
                            }
                    }


                } else {
                    // A quality code that matches none of the branches makes the cloud row
                    // unavailable.
                    selectable = false;
                    break;
                }
            }
            // Already on the all-cloud or all-third route: the base rows are dropped, and the list
            // ends up holding only the cloud row added below.
            if (isFromMusicCloud || isDownloadAllThird) {
                qualityItems = new ArrayList<QualityItem>(1);

            } else {
                // When every song counts as in the cloud and downloadType is 0 or 1, both route
                // flags are set and the list is cut to the cloud row alone. downloadSelected and
                // doDownload then take the cloud route.
                if (this.downloadType == 0 && songInCloud) {
                    isDownloadAllThird = true;
                    isDownloadAllCloud = true;
                    qualityItems = new ArrayList<QualityItem>(1);
                } else if (this.downloadType == 1 && songInCloud) {
                    isDownloadAllThird = true;
                    isDownloadAllCloud = true;
                    qualityItems = new ArrayList<QualityItem>(1);
                } else {
                    // Otherwise the base rows are built. With downloadType other than 0 and more
                    // than one song, no cloud row is added; in every other case the cloud row is
                    // inserted ahead of the base rows.
                    super.buildDownloadItems();
                    if (this.downloadType != 0 && songs.size() > 1) {
                        return;
                    }
                }
            }


            selitem.title = "\u97f3\u4e50\u4e91\u76d8\u6587\u4ef6";
            selitem.subtitle = otherQualityBuilder.toString();
            // The row takes the quality of the last song examined, turned back from its code.
            selitem.quality = AudioQuality.fromCode(maxQuality);
            // The cloud row is always disabled, which makes QualitySelectAdapter show it as
            // unavailable for a single song. available records whether every song checked passed.
            selitem.disabled = true;
            selitem.available = selectable;

            qualityItems.add(0, selitem);
        } else {
            super.buildDownloadItems();
        }
    }

    /**
     * A cloud file's quality counts as had once a local file of that quality exists (cached type
     * 2); the cloud file brings its own hash, so no file type or hash is compared.
     */
    private boolean isCloudQualityOk(int cachedType) {
        return cachedType == 2;
    }

    /**
     * Only a music-cloud origin sums cloud file sizes itself, and a song without a cloud file adds
     * 0. For example, files of 3,000,000 and 5,000,000 bytes plus a song with none give 8,000,000.
     * The sum is added onto the current totalSize rather than assigned to it.
     */
    @Override
    protected void computeSizes() {
        if (!needCloudTracker) {
            super.computeSizes();
        } else {
            if (isFromMusicCloud) {
                for (KGSong s : songs) {
                    totalSize += s.getCloudFile() == null ? 0 : s.getCloudFile().getFileSize();
                }
            } else {
                super.computeSizes();
            }
        }
    }

    @Override
    protected void updateSizeText() {
        if (!needCloudTracker) {
            super.updateSizeText();
        } else {
            if (isFromMusicCloud) {
                // The size is written only when the list holds exactly the one cloud row. A single
                // song is formatted by DisplayUtils, several songs by SongCountUtils.
                if (qualityItems.size() == 1) {
                    QualityItem item = qualityItems.get(0);
                    if (songs.size() == 1) {
                        item.sizeText = DisplayUtils.formatFileSize(totalSize);
                    } else {
                        item.sizeText = "" + SongCountUtils.formatSize(totalSize);
                    }
                }
            } else {
                boolean done = false;
                // For downloadType 1 the base size text is used, and with more than one song
                // nothing more changes.
                if (downloadType == 1) {
                    super.updateSizeText();

                    if (songs.size() != 1) {
                        done = true;
                    }
                }

                if (!done) {
                    // Row 0 is treated as the cloud row, so the list must have at least one row
                    // here.
                    QualityItem item = qualityItems.get(0);
                    item.subtitle = "";
                    // Index 0 is the fallback when the row's quality code is negative; otherwise
                    // qualityIndex maps the quality into the cached arrays.
                    int qualityIndex = 0;
                    if (item.quality.getCode() >= 0) {
                        qualityIndex = this.qualityIndex(item.quality);
                    }
                    // If that quality is already cached locally (type 2), the row shows just the
                    // song's cloud size and is made available again. Otherwise the size is
                    // appended to whatever text the row already had.
                    if (isCloudQualityOk(cachedTypes[qualityIndex])) {
                        item.sizeText = DisplayUtils.formatFileSize(songSize);
                        item.subtitle = item.subtitle + "";
                        item.available = true;
                    } else {

                        item.sizeText = item.sizeText + (DisplayUtils.formatFileSize(songSize));

                    }

                }


            }
        }
    }


    @Override
    protected void logHighestMusic() {
        // The base behaviour runs in two cases: something is still undownloaded at the chosen
        // quality, or the selection neither came from music cloud nor is on the all-third cloud
        // route. In every other case this shows a success toast, closes the dialog and completes
        // the callback.
        if ((hasUndownloaded() && !isQualityDownloaded()) || (!isFromMusicCloud && !(isDownloadAllThird && needCloudTracker))) {
            super.logHighestMusic();
            return;
        }

        String tips = null;

        // A downloadType of 1 picks the multi-song wording.
        if (this.downloadType == 1) {

            tips = mContext.getResources().getString(R.string.kg_download_alreadydownlaod_multi_tips_title);
        } else {
            tips = mContext.getResources().getString(R.string.kg_download_alreadydownlaod_tips_title);
        }
        CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, tips, 1).show();

        // The callback is told only after the dialog is dismissed.
        dismissIfAliveFlag();
        if (delegateCallback != null) {
            delegateCallback.onComplete();
        }
    }

    @Override
    protected void downloadSelected() {
        if (!needCloudTracker) {
            super.downloadSelected();
            return;
        }

        // Any of the three cloud flags starts an APM measurement, reports fees and downloads
        // through downloadWithAn, passing whether downloadType is 1; otherwise the base download
        // runs.
        if (isFromMusicCloud || isDownloadAllCloud || isDownloadAllThird) {
            ApmModel.create().begin("42120");
            reportMusicFees();
            this.downloadWithAn(downloadType == 1);
        } else {
            super.downloadSelected();
        }
    }

    @Override
    protected void doDownload(boolean mvSync) {
        if (!needCloudTracker) {
            super.doDownload(mvSync);
            return;
        }
        // Cleared on every call that gets this far, so it stays true only when the cloud route
        // below finds a delegate task.
        UserVipHelper.setFlag187(false);
        if (DebugLog.isDebug) {
            DebugLog.log("demo_downcloud", "from  " + isFromMusicCloud + "  isDown ：" + isDownloadAllCloud + "  isThird：" + isDownloadAllThird);

        }
        if (isFromMusicCloud || isDownloadAllCloud || isDownloadAllThird) {
            // Without a delegate task the cloud route returns with nothing configured or reported.
            if (delegateTask != null) {
                UserVipHelper.setFlag187(true);
                getMusicFeeTask().setCloudDownload(true, true);
            } else {
                return;
            }
            // The stat is reported only after the fee task has been switched to cloud download.
            delegateTask.reportStat(false, buildStatEntity(false, 4008));

        } else {
            super.doDownload(mvSync);
        }

    }

}
